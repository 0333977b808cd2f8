/*
 * Gson target for a photo-list reply. The JSON object under key d becomes Photos, whose photos
 * array fills photoObject and whose err object fills error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotosResponse {

    @SerializedName("d")
    public Photos photos;

    public class Photos {

        public int count;
        public String __type;

        @SerializedName("photos")
        public ArrayList<PhotoObject> photoObject = new ArrayList<>();

        @SerializedName("err")
        public ErrorClass error;

        /**
         * One photo entry, marked Serializable so instances can pass through Java serialization.
         */
        public class PhotoObject implements Serializable {

            public int pp_id;
            public int type;
            public String photo;
            public String created_date;
            public int pt_id;
            /**
             * isVideo and isProfile arrive as integers, so callers compare them to numbers rather
             * than reading them as true or false.
             */
            public int isVideo;
            public int isProfile;
            public String video;
        }
        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
