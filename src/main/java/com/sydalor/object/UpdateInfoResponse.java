package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the profile info update: "d" holds a success flag (0 when a name change is refused)
 * and an optional err object.
 */
public class UpdateInfoResponse {

    @SerializedName("d")
    public UpdateInfo updateInfo;

    public class UpdateInfo {
        public int success;

        public String __type;
        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
