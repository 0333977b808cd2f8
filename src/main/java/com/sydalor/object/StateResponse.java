/*
 * Gson target for a states list. Under key d, the states array fills statelist and err fills
 * error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StateResponse {

    @SerializedName("d")
    public StateClass stateclass;

    public class StateClass {
        public String __type;

        @SerializedName("states")
        public ArrayList<State> statelist = new ArrayList<>();
        @SerializedName("err")
        public ErrorClass error;

        public class State {
            /**
             * co_id arrives as a string while id is a long, so matching a state to a numeric
             * country id needs a conversion.
             */
            public String co_id;
            public String __type;
            public long id;
            public String name;
            public String abv;
        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
