/*
 * Maps an alert list reply. The "alerts" array under "d" fills alertsList with Alerts entries,
 * each holding a string id, a description, an int type, timing strings, the sender's login,
 * picture and gender, and custom fields.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAlertResponse {
	@SerializedName("d")
	public GetAlert getAlert;

	public class GetAlert
	{
		public GetAlert()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("alerts")
		public ArrayList<Alerts> alertsList = new ArrayList<Alerts>();
		
		public class Alerts
		{
			public Alerts()
			{
				
			}
			
			public String id;
			public String description;
			public int type;
			public String time_since;
			public String login;
			public String pic;
			public String last_date;
			/**
			 * Unlike PollAlert in AlertPollListResponse, this entry has an int read value and no
			 * custom2 field.
			 */
			public int read;
			public String __type;
			public String custom;
			public String custom_id;
			public int gender;
			public int match;
		}
		
		public class ErrorClass
		{
			public ErrorClass()
			{
				
			}
			
			public String __type;
			
			public int code;
			public String desc;
		}
	}
}
