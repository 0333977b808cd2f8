/*
 * Maps ad settings under "d": an on/off value and four interval values, all strings, plus an
 * optional err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GlobalAdResponse {
	@SerializedName("d")
	public Ad ad;

	public class Ad
	{
		public Ad()
		{
			
		}
		
		public String adOn = "1";//on/off
		/**
		 * All values are strings, so numeric use needs parsing. "20" and "10" are only the
		 * starting values for instances built through the constructor.
		 */
		public String adInterval = "20";
		public String adIntervalHome = "20";
		public String adIntervalProfile = "20";
		public String adIntervalOffline = "10";

		public String __type;
		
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
