/*
 * Serves the same item_home_spotlight rows as the RecyclerView spotlight adapter, but to an
 * AdapterView through BaseAdapter. getView reuses row views when it is offered one. It finds their
 * child views once and keeps them in a ViewHolder stored in the row's tag. addAll replaces the
 * contents and refreshes the list.
 */
package com.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import com.app.glide.GlideApp
import com.app.utils.PreferenceField
import com.app.utils.Utils
import com.ixdania.R
import com.sydalor.`object`.ShoutInfoResponse.ShoutInfo.ShoutUser

import timber.log.Timber

internal class HomeSpotlightAdapter(private val context: Context, val onClickListener: View.OnClickListener) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Filled only by copying in addAll, so the caller's list can change afterwards without
     * affecting the rows.
     */
    private val data = ArrayList<ShoutUser>()
    private var profilePath: String = Utils.getPref(this.context, PreferenceField.PROFILE_PATH, "")

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): ShoutUser = data[position]

    /**
     * The id is the position, so ids follow positions rather than users and change when addAll
     * brings in a different order.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    @Synchronized
    fun addAll(files: ArrayList<ShoutUser>) {
        try {
            data.clear()
            data.addAll(files)
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Called outside the try, so the list refreshes even when the copy throws.
        notifyDataSetChanged()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View? {

        lateinit var holder: ViewHolder
        var vi = view
        // A null view means there is nothing to recycle, so a row is inflated and its lookups
        // cached. Otherwise the holder comes back from the tag set when the row was created.
        if (view == null) {
            holder = ViewHolder()
            vi = inflater.inflate(R.layout.item_home_spotlight, null)

            holder.ivProfile = vi?.findViewById<View>(net.ixdania.R.id.ivProfile) as ImageView

            holder.llSpotLightItem = vi?.findViewById<View>(net.ixdania.R.id.llSpotLightItem) as LinearLayout

            vi.tag = holder
        } else {
            holder = vi?.tag as ViewHolder
        }
        try {

            // As in the RecyclerView spotlight adapter, the tag carries the ShoutUser the click
            // handler reads.
            holder.llSpotLightItem?.tag = data[position]
            holder.llSpotLightItem?.setOnClickListener(onClickListener)

            if (data[position] != null) {
                if (Utils.IsValidString(data[position].pic)) {

                    // With pic pro_7.jpg this gives 195_pro_7.jpg, which is then appended to the
                    // stored profile path.
                    val imgPath = data[position].pic.replace("pro_", "195_pro_")
                    val finPath = profilePath + imgPath

                    GlideApp.with(context)
                            .load(finPath)
                            .placeholder(R.drawable.no_pic_boy)
                            .error(R.drawable.no_pic_boy)
                            .into(holder.ivProfile!!)
                } else {
                    // With no valid pic string, the default picture is chosen from the user's
                    // gender.
                    Utils.selectDefaultImageGender(holder.ivProfile, data[position].gender)
                }
            }

        } catch (e: Exception) {
            Timber.e(e)
        }

        return vi
    }

    internal inner class ViewHolder {
        internal var ivProfile: ImageView? = null
        internal var llSpotLightItem: LinearLayout? = null
    }
}
