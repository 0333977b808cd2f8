/*
 * Maps a notification counter reply. "d" carries int counts for visits, matches, votes, photos and
 * polls alongside an optional err, and a count missing from the JSON reads as 0.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GetNotificationCounterResponse {
	@SerializedName("d")
	public GetNotificationCounter getNotificationCounter;

	public class GetNotificationCounter
	{
		public GetNotificationCounter()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		 public int visits;
		 public int matches;
		 public int votes;
		 public int photos;
		 public int polls;
		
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
