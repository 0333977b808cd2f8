/*
 * Maps a block-check reply in which "d" holds a type tag, an optional err object and an int
 * blocked value.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class CheckBlockResponse {
	@SerializedName("d")
	public CheckBlock checkBlock;

	public class CheckBlock
	{
		public CheckBlock()
		{
			
		}
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		public int blocked = 0;

		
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
