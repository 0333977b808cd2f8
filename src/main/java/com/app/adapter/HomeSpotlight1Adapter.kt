/*
 * Shows a RecyclerView strip of ShoutUser profile pictures, with each item tagged with its user
 * and wired to one shared click listener. updateItem swaps in a new list and addItem puts one user
 * in front, and each redraws everything. Picture paths are built from a profile path read once at
 * construction.
 */
package com.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.app.glide.GlideApp
import com.app.utils.PreferenceField
import com.app.utils.Utils
import com.ixdania.R
import com.sydalor.`object`.ShoutInfoResponse.ShoutInfo.ShoutUser

import timber.log.Timber

open class HomeSpotlight1Adapter internal constructor(
    private val activity: Activity, val listener: View.OnClickListener
) :
    RecyclerView.Adapter<HomeSpotlight1Adapter.MyViewHolder>() {

    /**
     * A var because updateItem replaces the reference. addItem mutates whichever list is current,
     * which may be the caller's own.
     */
    private var data: ArrayList<ShoutUser> = ArrayList()
    private var profilePath: String = Utils.getPref(activity, PreferenceField.PROFILE_PATH, "")

    /**
     * The adapter takes over the given list rather than copying it; later changes by the caller
     * reach the adapter. The list passed before is left as it is.
     */
    @Synchronized
    fun updateItem(value: ArrayList<ShoutUser>) {
        data = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_spotlight, parent, false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val photoInfo = data[position]
        holder.bind(photoInfo, activity, listener, profilePath)
    }

    fun addItem(photo: ShoutUser) {
        // Index 0 puts the new user first and moves every other item one position later.
        data.add(0, photo)
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(photoInfo: ShoutUser, activity: Activity, listener: View.OnClickListener, profilePath: String) {
            try {

                // Set on every bind so a recycled item never keeps the previous user in its tag.
                // The safe calls skip both steps if the view is absent.
                itemView.findViewById<LinearLayout>(R.id.llSpotLightItem)?.tag = photoInfo
                itemView.findViewById<LinearLayout>(R.id.llSpotLightItem)?.setOnClickListener(listener)

                if (Utils.IsValidString(photoInfo.pic)) {
                    val imgPath = profilePath + photoInfo.pic.replace("pro_", "195_pro_")

                    // The no_pic_boy drawable shows while loading and stays if the load fails.
                    GlideApp.with(itemView.context)
                            .load(imgPath)
                            .placeholder(R.drawable.no_pic_boy)
                            .error(R.drawable.no_pic_boy)
                            .into(itemView.findViewById<ImageView>(R.id.ivProfile)!!)
                } else {
                    // Clearing first stops a pending load for a recycled view from replacing the
                    // gender default.
                    GlideApp.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivProfile))
                    Utils.selectDefaultImageGender(itemView.findViewById<ImageView>(R.id.ivProfile), photoInfo.gender)
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
