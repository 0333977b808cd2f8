/*
 * Holds a push alert's date, shout id, shout user and alert text, all as strings.
 */
package com.sydalor.object;

public class PushAlertResponse {

    public String date;
    public String shout_id;
    public String shout_user;
    public String alert;
}
