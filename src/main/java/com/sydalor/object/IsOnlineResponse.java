/*
 * Holds a single pro_id string, with no "d" wrapper or err object.
 */
package com.sydalor.object;

public class IsOnlineResponse {
	public String pro_id;
}
