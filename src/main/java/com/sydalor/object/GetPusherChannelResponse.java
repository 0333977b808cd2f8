/*
 * Maps a reply in which "d" carries six strings in _fr/_to pairs (msg, enc, fix) and an optional
 * err object. Each field is matched to the JSON key of the same name.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GetPusherChannelResponse {
	@SerializedName("d")
	public GetPusherChannel pusherchannel;

	
	public class GetPusherChannel
	{
		public GetPusherChannel()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		 public String msg_fr;
		 public String msg_to;
		 public String enc_fr;
		 public String enc_to;
		 public String fix_fr;
		 public String fix_to;
		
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
