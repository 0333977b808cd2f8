/*
 * Handles item picks from selection dialogs for the age bounds, gender, country and filter mode.
 * Each listener reads the picked row by its position in spinnerlist or countrylist. It then either
 * passes the whole filter to updateProfilePrefrence or, for the filter mode, swaps the
 * autocomplete adapter and icon, and dismisses dialogspinner if it is showing. The listeners share
 * mprofileFilter, the dialog and the position fields spinnerpos and countrypos. The list must
 * still hold the rows the dialog displayed when a click arrives, because pos indexes it directly.
 */
package com.app.fragments

import android.view.View
import android.widget.AdapterView
import com.app.utils.Constant
import com.ixdania.R

// The rest of HomeFragment stands in HomeFragment.kt; these listener bodies from another screen stay out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Applies a picked age to either the lower or the upper bound, chosen by isAgeFrom, and then
     * saves the filter.
     */
    private var SpinnerClick: AdapterView.OnItemClickListener? =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            if (isAgeFrom) {
                // Ages below 18 are ignored without any message. With type_id "16" the bound stays
                // as it was, yet the preference update, the dismiss and the spinnerpos store below
                // still run.
                if (spinnerlist[pos].type_id.toInt() >= 18) mprofileFilter!!.agefrom =
                    spinnerlist[pos].type_id
            } else {
                if (spinnerlist[pos].type_id.toInt() >= 18) mprofileFilter!!.ageto =
                    spinnerlist[pos].type_id
            }
            // The filter is always resent with all five values. Area is turned into a String by
            // concatenating it with an empty string.
            updateProfilePrefrence(
                mprofileFilter!!.agefrom,
                mprofileFilter!!.ageto,
                mprofileFilter!!.gender,
                "" + mprofileFilter!!.area,
                mprofileFilter!!.country
            )
            if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
            // Stores the picked row so the spinner can be reopened at this position later.
            spinnerpos = pos
        }

    /**
     * Repaints the screen's artwork for a gender pick and saves that gender into the filter. Type
     * "0" uses the orange drawables and the male head, and type "1" uses the plain drawables and
     * the female head. Any other type_id skips both branches but is still passed on as the gender.
     */
    private var GenderClick =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            run {
                if (spinnerlist[pos].type_id == "0") {
                    FreshbackIv!!.setImageResource(R.drawable.man_body_orang)
                    erotica!!.setImageResource(R.drawable.erotica_orang)
                    eroticaPlus!!.setImageResource(R.drawable.erotica_plus_orang)
                    room!!.setImageResource(R.drawable.room_orang)
                    oneOnOne!!.setImageResource(R.drawable.oneonone_orang)
                    invitation!!.setImageResource(R.drawable.invitation_orang)
                    try {
                        // A Facebook connection shows the Facebook icon. Otherwise the profile's
                        // photo is loaded from the CDN.
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePictureView!!.setProfileId(null)
                            profilePicture!!.setImageResource(R.drawable.facebook)
                        } else {
                            // Built as CDN_PATH + photo1SmallLarge + LAST_IMG_PARAM. A null
                            // mprofile throws here, and the empty catch leaves the picture as it
                            // was.
                            val imageUrl: String =
                                Constant.CDN_PATH + mprofile!!.photo1SmallLarge + LAST_IMG_PARAM
                            imageLoader!!.displayImage(
                                imageUrl,
                                profilePicture,
                                MyApplication.getDisplayImageOptions()
                            )
                            profilePictureView!!.visibility = View.INVISIBLE
                        }
                    } catch (e: Exception) {
                    }
                    // Runs after the load above. It clears the profile id and sets the picture to
                    // the Facebook icon or to the cropped placeholder.
                    try {
                        profilePictureView!!.setProfileId(null)
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePicture!!.setImageResource(R.drawable.facebook)
                        } else {
                            profilePicture!!.setImageResource(R.drawable.no_image_m_crop)
                        }
                    } catch (e: Exception) {
                        // If the step above throws, the same choice is made again and
                        // profilePictureView is also hidden.
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePicture!!.setImageResource(R.drawable.facebook)
                            profilePictureView!!.setProfileId(null)
                            profilePictureView!!.visibility = View.INVISIBLE
                        } else {
                            profilePictureView!!.visibility = View.INVISIBLE
                            profilePicture!!.setImageResource(R.drawable.no_image_m_crop)
                        }
                    }
                    try {
                        // Only applies when the profile has an empty small photo. The else belongs
                        // to the inner isFACEBOOK_SIGNIN test, so a Facebook sign-in hides the
                        // picture and any other sign-in shows the placeholder.
                        if (mprofile != null && mprofile!!.photo1SmallLarge.length <= 0) if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility =
                                View.INVISIBLE else profilePicture!!.setImageResource(R.drawable.no_image_m)
                    } catch (e: Exception) {
                        // The fallback repeats the sign-in choice without checking the photo.
                        if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility = View.INVISIBLE
                        else
                            profilePicture!!.setImageResource(R.drawable.no_image_m)
                    }
                    // The head icon marks the picked gender.
                    homeGender!!.setImageResource(R.drawable.male_head_orang)
                } else if (spinnerlist[pos].type_id == "1") {
                    FreshbackIv!!.setImageResource(R.drawable.men_body)
                    erotica!!.setImageResource(R.drawable.erotica)
                    eroticaPlus!!.setImageResource(R.drawable.erotica_plus)
                    room!!.setImageResource(R.drawable.room)
                    oneOnOne!!.setImageResource(R.drawable.oneonone)
                    invitation!!.setImageResource(R.drawable.invitation)
                    try {
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePictureView!!.setProfileId(null)
                            profilePicture!!.setImageResource(R.drawable.facebook)
                        } else {
                            val imageUrl: String =
                                Constant.CDN_PATH + mprofile!!.photo1SmallLarge + LAST_IMG_PARAM
                            imageLoader!!.displayImage(
                                imageUrl,
                                profilePicture,
                                MyApplication.getDisplayImageOptions()
                            )
                            profilePictureView!!.visibility = View.INVISIBLE
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        profilePictureView!!.setProfileId(null)
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePicture!!.setImageResource(R.drawable.facebook)
                        } else {
                            // In this branch the try sets the cropped female placeholder, while
                            // the catch sets the uncropped no_image_f.
                            profilePicture!!.setImageResource(R.drawable.no_image_f_crop)
                        }
                    } catch (e: java.lang.Exception) {
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePicture!!.setImageResource(R.drawable.facebook)
                            profilePictureView!!.setProfileId(null)
                            profilePictureView!!.visibility = View.INVISIBLE
                        } else {
                            profilePictureView!!.visibility = View.INVISIBLE
                            profilePicture!!.setImageResource(R.drawable.no_image_f)
                        }
                    }
                    try {
                        if (mprofile != null && mprofile!!.photo1SmallLarge.length <= 0) if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility =
                                View.INVISIBLE else profilePicture!!.setImageResource(R.drawable.no_image_f)
                    } catch (e: java.lang.Exception) {
                        if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility = View.INVISIBLE
                        else
                            profilePicture!!.setImageResource(R.drawable.no_image_f)
                    }
                    homeGender!!.setImageResource(R.drawable.female_head)
                }
                // Sends the picked type_id as the gender and keeps the other filter values.
                updateProfilePrefrence(
                    mprofileFilter!!.agefrom,
                    mprofileFilter!!.ageto, spinnerlist[pos].type_id,
                    "" + mprofileFilter!!.area, mprofileFilter!!.country
                )
                if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
                spinnerpos = pos
            }
        }

    /**
     * Sets the filter's country from the picked countrylist row. The dialog is dismissed before
     * the save, which is the reverse of the other listeners' order.
     */
    private var countryClick =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
            updateProfilePrefrence(
                mprofileFilter!!.agefrom,
                mprofileFilter!!.ageto,
                mprofileFilter!!.gender,
                "" + mprofileFilter!!.area,
                countrylist[pos].countryId
            )
            // Stores the picked row so the country list can be reopened at this position.
            countrypos = pos
        }
    /**
     * Switches the filter mode by position. Position 0 is mode 0, position 1 is mode 1, and any
     * other position is mode 2.
     */
    private var FilterClick: AdapterView.OnItemClickListener? =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            when (pos) {
                0 -> {
                    // Each branch acts only when the mode changes, so picking the current mode
                    // just closes the dialog.
                    if (filterType != 0) {
                        filterType = 0
                        // MyApplication.isTablet picks which autocomplete view gets the adapter.
                        // Mode 0 clears suggestions and shows the filter icon.
                        if (MyApplication.isTablet(activity!!)) profileAutoCompleteTablet!!.setAdapter(
                            null
                        ) else profileAutoComplete!!.setAdapter(null)
                        filterImage!!.setImageResource(R.drawable.ic_action_filter)
                    }
                }
                1 -> {
                    if (filterType != 1) {
                        profileAutoComplete!!.setAdapter(null)
                        filterType = 1
                        // Mode 1 is the only mode that gives the autocomplete suggestions, taken
                        // from listaddHomeSubs.
                        if (MyApplication.isTablet(activity!!)) profileAutoCompleteTablet!!.setAdapter(
                            listaddHomeSubs
                        ) else profileAutoComplete!!.setAdapter(listaddHomeSubs)
                        filterImage!!.setImageResource(R.drawable.ic_action_location)
                    }
                }
                else -> {
                    if (filterType != 2) {
                        profileAutoComplete!!.setAdapter(null)
                        filterType = 2
                        // Mode 2 uses the same location icon as mode 1 but sets no suggestions.
                        if (MyApplication.isTablet(activity!!)) profileAutoCompleteTablet!!.setAdapter(
                            null
                        ) else profileAutoComplete!!.setAdapter(null)
                        filterImage!!.setImageResource(R.drawable.ic_action_location)
                    }
                }
            }
            // Runs for every position, including a repeat pick that changed nothing.
            if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
        }
}
