/*
 * Holds an upload reply as a result string plus a numeric error code.
 */
package com.sydalor.object;

public class PhotoUploadResponse {

    public String result;
    public int err_code;


}
