/*
 * Maps a create-poll reply in which "d" holds a type tag, an optional err object and an int under
 * the key success, initialised to 0.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class CreatePollResponse {
	@SerializedName("d")
	public GetAppFilters getQuiz;

	public class GetAppFilters
	{
		public GetAppFilters()
		{
			
		}
		
		@SerializedName("__type")
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("success")
		public int success = 0;

		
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
