/*
 * Shows and edits age-range and gender settings for three areas that the code labels profile,
 * message and friend, plus a members choice for the profile area. onCreate checks the network and
 * reads the stored user age, and initview wires each field's listener, builds the gender list and
 * fires a GET whose GetSecureHandler fills each field's text and tag. Tapping a field records
 * which field is active in shared fields, then opens a list dialog; SpinnerClick reads that state
 * to update the right field. Save sends three requests built from the tags, and SetSecureHandler
 * closes the screen once three succeed.
 */
package com.app.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.SpinnerAdapter;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.SecureResponse;
import com.sydalor.object.Spinner;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Each field's tag, not its text, holds the value that SaveClick sends, so every path that changes
 * a field sets both.
 */
public class SecurityView extends BaseActivity {
    private String TAG = SecurityView.class.getSimpleName();

    private ImageView imgback;
    private TextView txtsave;

    private TextView scProfileMembers, scProfileGender;
    private TextView scProfileAgeFrom, scProfileAgeTo;
    private TextView scMessageGender;
    private TextView scMessageAgeFrom, scMessageAgeTo;
    private TextView scFriendGender;
    private TextView scFriendAgeFrom, scFriendAgeTo;

    /**
     * Order matches the curActiveItem numbers 0 to 9 used by the click listeners and SpinnerClick,
     * and SaveClick walks it from index 1.
     */
    private TextView[] buttonArray;
    /**
     * At most one list dialog is kept; each Bind method dismisses and replaces it, and
     * SpinnerClick dismisses it after an accepted pick.
     */
    private Dialog dialogspinner;
    private ListView lvSpinner;
    private SpinnerAdapter spinneradapter;
    /**
     * Rebuilt by GetMemberslist and GetSpinnerAgelist; age picks in SpinnerClick read type_id from
     * it, so it must be the list shown in the open dialog.
     */
    private ArrayList<Spinner> spinnerlist = new ArrayList<Spinner>();
    /**
     * Position equals the gender code (0, 1, 2) stored in gender tags, and the load handler uses
     * the server's gender value as an index into it.
     */
    private ArrayList<Spinner> genderSpinnerlist = new ArrayList<Spinner>();
    /**
     * Only chooses the dialog header in BindAge; SpinnerClick decides From or To by curActiveItem.
     */
    private boolean isAgeFrom = false;
    // 0 = profile, 1 = message, 2 = friend
    private int curActiveType = 0;
    /**
     * Index of the tapped field in buttonArray order, e.g. 5 is the message From age.
     */
    private int curActiveItem = 0;

