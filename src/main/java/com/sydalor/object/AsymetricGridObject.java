/*
 * Groups seven ShoutUser entries from ShoutInfoResponse in one holder, in the public fields
 * objFirest to objSeven. Any slot left unassigned stays null.
 */
package com.sydalor.object;

/**
 * this class is used to store the object of shout info
 */
public class AsymetricGridObject {
	public ShoutInfoResponse.ShoutInfo.ShoutUser objFirest;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objSecond;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objThired;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objFour;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objFive;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objSix;
	public ShoutInfoResponse.ShoutInfo.ShoutUser objSeven;
}
