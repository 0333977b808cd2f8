/*
 * Gson target for a preference reply. Key d holds a gender code, an age range from age_fr to
 * age_to, an area value and an err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class ProfilePrefernceInfoResponse {
    @SerializedName("d")
    public ProfilePrefernceInfo info;

    public class ProfilePrefernceInfo {

        public String __type;
        public int gender;
        public int age_to;
        public int age_fr;
        public int area;


        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
