/*
 * Gson target for a reply holding string values named picture, pusher, base, message, MyLOLpusher
 * and banner under key d, plus an err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class SystemPathResponse {
    @SerializedName("d")
    public SystemPath systempath;

    public class SystemPath {
        public String picture;
        public String pusher;
        public String base;
        public String message;
        public String MyLOLpusher;
        public String banner;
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
