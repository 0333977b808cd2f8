package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the notification settings call: "d" holds the master switches for push, email and
 * sms, plus an optional err object.
 */
public class GetNotificationSettingResponse {

    @SerializedName("d")
    public GetNotificationSetting getNotificationSetting;

    public class GetNotificationSetting {
        public String __type;

        public Master master;

        @SerializedName("err")
        public ErrorClass error;

        public class Master {
            public boolean push;
            public boolean email;
            public boolean sms;
        }

        public class ErrorClass {
            public int code;
            public String desc;
            public String __type;
        }
    }
}