    private String[] ageArray = {"13 yrs", "14 yrs", "15 yrs", "16 yrs", "17 yrs"};
    /**
     * getAgeItem looks ages up here and returns the matching position.
     */
    private int[] ageArrayInt = {13, 14, 15, 16, 17};
    /**
     * Position is the members tag; position 0 is sent as "1" on save.
     */
    private String[] membersArray = {"Friends Only", "Anyone"};
    /**
     * Slots follow buttonArray order; the load handler writes the members index, gender codes and
     * clamped ages into them.
     */
    private int[] itemArray = {0, 0, 0, 6, 0, 0, 6, 0, 0, 6};
    /**
     * Counts successful save responses for the current Save; reset to 0 each time Save starts.
     */
    private int itemSaved = 0;
    /**
     * Picks the age band (13 to 17 or 18 to 70) used for clamping and the age list, and the gender
     * wording.
     */
    private int userAge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securityview);

        Utils.googleTrack("Settings Security View", getApplication());

        // Returning here skips initview, so no listener is set and no settings are loaded.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }

        // A missing preference yields "0", and a bad one falls to 0 in the catch; either way
        // userAge 0 is handled as under 18.
        String selectedAge = Utils.getPref(getActivity(), PreferenceField.userAge, "0");
        try {
            userAge = Integer.parseInt(selectedAge);
        } catch (Exception e) {
            userAge = 0;
        }

        initview();
    }

    private void initview() {
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        txtsave = (TextView) findViewById(R.id.txtsave);
        txtsave.setOnClickListener(SaveClick);

        scProfileMembers = (TextView) findViewById(R.id.scProfileMembers);
        scProfileMembers.setOnClickListener(ProfileClick);
        scProfileGender = (TextView) findViewById(R.id.scProfileGender);
        scProfileGender.setOnClickListener(ProfileClick);
        scProfileAgeFrom = (TextView) findViewById(R.id.scProfileAgeFrom);
        scProfileAgeFrom.setOnClickListener(ProfileClick);
        scProfileAgeTo = (TextView) findViewById(R.id.scProfileAgeTo);
        scProfileAgeTo.setOnClickListener(ProfileClick);

        scMessageGender = (TextView) findViewById(R.id.scMessageGender);
        scMessageGender.setOnClickListener(MessageClick);
        scMessageAgeFrom = (TextView) findViewById(R.id.scMessageAgeFrom);
        scMessageAgeFrom.setOnClickListener(MessageClick);
        scMessageAgeTo = (TextView) findViewById(R.id.scMessageAgeTo);
        scMessageAgeTo.setOnClickListener(MessageClick);

        scFriendGender = (TextView) findViewById(R.id.scFriendGender);
        scFriendGender.setOnClickListener(FriendClick);
        scFriendAgeFrom = (TextView) findViewById(R.id.scFriendAgeFrom);
        scFriendAgeFrom.setOnClickListener(FriendClick);
        scFriendAgeTo = (TextView) findViewById(R.id.scFriendAgeTo);
        scFriendAgeTo.setOnClickListener(FriendClick);

        // Built after every findViewById above so it holds no null, in the order the curActiveItem
        // numbers use.
        buttonArray = new TextView[]{scProfileMembers, scProfileGender, scProfileAgeFrom, scProfileAgeTo,
                scMessageGender, scMessageAgeFrom, scMessageAgeTo,
                scFriendGender, scFriendAgeFrom, scFriendAgeTo};

        // The gender list must exist before the load response arrives, since the handler turns
        // gender codes into labels from it.
        GetGenderlist();
        SetItems();
    }

    private void SetItems() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constant.TimeOut);
        // The response is handled asynchronously by GetSecureHandler; until it succeeds the fields
        // have no tags.
        client.get(URLs.getProfileSecure(getActivity()), new GetSecureHandler());
    }

    /**
     * Zero means no stored minimum and yields the band's lower bound; other values below that
     * bound are raised to it and others kept. With userAge 15: 0 gives 13, 10 gives 13, 16 stays
     * 16. With userAge 25: 15 gives 18.
     */
    private int getMinAge(int min) {
        int minage = min;
        if (min == 0) {
            if (userAge < 18)
                minage = 13;
            else
                minage = 18;
        } else {
            if (userAge < 18 && min < 13)
                minage = 13;
            else if (userAge >= 18 && min < 18)
                minage = 18;
        }

        return minage;
    }

    /**
     * Zero yields the band's upper bound; other values above it are lowered to it and others kept.
     * With userAge 15: 40 gives 17. With userAge 30: 0 gives 70, 45 stays 45.
     */
    private int getMaxAge(int max) {
        int maxage = max;
        if (max == 0) {
            if (userAge < 18)
                maxage = 17;
            else
                maxage = 70;
        } else {
            if (userAge < 18 && max > 17)
                maxage = 17;
            else if (userAge >= 18 && max > 70)
                maxage = 70;
        }

        return maxage;
    }

    /**
     * Returns the position of age in ageArrayInt, or 0 for a minimum and 6 for a maximum when not
     * found. Age 15 gives 2; age 30 with isMinAge false gives 6.
     */
    private int getAgeItem(int age, boolean isMinAge) {
        int agetypeint = 0;
        if (!isMinAge)
            agetypeint = 6;

        for (int a = 0; a < ageArrayInt.length; a++) {
            if (age == ageArrayInt[a]) {
                agetypeint = a;
            }
        }
        return agetypeint;
    }

    /**
     * Closes the screen without sending anything.
     */
    View.OnClickListener BackClick = view -> finish();

    View.OnClickListener ProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Set before the dialog opens so SpinnerClick routes the pick to the profile fields.
            curActiveType = 0;

            // Ids are compared one by one; as each field has its own id, one branch runs per tap.
            if (scProfileMembers.getId() == view.getId()) {
                curActiveItem = 0;
                BindMember();
            }
            if (scProfileGender.getId() == view.getId()) {
                curActiveItem = 1;
                BindGender();
            }
            if (scProfileAgeFrom.getId() == view.getId()) {
                isAgeFrom = true;
                curActiveItem = 2;
                BindAge();
            }
            if (scProfileAgeTo.getId() == view.getId()) {
                isAgeFrom = false;
                curActiveItem = 3;
                BindAge();
            }
        }
    };

    View.OnClickListener MessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The message area has no members field, so its items start at 4.
            curActiveType = 1;

            if (scMessageGender.getId() == view.getId()) {
                curActiveItem = 4;
                BindGender();
            }
            if (scMessageAgeFrom.getId() == view.getId()) {
                isAgeFrom = true;
                curActiveItem = 5;
                BindAge();
            }
            if (scMessageAgeTo.getId() == view.getId()) {
                isAgeFrom = false;
                curActiveItem = 6;
                BindAge();
            }
        }
    };

    View.OnClickListener FriendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The friend area uses items 7 to 9; SpinnerClick reaches it through its final else.
            curActiveType = 2;

            if (scFriendGender.getId() == view.getId()) {
                curActiveItem = 7;
                BindGender();
            }
            if (scFriendAgeFrom.getId() == view.getId()) {
                isAgeFrom = true;
                curActiveItem = 8;
                BindAge();
            }
            if (scFriendAgeTo.getId() == view.getId()) {
                isAgeFrom = false;
                curActiveItem = 9;
                BindAge();
            }
        }
    };

    View.OnClickListener SaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Gender and age fields stay without a tag until the settings have loaded.
            for (int i = 1; i < buttonArray.length; i++) {
                // Index 0, the members field, is not checked, so its tag may be absent when
                // saving.
                if (buttonArray[i].getTag() == null)
                    return;
            }
            // Reset before the three requests so SetSecureHandler counts only this round.
            itemSaved = 0;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(Constant.TimeOut);
            // Sends profile ("3"), message ("2") and friend ("1") settings
            for (int a = 1; a < 4; a++) {
                if (a == 1) {
                    String profileMembVal = "";
                    // equals on Integer 0 is false for a null tag, so a missing tag and "Anyone"
                    // (1) both send "", while "Friends Only" (0) sends "1".
                    if (Integer.valueOf(0).equals(scProfileMembers.getTag()))
                        profileMembVal = "1";
                    // Concatenation with "" turns both Integer tags from loading and String tags
                    // from picks into digit text, e.g. tag 18 becomes "18".
                    client.get(URLs.setProfileSecure(getActivity(), "3",
                            scProfileAgeFrom.getTag() + "", scProfileAgeTo.getTag() + "", scProfileGender.getTag() + "", profileMembVal), new SetSecureHandler());
                } else if (a == 2) {
                    client.get(URLs.setProfileSecure(getActivity(), "2",
                            scMessageAgeFrom.getTag() + "", scMessageAgeTo.getTag() + "", scMessageGender.getTag() + "", ""), new SetSecureHandler());
                } else {
                    client.get(URLs.setProfileSecure(getActivity(), "1",
                            scFriendAgeFrom.getTag() + "", scFriendAgeTo.getTag() + "", scFriendGender.getTag() + "", ""), new SetSecureHandler());
                }
            }
        }
    };

    //region Spinner
    private void GetGenderlist() {
        // Three entries whose type_id and position both equal the gender code.
        genderSpinnerlist = new ArrayList<Spinner>();

        Spinner spinnerData = new Spinner();
        // A userAge above 18 picks the first label set; 18 and below pick the second.
        if (userAge > 18)
            spinnerData.type = "Male and Female";
        else
            spinnerData.type = "Boys and Girls";

        spinnerData.type_id = "0";
        genderSpinnerlist.add(spinnerData);

        spinnerData = new Spinner();
        if (userAge > 18)
            spinnerData.type = "Female";
        else
            spinnerData.type = "Girl";
        spinnerData.type_id = "1";
        genderSpinnerlist.add(spinnerData);

        spinnerData = new Spinner();
        if (userAge > 18)
            spinnerData.type = "Male";
        else
            spinnerData.type = "Boy";
        spinnerData.type_id = "2";
        genderSpinnerlist.add(spinnerData);
    }

    private ArrayList<Spinner> GetMemberslist() {
        // Replaces spinnerlist as well as returning it, so SpinnerClick reads the members list for
        // this dialog.
        spinnerlist = new ArrayList<Spinner>();

        for (int a = 0; a < membersArray.length; a++) {
            Spinner spinnerData = new Spinner();
            spinnerData.type = membersArray[a];
            // type_id is the position, 0 for "Friends Only" and 1 for "Anyone".
            spinnerData.type_id = a + "";
            spinnerlist.add(spinnerData);
        }
        return spinnerlist;
    }

    private ArrayList<Spinner> GetSpinnerAgelist() {
        // Replaces spinnerlist with one entry per year whose type_id is the age, so position 0 is
        // 13 or 18.
        spinnerlist = new ArrayList<Spinner>();

        // Same band rule as getMinAge and getMaxAge, giving 53 entries (18 to 70) for adults and 5
        // (13 to 17) otherwise.
        if (userAge >= 18) {
            for (int a = 18; a <= 70; a++) {
                Spinner spinnerData = new Spinner();
                spinnerData.type = a + " yrs";
                spinnerData.type_id = a + "";
                spinnerlist.add(spinnerData);
            }
        } else {
            for (int a = 13; a <= 17; a++) {
                Spinner spinnerData = new Spinner();
                spinnerData.type = a + " yrs";
                spinnerData.type_id = a + "";
                spinnerlist.add(spinnerData);
            }
        }


        return spinnerlist;
    }

    private void BindGender() {
        // The previous dialog is dismissed and dropped so only one list is open.
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();

            dialogspinner = null;
        }

        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.spinner, null);
        TextView txtHeader = (TextView) v.findViewById(R.id.tvTitleText);
        txtHeader.setText(R.string.gender);
        lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);
        spinneradapter = new SpinnerAdapter(getActivity());
        lvSpinner.setAdapter(spinneradapter);
        lvSpinner.setOnItemClickListener(SpinnerClick);
        // Gender entries come from genderSpinnerlist and spinnerlist is left unchanged; gender
        // picks in SpinnerClick read genderSpinnerlist.
        spinneradapter.addAll(genderSpinnerlist);
        dialogspinner.setContentView(v);
        dialogspinner.show();
    }

    private void BindMember() {
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();

            dialogspinner = null;
        }

        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.spinner, null);
        TextView txtHeader = (TextView) v.findViewById(R.id.tvTitleText);
        txtHeader.setText(R.string.sc_members);
        lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);
        spinneradapter = new SpinnerAdapter(getActivity());
        lvSpinner.setAdapter(spinneradapter);
        lvSpinner.setOnItemClickListener(SpinnerClick);
        // The list shown here is also stored in spinnerlist by GetMemberslist.
        spinneradapter.addAll(GetMemberslist());
        dialogspinner.setContentView(v);
        dialogspinner.show();
    }

    private void BindAge() {
        if (dialogspinner != null) {
            if (dialogspinner.isShowing())
                dialogspinner.dismiss();

            dialogspinner = null;
        }

        dialogspinner = new Dialog(getActivity());
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogspinner.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.spinner, null);
        TextView txtHeader = (TextView) v.findViewById(R.id.tvTitleText);
        // isAgeFrom was set by the tap listener just before this call.
        if (isAgeFrom) {
            txtHeader.setText(R.string.ageFrom);
        } else {
            txtHeader.setText(R.string.ageTo);
        }

        lvSpinner = (ListView) v.findViewById(R.id.lvSpinner);
        spinneradapter = new SpinnerAdapter(getActivity());
        lvSpinner.setAdapter(spinneradapter);
        lvSpinner.setOnItemClickListener(SpinnerClick);
        // spinnerlist now holds this age list, which SpinnerClick uses to map pos to an age.
        spinneradapter.addAll(GetSpinnerAgelist());
        dialogspinner.setContentView(v);
        dialogspinner.show();
    }

    AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
            try {
                if (curActiveType == 0) {
                    if (curActiveItem == 0) {
                        scProfileMembers.setText(membersArray[pos]);
                        // Members and gender tags store pos as an Integer.
                        scProfileMembers.setTag(pos);
                    } else if (curActiveItem == 1) {
                        scProfileGender.setText(genderSpinnerlist.get(pos).type);
                        scProfileGender.setTag(pos);
                    } else if (curActiveItem == 2) {
                        // toString lets the other end's tag parse whether it is an Integer from
                        // loading or a String from a pick. A null tag throws here and the catch
                        // below takes over.
                        int maxYear = Integer.parseInt(scProfileAgeTo.getTag().toString());
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        // A From above the current To is refused: with To 30, picking 35 shows the
                        // toast and returns before dismiss, so the dialog stays open for another
                        // pick.
                        if (curVal > maxYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scProfileAgeFrom.setText(spinnerlist.get(pos).type);
                        // Age tags store type_id, the age as a String.
                        scProfileAgeFrom.setTag(spinnerlist.get(pos).type_id);
                    } else if (curActiveItem == 3) {
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        int minYear = Integer.parseInt(scProfileAgeFrom.getTag().toString());
                        // The To check mirrors the From check: with From 25, picking 20 shows the
                        // toast and keeps the dialog open.
                        if (curVal < minYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scProfileAgeTo.setText(spinnerlist.get(pos).type);
                        scProfileAgeTo.setTag(spinnerlist.get(pos).type_id);
                    }
                } else if (curActiveType == 1) {
                    if (curActiveItem == 4) {
                        scMessageGender.setText(genderSpinnerlist.get(pos).type);
                        scMessageGender.setTag(pos);
                    } else if (curActiveItem == 5) {
                        // Same range check as the profile From, against the message To tag.
                        int maxYear = Integer.parseInt(scMessageAgeTo.getTag().toString());
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        if (curVal > maxYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scMessageAgeFrom.setText(spinnerlist.get(pos).type);
                        scMessageAgeFrom.setTag(spinnerlist.get(pos).type_id);
                    } else if (curActiveItem == 6) {
                        // Same check as the profile To, against the message From tag.
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        int minYear = Integer.parseInt(scMessageAgeFrom.getTag().toString());
                        if (curVal < minYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scMessageAgeTo.setText(spinnerlist.get(pos).type);
                        scMessageAgeTo.setTag(spinnerlist.get(pos).type_id);
                    }
                } else {
                    if (curActiveItem == 7) {
                        scFriendGender.setText(genderSpinnerlist.get(pos).type);
                        scFriendGender.setTag(pos);
                    } else if (curActiveItem == 8) {
                        // Same range check as the profile From, against the friend To tag.
                        int maxYear = Integer.parseInt(scFriendAgeTo.getTag().toString());
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        if (curVal > maxYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scFriendAgeFrom.setText(spinnerlist.get(pos).type);
                        scFriendAgeFrom.setTag(spinnerlist.get(pos).type_id);
                    } else if (curActiveItem == 9) {
                        // Same check as the profile To, against the friend From tag.
                        int curVal = Integer.parseInt(spinnerlist.get(pos).type_id);
                        int minYear = Integer.parseInt(scFriendAgeFrom.getTag().toString());
                        if (curVal < minYear) {
                            Utils.ShowToast(getActivity(), getResources().getString(R.string.min_bigger_error));
                            return;
                        }
                        scFriendAgeTo.setText(spinnerlist.get(pos).type);
                        scFriendAgeTo.setTag(spinnerlist.get(pos).type_id);
                    }
                }
            } catch (Exception e) {
                // After a parse failure or null tag the stack trace is printed and the dialog is
                // still dismissed below, leaving the field unchanged.
                e.printStackTrace();
            }
            // Reached after an accepted pick or a caught exception, but not after a refused age.
            dialogspinner.dismiss();
        }
    };
    //endregion

    private class GetSecureHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is read as UTF-8 text before Gson parses it into SecureResponse.
                String responseData = new String(responseBody, "UTF-8");
                Debug.e(TAG, "GetSecureHandler response " + responseData);
                SecureResponse response = new Gson().fromJson(responseData, SecureResponse.class);
                // Fields are filled only when the error code is 0; otherwise tags stay null and
                // SaveClick returns early.
                if (response != null && response.secureclass.error.code == 0) {
                    try {
                        int minagefriend, maxagefriend, genderfriend;
                        int minagemsg, maxagemsg, gendermsg;
                        int minagemembers, maxagemembers, gendermember;
                        boolean profileMembers;

                        if (response.secureclass.profilelist != null) {
                            // fr_only true maps to index 0 ("Friends Only") and false to 1
                            // ("Anyone").
                            profileMembers = response.secureclass.profilelist.fr_only;
                            if (profileMembers)
                                itemArray[0] = 0;
                            else
                                itemArray[0] = 1;
                            scProfileMembers.setTag(itemArray[0]);
                            scProfileMembers.setText(membersArray[itemArray[0]]);
                            // The raw gender value is used as a list index at the setText below; a
                            // value outside 0 to 2 throws there and stops the filling.
                            gendermember = response.secureclass.profilelist.gender;
                            itemArray[1] = gendermember;
                            scProfileGender.setTag(response.secureclass.profilelist.gender);
                            int ageminval = response.secureclass.profilelist.ageclass.min;
                            // Server ages are clamped into the user's band, so a 16-year-old
                            // user's stored minimum of 21 becomes 21 only if in range, here it
                            // stays 21 and a stored 10 becomes 13.
                            minagemembers = getMinAge(ageminval);
                            int agemaxval = response.secureclass.profilelist.ageclass.max;
                            maxagemembers = getMaxAge(agemaxval);
                        } else {
                            // Without profile data the range becomes the whole band, e.g. 18 to 70
                            // for userAge 20, and gender 0; the members tag is not set here.
                            minagemembers = getMinAge(0);
                            maxagemembers = getMaxAge(0);
                            gendermember = 0;
                            scProfileGender.setTag(gendermember);
                        }

                        // The tag is read back through toString so the label matches the stored
                        // gender code.
                        scProfileGender.setText(genderSpinnerlist.get(Integer.parseInt(scProfileGender.getTag().toString())).type);
                        itemArray[2] = minagemembers;
                        scProfileAgeFrom.setText(minagemembers + " yrs");
                        // Loaded ages are stored as Integer tags, which SpinnerClick and SaveClick
                        // both accept.
                        scProfileAgeFrom.setTag(minagemembers);
                        itemArray[3] = maxagemembers;
                        scProfileAgeTo.setText(maxagemembers + " yrs");
                        scProfileAgeTo.setTag(maxagemembers);

                        if (response.secureclass.messagelist != null) {
                            // Same steps as the profile area, for the message fields and itemArray
                            // slots 4 to 6.
                            gendermsg = response.secureclass.messagelist.gender;
                            itemArray[4] = gendermsg;
                            scMessageGender.setTag(response.secureclass.messagelist.gender);
                            int msgminval = response.secureclass.messagelist.ageclass.min;
                            minagemsg = getMinAge(msgminval);
                            int msgmaxval = response.secureclass.messagelist.ageclass.max;
                            maxagemsg = getMaxAge(msgmaxval);
                        } else {
                            // Without message data the defaults match the profile ones: gender 0
                            // and the full band.
                            gendermsg = 0;
                            scMessageGender.setTag(gendermsg);
                            minagemsg = getMinAge(0);
                            maxagemsg = getMaxAge(0);
                        }

                        scMessageGender.setText(genderSpinnerlist.get(Integer.parseInt(scMessageGender.getTag().toString())).type);
                        itemArray[5] = minagemsg;
                        scMessageAgeFrom.setText(minagemsg + " yrs");
                        scMessageAgeFrom.setTag(minagemsg);
                        itemArray[6] = maxagemsg;
                        scMessageAgeTo.setText(maxagemsg + " yrs");
                        scMessageAgeTo.setTag(maxagemsg);

                        if (response.secureclass.friendlist != null) {
                            // Same steps again for the friend fields and itemArray slots 7 to 9.
                            genderfriend = response.secureclass.friendlist.gender;
                            itemArray[7] = genderfriend;
                            scFriendGender.setTag(response.secureclass.friendlist.gender);
                            int minval = response.secureclass.friendlist.ageclass.min;
                            minagefriend = getMinAge(minval);
                            int maxval = response.secureclass.friendlist.ageclass.max;
                            maxagefriend = getMaxAge(maxval);
                        } else {
                            genderfriend = 0;
                            scFriendGender.setTag(genderfriend);
                            minagefriend = getMinAge(0);
                            maxagefriend = getMaxAge(0);
                        }

                        scFriendGender.setText(genderSpinnerlist.get(Integer.parseInt(scFriendGender.getTag().toString())).type);
                        itemArray[8] = minagefriend;
                        scFriendAgeFrom.setText(minagefriend + " yrs");
                        scFriendAgeFrom.setTag(minagefriend);
                        itemArray[9] = maxagefriend;
                        scFriendAgeTo.setText(maxagefriend + " yrs");
                        scFriendAgeTo.setTag(maxagefriend);
                    } catch (Exception e) {
                        // An exception ends filling here; fields already set keep their values and
                        // later ones keep no tag.
                        e.getLocalizedMessage();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }

    /**
     * One instance per save request; all of them share the activity's itemSaved counter.
     */
    private class SetSecureHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseData = new String(responseBody, "UTF-8");
                Debug.e(TAG, "SetSecureHandler response " + responseData);
                // Only successful responses count, so the screen closes only after three successes
                // in one Save round.
                itemSaved += 1;
                // Close once all three settings requests have succeeded
                if (itemSaved >= 3)
                    finish();
            } catch (Exception e) {

            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onCancel() {
            // A cancelled request is logged and not counted toward itemSaved.
            Debug.e(TAG, "SetSecureHandlerCancelled");
            super.onCancel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    }

    private void UpdateItems() {
    }

}
