/*
 * Gson target for a filter-settings reply. Key d maps to SecureClass, which holds three separate
 * filters under profile, message and friends, plus an err object. Each filter has its own nested
 * age object with min and max bounds and a gender code; only the profile filter adds fr_only.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class SecureResponse {
    @SerializedName("d")
    public SecureClass secureclass;

    public class SecureClass {
        public String __type;

        @SerializedName("profile")
        public Profiles profilelist;

        @SerializedName("message")
        public Message messagelist;

        @SerializedName("friends")
        public Friend friendlist;

        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }

        public class Profiles {
            @SerializedName("age")
            public AgeClass ageclass;
            public int gender;
            public boolean fr_only;

            /**
             * Profiles, Message and Friend each declare their own AgeClass, so the three age types
             * are distinct and a value of one cannot be assigned to another.
             */
            public class AgeClass {
                public int min;
                public int max;
            }
        }

        public class Message {
            @SerializedName("age")
            public AgeClass ageclass;
            public int gender;

            public class AgeClass {
                public int min;
                public int max;
            }
        }

        public class Friend {
            @SerializedName("age")
            public AgeClass ageclass;
            public int gender;

            public class AgeClass {
                public int min;
                public int max;
            }
        }
    }


}
