/*
 * Gson target for a shout users reply. Key d maps to ShoutInfo, whose users array fills
 * shoutuserlist and whose err object fills error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoutInfoResponse {


    @SerializedName("d")
    public ShoutInfo shoutInfo;

    public class ShoutInfo {
        public String __type;

        @SerializedName("users")
        public ArrayList<ShoutUser> shoutuserlist = new ArrayList<>();
        @SerializedName("err")
        public ErrorClass error;

        public class ShoutUser {
            /**
             * pic_nbr arrives as a string, and location is kept as its own field alongside
             * country, state and city.
             */
            public String pic_nbr;
            public String pic;
            public String __type;
            public long id;
            public String login;
            public int age;
            public String country;
            public String state;
            public String city;
            public int gender;
            public int s_delimiter;
            public String location;
        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
