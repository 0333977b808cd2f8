package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device lookup: "d" tells whether this device is already stored for the profile
 * (found 0 means it is not).
 */
public class DeviceResponse {

    @SerializedName("d")
    public GetDevice getDevice;

    public class GetDevice {
        public String __type;
        public int found;

        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
