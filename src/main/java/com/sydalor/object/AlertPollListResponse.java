/*
 * Maps a poll-alert list reply for Gson. The payload sits under the JSON key "d", which holds a
 * type tag, an optional err object with code and desc, and the "alerts" array of PollAlert
 * entries.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlertPollListResponse {
	@SerializedName("d")
	public GetAppFilters getAlert;

	/**
	 * This is a non-static inner class, so code outside Gson must create it through an outer
	 * instance, as in response.new GetAppFilters().
	 */
	public class GetAppFilters
	{
		public GetAppFilters()
		{
			
		}
		
		@SerializedName("__type")
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("alerts")
		public ArrayList<PollAlert> alertList = new ArrayList<PollAlert>();
		
		public class PollAlert
		{
			public PollAlert()
			{
				
			}
			
			public String custom;
			public String custom2;
			public String custom_id;
			public String description;
			public String id;
			public String last_date;
			public String login;
			public String pic;
			public String time_since;
			public int gender;
			public int type;
			public int match;
		}
		
		public class ErrorClass
		{
			public ErrorClass()
			{
				
			}
			
			@SerializedName("__type")
			public String __type;
			
			public int code;
			public String desc;
		}
	}
}
