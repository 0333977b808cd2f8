/*
 * Holds a flat message record in which every value, including timestamp and age, is a string. It
 * has no "d" wrapper or err object.
 */
package com.sydalor.object;

public class NewMessageResponse {
	public String ma_id;
	public String timestamp;
	public String fr_pro_id;
	public String to_pro_id;
	public String fr_sex;
	public String msg;
	public String fr_login;
	public String fr_pic;
	public String fr_age;
	public String fr_ville;
}
