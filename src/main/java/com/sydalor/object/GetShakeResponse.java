/*
 * Maps a reply in which "d" holds a count, an optional err object and an array under the key
 * shareInfo. That array is read into shakeUser as ShakeInfo entries, each carrying only an int
 * c_id.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetShakeResponse {
	@SerializedName("d")
	public GetShakeClass getShakeClass;

	public class GetShakeClass
	{
		public GetShakeClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		public int count;
		
		/**
		 * The key is shareInfo while the type is ShakeInfo. The annotation value must match the
		 * JSON key exactly, whatever the class is called.
		 */
		@SerializedName("shareInfo")
		public ArrayList<ShakeInfo> shakeUser = new ArrayList<ShakeInfo>();
		
		public class ShakeInfo
		{
			public ShakeInfo()
			{
				
			}
			
			public int c_id = 0;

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
