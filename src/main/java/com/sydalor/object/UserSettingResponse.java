/*
 * Gson target for a settings reply. Key d holds a filter code, a gender code, two age pairs kept
 * as strings (min_age with max_age, fr_age with to_age) and an err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class UserSettingResponse {

    @SerializedName("d")
    public UserSetting usersetting;

    public class UserSetting {
        public String __type;
        public int filter;
        public String min_age;
        public String fr_age;
        public int gender;
        public String max_age;
        public String to_age;
        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
