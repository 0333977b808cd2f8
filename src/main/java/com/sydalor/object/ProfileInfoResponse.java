/*
 * Gson target for one profile reply. Key d maps to ProfileInfo, a flat set of profile fields plus
 * an err object. Two helpers read those fields: getGender turns the numeric p_gender into the
 * GENDER enum, and getUserWebLink builds a profile page address from URLs.WebUrl and p_id.
 */
package com.sydalor.object;

import android.net.Uri;

import com.app.utils.URLs;
import com.google.gson.annotations.SerializedName;

public class ProfileInfoResponse {
    @SerializedName("d")
    public ProfileInfo info;

    public enum GENDER {
        GIRL,
        BOY
    }

    public class ProfileInfo {
        public long p_city_id;
        public long p_country_id;
        public String p_country;
        public long p_id;
        public String p_desc;
        public String p_pref_txt;
        public int p_statut;
        public String p_login;
        public int p_gender;
        public String p_city;
        public String p_photo;
        public String p_date_SAF;
        public String p_reg;
        public String p_priv_until;
        public String p_status_txt;
        public int p_visit;
        public String p_statut_txt;
        public String p_date;
        public String p_orisexe_txt;
        public String p_gender_txt;
        public String p_dob;
        public String p_state;
        public int p_sex_SO;
        public int p_show;
        public String p_priv_renew;
        public long p_reg_id;
        public boolean p_priv;
        public int p_age;
        public int p_orisexe;
        public int p_top_SAF;
        public String p_line;
        public String p_email;
        public int p_ratio;
        public int p_pref;
        public long p_state_id;
        public int p_web_id;
        public String p_last_date;
        public String p_banner;
        public long p_loc_SO;
        public int p_status;

        @SerializedName("err")
        public ErrorClass error;


        /**
         * Only 0 maps to BOY; any other value, such as 1 or 2, maps to GIRL.
         */
        public GENDER getGender() {
            return p_gender == 0 ? GENDER.BOY : GENDER.GIRL;
        }

        public String getUserWebLink() {

            // The path is joined to URLs.WebUrl by plain string concatenation, so any separator
            // between them has to come from WebUrl itself.
            Uri.Builder uriBuilder = Uri.parse(URLs.WebUrl + "profil_view.asp").buildUpon();
            // appendQueryParameter encodes the value; for p_id 42 this adds uid=42, so the link
            // ends in profil_view.asp?uid=42.
            uriBuilder.appendQueryParameter("uid", String.valueOf(p_id));

            return uriBuilder.toString();

        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
