/*
 * Feeds a RecyclerView grid in which every row shows up to two user profiles, taken from the
 * objFirest and objSecond fields of one AsymetricGridObject. The first profile fills the
 * unsuffixed views and the second fills the views ending in 1. addAll replaces the list and add
 * appends to it, and each is followed by a full redraw through notifyDataSetChanged. One click
 * listener and one long-click listener serve every profile, and the user that was touched travels
 * in the tag of the llUserProfile view. The base path for pictures is read once from preferences
 * when the adapter is built.
 */
package com.app.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.utils.PreferenceField
import com.app.utils.Utils
import com.bumptech.glide.Glide
import com.ixdania.R
import com.sydalor.`object`.AsymetricGridObject

import timber.log.Timber

internal class HomeGridAdapter internal constructor(
    private val context: Context,
    val listener: View.OnClickListener,
    val longListener: View.OnLongClickListener
) :
    RecyclerView.Adapter<HomeGridAdapter.MyViewHolder>() {

    /**
     * Owned by the adapter: addAll copies the caller's elements in, so later changes to the
     * caller's list do not show here.
     */
    private val userList = ArrayList<AsymetricGridObject>()
    private val profilePath: String

    init {
        // Read only here, so a PROFILE_PATH change made after construction is not seen. When the
        // preference is missing, the path is empty and image paths are just the rewritten file
        // name.
        profilePath = Utils.getPref(context, PreferenceField.PROFILE_PATH, "")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_grid, parent, false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val user = userList[position]
        holder.bind(user, profilePath, context, listener, longListener)
    }

    /**
     * Synchronized on the adapter so that clear and addAll run as one step against a concurrent
     * add. notifyDataSetChanged sits outside the try, so the view refreshes even when the copy
     * fails.
     */
    @Synchronized
    fun addAll(newUserList: ArrayList<AsymetricGridObject>) {
        try {
            userList.clear()
            userList.addAll(newUserList)
        } catch (e: Exception) {
            Timber.e(e)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends one row at the end. Unlike addAll, a failing add also skips the redraw, because the
     * notify call is inside the try.
     */
    @Synchronized
    fun add(newUserList: AsymetricGridObject) {
        try {
            userList.add(newUserList)
            notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Looks every view up again on each bind instead of caching references, and writes the two
     * halves of the row independently.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            data: AsymetricGridObject, profilePath: String, context: Context,
            listener: View.OnClickListener,
            longListener: View.OnLongClickListener
        ) {
            try {

                when {
                    // The banner shows when either half has s_delimiter 2, and the safe call makes
                    // a null half count as not matching. Both branches set visibility because a
                    // recycled holder may still carry the last row's value.
                    data.objFirest?.s_delimiter == 2 || data.objSecond?.s_delimiter == 2 -> {
                        itemView.findViewById<FrameLayout>(R.id.flMemberBanner).visibility =
                            View.VISIBLE
                    }
                    else -> itemView.findViewById<FrameLayout>(R.id.flMemberBanner).visibility =
                        View.GONE
                }
                // When the first half is null its views are left untouched, so a recycled holder
                // can keep showing the profile from its previous row.
                if (data.objFirest != null) {
                    val user = data.objFirest
                    if (Utils.IsValidString(user.pic)) {

                        // Every pro_ in the name is rewritten. With pic pro_42.jpg, the path
                        // becomes profilePath followed by 195_pro_42.jpg.
                        val imgPath = profilePath + user.pic.replace("pro_", "195_pro_")

                        Glide.with(context).load(imgPath)
                            .into(itemView.findViewById<ImageView>(R.id.ivProfile))
                    } else {

                        // Cancels any load still running for this recycled ImageView, so an
                        // earlier picture cannot land over the gender default set next.
                        Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.ivProfile))
                        Utils.selectDefaultImageGender(
                            itemView.findViewById<ImageView>(R.id.ivProfile),
                            user.gender
                        )
                    }

                    itemView.findViewById<TextView>(R.id.tvUserName).text =
                        Html.fromHtml(user.login)
                    // The age carries its own separator, so an age of 30 is shown as ", 30" right
                    // after the name.
                    itemView.findViewById<TextView>(R.id.tvAge).text = ", " + user.age
                    itemView.findViewById<TextView>(R.id.tvCity).text =
                        Html.fromHtml(user.city + ", " + user.state)
                    itemView.findViewById<TextView>(R.id.tvPicCounter).text =
                        user.pic_nbr

                    // The tag ties this view to its user, so the shared listeners set below can
                    // tell which profile was tapped.
                    itemView.findViewById<LinearLayout>(R.id.llUserProfile).tag = user

                    itemView.findViewById<LinearLayout>(R.id.llUserProfile).setOnClickListener(
                        listener
                    )

                    itemView.findViewById<LinearLayout>(R.id.llUserProfile)
                            .setOnLongClickListener(longListener)

                }

                if (data.objSecond != null) {

                    val user = data.objSecond
                    if (Utils.IsValidString(user.pic)) {

                        val imgPath = profilePath + user.pic.replace("pro_", "195_pro_")

                        Glide.with(context).load(imgPath)
                            .into(itemView.findViewById<ImageView>(R.id.ivProfile1))
                    } else {

                        Glide.with(context).clear(itemView.findViewById<ImageView>(R.id.ivProfile1))
                        Utils.selectDefaultImageGender(
                            itemView.findViewById<ImageView>(R.id.ivProfile1),
                            user.gender
                        )
                    }

                    itemView.findViewById<TextView>(R.id.tvUserName1).text =
                        Html.fromHtml(user.login)
                    itemView.findViewById<TextView>(R.id.tvAge1).text = ", " + user.age
                    itemView.findViewById<TextView>(R.id.tvCity1).text =
                        Html.fromHtml(user.city + ", " + user.state)
                    itemView.findViewById<TextView>(R.id.tvPicCounter1).text =
                        user.pic_nbr

                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1).tag = user

                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1).setOnClickListener(
                        listener
                    )

                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1)
                            .setOnLongClickListener(longListener)

                } else {
                    // With no second user, the second half is blanked completely, listeners
                    // included, so an empty slot neither shows nor responds to the previous row's
                    // profile.
                    val ivProfile1 = itemView.findViewById<ImageView>(R.id.ivProfile1)
                    Glide.with(context).clear(ivProfile1)
                    ivProfile1.setImageDrawable(null)
                    itemView.findViewById<TextView>(R.id.tvUserName1).text = ""
                    itemView.findViewById<TextView>(R.id.tvAge1).text = ""
                    itemView.findViewById<TextView>(R.id.tvCity1).text = ""
                    itemView.findViewById<TextView>(R.id.tvPicCounter1).text = ""
                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1).tag = null
                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1)
                            .setOnClickListener(null)
                    itemView.findViewById<LinearLayout>(R.id.llUserProfile1)
                            .setOnLongClickListener(null)
                }

            } catch (e: Exception) {
                // An exception anywhere stops the rest of the row from binding, and only the
                // message is logged, not the stack trace.
                Timber.e("Error while loading the image %s", e.localizedMessage)
            }

        }

    }
}
