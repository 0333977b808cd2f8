package com.sydalor.object;

/**
 * The Facebook Graph "me" object; only the user id is read.
 */
public class FacebookResponse {

    public String id;
}
