/*
 * Maps a status list reply. The "status" array under "d" fills meritallist with entries of a long
 * id and a type string, beside a type tag and an optional err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MeritalstatusResponse {
	@SerializedName("d")
	public MeritalStatusClass meritalStatusClass;

	public class MeritalStatusClass
	{
		public MeritalStatusClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("status")
		public ArrayList<MeritalStatus> meritallist = new ArrayList<MeritalStatus>();
		
		public class MeritalStatus
		{
			public MeritalStatus()
			{
				
			}
			
			 public long id;
			 public String type;
			 public String __type;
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
