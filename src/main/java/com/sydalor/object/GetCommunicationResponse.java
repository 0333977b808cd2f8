/*
 * Maps a communication-settings reply. Its "d" object holds three separate objects under the keys
 * email, push and sms, each with only an int id, beside an optional err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GetCommunicationResponse {
	@SerializedName("d")
	public GetCommunication getCommunication;

	public class GetCommunication
	{
		public GetCommunication()
		{
			
		}
		
		public String __type;
		
		@SerializedName("email")
		public EmailResponse email;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("push")
		public PushResponse push;
		
		@SerializedName("sms")
		public SMSResponse sms;
		
		/**
		 * EmailResponse, PushResponse and SMSResponse share one shape but are distinct types, so a
		 * value of one cannot be assigned to a field of another.
		 */
		public class EmailResponse
		{
			public EmailResponse()
			{
				
			}
			
			public int id;
		}
		
		public class PushResponse
		{
			public PushResponse()
			{
				
			}
			
			public int id;
		}
		
		public class SMSResponse
		{
			public SMSResponse()
			{
				
			}
			
			public int id;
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
