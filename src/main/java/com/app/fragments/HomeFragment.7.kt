package com.app.fragments

import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.app.adapter.CountryAdapter
import com.app.adapter.FilterAdapter
import com.app.adapter.SexPreferenceAdapter
import com.app.adapter.SpinnerAdapter
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.URLs
import com.loopj.android.http.AsyncHttpClient
import com.ixdania.R
import com.sydalor.`object`.AppFilterResponse
import com.sydalor.`object`.CountryResponse
import com.sydalor.`object`.SexPreferenceResponse
import com.sydalor.`object`.Spinner
import java.util.ArrayList
import org.json.JSONObject

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    private var imgHomeSearch: TextView? = null
    private var lnrhomesearch: FrameLayout? = null

    private var dialogspinner: Dialog? = null
    private var sexPreferenceAdapter: SexPreferenceAdapter? = null
    private var spinneradapter: SpinnerAdapter? = null
    private var countryAdapter: CountryAdapter? = null
    private var filteradapter: FilterAdapter? = null

    private var lvSpinner: ListView? = null

    private var spinnerpos = 0
    private var countrypos = 0
    private var filterType = 0


    private val sexpreferencelist = ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>()
    private var spinnerlist = ArrayList<Spinner>()
    private val filterlist = ArrayList<AppFilterResponse.GetAppFilters.Filter>()
    private val countrylist = ArrayList<CountryResponse.CountriesClass.Countries>()

    private var isAgeFrom = false
    private var userAge = 0

    private var client: AsyncHttpClient? = null

    /**
     * Only acts while the search panel is visible, so calling it again when the panel is hidden
     * changes nothing.
     */
    fun HideSearchScreen() {
        if (lnrhomesearch!!.visibility == View.VISIBLE) {
            imgHomeSearch!!.text = resources.getString(R.string.search)
            triggerSearchWrapper(false)
        }
    }

    /**
     * The same dismiss-then-rebuild sequence is used by every Bind method, so at most one dialog
     * is held in dialogspinner at a time.
     */
    private fun BindSexPreference() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        // A window feature must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent background with MATCH_PARENT size lets the spinner layout fill the screen
        // and draw its own frame.
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.sexual_preference)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        // Uses sexPreferenceAdapter as created elsewhere; it must be non-null by this point.
        sexPreferenceAdapter!!.addAll(sexpreferencelist)
        dialogspinner!!.setContentView(alertLayout)
        // With an empty list the dialog is built but never shown. The country and filter dialogs
        // follow the same rule.
        if (sexpreferencelist.size > 0) dialogspinner!!.show()
    }

    private fun BindAge() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        // isAgeFrom chooses both this title and which bound the click handler writes.
        if (isAgeFrom) tv.setText(R.string.ageFrom) else tv.setText(R.string.ageTo)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        spinneradapter = SpinnerAdapter(activity!!)
        lvSpinner!!.adapter = spinneradapter
        lvSpinner!!.onItemClickListener = SpinnerClick
        spinneradapter!!.addAll(GetSpinnerAgelist())
        dialogspinner!!.setContentView(alertLayout)
        // Shown without a size check, since the age list always has at least 5 entries.
        dialogspinner!!.show()
    }

    private fun BindCountry() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.Country)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        countryAdapter = CountryAdapter(activity!!)
        lvSpinner!!.adapter = countryAdapter
        lvSpinner!!.onItemClickListener = countryClick
        countryAdapter!!.addAll(countrylist)
        dialogspinner!!.setContentView(alertLayout)
        if (countrylist.size > 0) dialogspinner!!.show()
    }


    private fun BindFilter() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.filter_by)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        filteradapter = FilterAdapter(activity!!)
        lvSpinner!!.adapter = filteradapter
        lvSpinner!!.onItemClickListener = FilterClick
        filteradapter!!.addAll(filterlist)
        dialogspinner!!.setContentView(alertLayout)
        if (filterlist.size > 0) dialogspinner!!.show()
    }

    private fun BindGender() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.gender)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        spinneradapter = SpinnerAdapter(activity!!)
        lvSpinner!!.adapter = spinneradapter
        lvSpinner!!.onItemClickListener = GenderClick
        spinneradapter!!.addAll(GetSpinnerGenderlist())
        dialogspinner!!.setContentView(alertLayout)
        // Shown without a size check, unlike the sex preference, country and filter dialogs.
        dialogspinner!!.show()
    }

    /**
     * Indexes spinnerlist by the clicked row, so it relies on GetSpinnerAgelist having filled
     * spinnerlist for the dialog now on screen.
     */
    private var SpinnerClick: AdapterView.OnItemClickListener? =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            if (isAgeFrom) {
                // Only ages of 18 or more are written to the filter. A pick from the 13 to 17 list
                // leaves agefrom and ageto as they were, but the update below is still sent.
                if (spinnerlist[pos].type_id.toInt() >= 18) mprofileFilter!!.agefrom =
                    spinnerlist[pos].type_id
            } else {
                if (spinnerlist[pos].type_id.toInt() >= 18) mprofileFilter!!.ageto =
                    spinnerlist[pos].type_id
            }
            // area is turned into a String by prefixing "" because updateProfilePrefrence takes
            // only Strings.
            updateProfilePrefrence(
                mprofileFilter!!.agefrom,
                mprofileFilter!!.ageto,
                mprofileFilter!!.gender,
                "" + mprofileFilter!!.area,
                mprofileFilter!!.country
            )
            if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
            // Records the clicked row. GenderClick writes the same field, so it holds whichever of
            // the two spinners was used last.
            spinnerpos = pos
        }

    /**
     * Reads spinnerlist[pos], so spinnerlist must match the list passed to the adapter in
     * BindGender. Only type_id "0" and "1" change the images. Any other id still sends the update
     * with that id as gender.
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
                    // Each of the three try blocks swallows its own exception, so a failure in one
                    // still lets the next run. They run in order, so a later block's image
                    // overrides an earlier one.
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
                            profilePicture!!.setImageResource(R.drawable.no_image_m_crop)
                        }
                    } catch (e: Exception) {
                        if (IxdaNiaSignFragment.isFbConnected) {
                            profilePicture!!.setImageResource(R.drawable.facebook)
                            profilePictureView!!.setProfileId(null)
                            profilePictureView!!.visibility = View.INVISIBLE
                        } else {
                            profilePictureView!!.visibility = View.INVISIBLE
                            profilePicture!!.setImageResource(R.drawable.no_image_m_crop)
                        }
                    }
                    // Applies only when a profile exists with an empty photo1SmallLarge. A null
                    // mprofile skips this block without reaching the catch.
                    try {
                        if (mprofile != null && mprofile!!.photo1SmallLarge.length <= 0) if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility =
                                View.INVISIBLE else profilePicture!!.setImageResource(R.drawable.no_image_m)
                    } catch (e: Exception) {
                        if (MyApplication.isFACEBOOK_SIGNIN)
                            profilePicture!!.visibility = View.INVISIBLE
                        else
                            profilePicture!!.setImageResource(R.drawable.no_image_m)
                    }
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
                // Sends the gender from the clicked row, not from mprofileFilter, together with
                // the current values of the other fields.
                updateProfilePrefrence(
                    mprofileFilter!!.agefrom,
                    mprofileFilter!!.ageto, spinnerlist[pos].type_id,
                    "" + mprofileFilter!!.area, mprofileFilter!!.country
                )
                if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
                spinnerpos = pos
            }
        }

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
            // Records the clicked row index, not the country id.
            countrypos = pos
        }
    private var FilterClick: AdapterView.OnItemClickListener? =
        AdapterView.OnItemClickListener { parent, view, pos, id ->
            when (pos) {
                0 -> {
                    if (filterType != 0) {
                        filterType = 0
                        if (MyApplication.isTablet(activity!!)) profileAutoCompleteTablet!!.setAdapter(
                            null
                        ) else profileAutoComplete!!.setAdapter(null)
                        filterImage!!.setImageResource(R.drawable.ic_action_filter)
                    }
                }
                1 -> {
                    if (filterType != 1) {
                        // This runs on tablets too, so profileAutoComplete must be non-null even
                        // when the tablet view is the one in use.
                        profileAutoComplete!!.setAdapter(null)
                        filterType = 1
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
                        if (MyApplication.isTablet(activity!!)) profileAutoCompleteTablet!!.setAdapter(
                            null
                        ) else profileAutoComplete!!.setAdapter(null)
                        filterImage!!.setImageResource(R.drawable.ic_action_location)
                    }
                }
            }
            // Dismissal happens for every row, including one equal to the current filterType.
            if (dialogspinner != null && dialogspinner!!.isShowing()) dialogspinner!!.dismiss()
        }

    /**
     * Every call sends all five fields, so changing one resends the current values of the rest.
     * "pref" is always "0". The request is a GET whose URL is built from the JSON text.
     */
    private fun updateProfilePrefrence(
        ageFrom: String,
        ageTo: String,
        gender: String,
        area: String,
        country: String
    ) {
        // Any exception while building or sending is swallowed, so a failed update gives the user
        // no sign.
        try {
            val json = JSONObject()
            json.put("age_from", ageFrom)
            json.put("age_to", ageTo)
            json.put("gender", gender)
            json.put("area", area)
            json.put("pref", "0")
            json.put("country", country)
            Debug.e("updateProfilePreferences req", json.toString())
            // Makes a new client for each request.
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client[URLs.updateProfilePreferences(activity, json.toString()), getProfilePreferencesHandler()]
        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds spinnerlist on every call, so the age click handler's index matches this list. From
     * 18 upward it holds 53 entries, 18 to 70; below 18 it holds 5, 13 to 17. Each entry has type
     * "N yrs" and type_id "N".
     */
    private fun GetSpinnerAgelist(): ArrayList<Spinner> {
        spinnerlist = ArrayList<Spinner>()
        if (userAge >= 18) for (i in 18..70) {
            val s = Spinner()
            val temp = "$i yrs"
            s.type = temp
            s.type_id = i.toString() + ""
            spinnerlist.add(s)
        } else {
            var i = 13
            while (i <= 17) {
                val s = Spinner()
                val temp = "$i yrs"
                s.type = temp
                s.type_id = i.toString() + ""
                spinnerlist.add(s)
                ++i
            }
        }
        return spinnerlist
    }
}
