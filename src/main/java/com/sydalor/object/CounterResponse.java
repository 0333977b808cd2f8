/*
 * Maps a counter reply in which "d" holds int totals for messages, friends, approved friends,
 * alerts, favorites and polls, plus an optional err object. Any absent counter reads as 0.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class CounterResponse {
	@SerializedName("d")
	public Counter counter;

	public class Counter
	{
		public Counter()
		{
			
		}
		
		public String __type;
		public int messages;
		public int friends;
		public int friends_approved;
		public int alerts;
		public int favorites;
		public int polls;
		
		@SerializedName("err")
		public ErrorClass error;
		
		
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
