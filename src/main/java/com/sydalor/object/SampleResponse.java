/*
 * Gson target for a reply whose key d holds only an int success value, a type string and an err
 * object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class SampleResponse {


    @SerializedName("d")
    public CommonResponse commonResponse;

    public class CommonResponse {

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
