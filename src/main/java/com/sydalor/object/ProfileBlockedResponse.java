/*
 * Gson target for a blocked-profiles reply. Under key d, the id array of numbers becomes
 * blockedidlist as Long values, and err becomes error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileBlockedResponse {

    @SerializedName("d")
    public ProfileBlock profileBlock;

    public class ProfileBlock {

        public String __type;
        @SerializedName("err")
        public ErrorClass error;

        @SerializedName("id")
        public ArrayList<Long> blockedidlist = new ArrayList<>();


        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
