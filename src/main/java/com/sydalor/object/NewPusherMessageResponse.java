package com.sydalor.object;

/**
 * Has the same ten string fields as NewMessageResponse in a different order. Gson maps fields by
 * name, so the order has no effect.
 */
public class NewPusherMessageResponse {
    public String ma_id;
    public String timestamp;
    public String fr_pro_id;
    public String to_pro_id;
    public String fr_sex;
    public String fr_login;
    public String fr_pic;
    public String fr_age;
    public String fr_ville;
    public String msg;
}
