/*
 * Gson target for a list of shout posts. Key d maps to ShoutInfo, whose shout array fills
 * shoutuserlist and whose err object fills error; each ShoutUser pairs a post's id, text and date
 * with profile fields prefixed pro_.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoutOutInfoResponse {

    @SerializedName("d")
    public ShoutInfo shoutInfo;

    public class ShoutInfo {
        public String __type;

        @SerializedName("shout")
        public ArrayList<ShoutUser> shoutuserlist = new ArrayList<>();
        @SerializedName("err")
        public ErrorClass error;

        public class ShoutUser {

            public String abuse;
            public int pro_sex;
            public String pro_pic;
            public String pro_dob;
            public long pro_reg_id;
            public long pro_p_id;
            public long pro_id;
            public String pro_login;
            public long pro_co_id;
            public long pro_c_id;
            public long id;
            public String text;
            public String pro_ville;
            public String __type;
            public String my_userid;
            public String wa_date;

            /**
             * On each new instance these three start as the string 0, an empty string and 0;
             * likes_ids is a single string, not a list.
             */
            public String date_left = "0";
            public String likes_ids = "";
            public long likes_nbr = 0;
        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
