/*
 * Gson target for a popular-members reply. Key d holds PopularMemberClass, whose users array fills
 * popularmemberlist and whose err object fills error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopularMemberResponse {

    @SerializedName("d")
    public PopularMemberClass popularMember;

    public class PopularMemberClass {
        public String __type;
        @SerializedName("err")
        public ErrorClass error;

        @SerializedName("users")
        public ArrayList<PopularMember> popularmemberlist = new ArrayList<>();

        public class PopularMember {
            public int age;
            public long id;
            public int gender;
            public String pic;
            public String login;
            /**
             * IsSelect has no SerializedName and starts false on each new entry; it lets code mark
             * an entry as picked.
             */
            public boolean IsSelect = false;
        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
