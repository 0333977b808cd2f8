package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the GIF search and trending calls, in Giphy's shape: a "data" array whose entries
 * hold "images" with an "original" and a "fixed_width_small" rendition, each with a url.
 */
public class GiphyResponse {

    @SerializedName("data")
    public ArrayList<Giphy> giphy = new ArrayList<Giphy>();

    public class Giphy {
        public String id;

        @SerializedName("images")
        public ImagesObject imagesObject;

        public class ImagesObject {
            public Image original;

            @SerializedName("fixed_width_small")
            public Image small;

            public class Image {
                public String url;
            }
        }
    }
}
