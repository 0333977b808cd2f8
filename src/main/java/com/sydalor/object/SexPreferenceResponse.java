/*
 * Gson target for a list of preference options. Under key d, the pref array fills preflist, with
 * each entry pairing a numeric id with a type label, and err fills error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SexPreferenceResponse {

    @SerializedName("d")
    public SexPreferenceClass sexpreferenceclass;

    public class SexPreferenceClass {
        public String __type;
        @SerializedName("err")
        public ErrorClass error;

        @SerializedName("pref")
        public ArrayList<SexPreference> preflist = new ArrayList<>();

        public class SexPreference {
            public long id;
            public String type;
            public String __type;

        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
