package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device and profile delete/deactivate calls: "d" holds a success flag and an
 * optional err object.
 */
public class AlertResponse {

    @SerializedName("d")
    public Alert alert;

    public class Alert {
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
