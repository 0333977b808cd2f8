/*
 * Gson target for a reply in which key d fills Sample with status fields and an err object, while
 * a separate top-level key main fills a string.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class ShoutOutResponse {


    @SerializedName("d")
    public Sample sample;

    @SerializedName("main")
    public String main;

    public class Sample {
        public String expire;
        public int new_msg;
        public boolean banned;
        public int success;
        public long wall;
        public String __type;

        public int blocked;
        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
