package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the forgot-password call: "d" holds a success flag and an optional err object whose
 * desc is shown to the user.
 */
public class ForgotPasswordResponse {

    @SerializedName("d")
    public CityClass cityclass;

    public class CityClass {
        public String __type;
        public int success;

        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
