/*
 * Gson target for a name-update reply. Key d fills UpdateInfo with an int success value, a type
 * string and an err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class UpdateUserNameResponse {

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
