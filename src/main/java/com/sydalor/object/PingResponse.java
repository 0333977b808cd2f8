package com.sydalor.object;

/**
 * Reply of the server ping; "d" is only printed. A reply that parses means the server is up.
 */
public class PingResponse {

    public Object d;
}
