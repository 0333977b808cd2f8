/*
 * Gson target for a video counter. Key d fills VideoCount with the ints max and nbr, a type string
 * and an err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class VideoCounterResponse {

    @SerializedName("d")
    public VideoCount videoCount;

    public class VideoCount {
            public int max;
            public int nbr;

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
