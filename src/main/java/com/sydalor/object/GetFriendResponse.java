/*
 * Maps a contact reply in which "d" wraps a count, an optional err object and the "contact" array,
 * read into FriendContact entries.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFriendResponse {
	@SerializedName("d")
	public GetFriendClass getFriendClass;

	public class GetFriendClass
	{
		public GetFriendClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		public int count;
		
		@SerializedName("contact")
		public ArrayList<FriendContact> contactlist = new ArrayList<FriendContact>();
		
		public class FriendContact
		{
			public FriendContact()
			{
				
			}
			
			 /**
			  * Instances built through this constructor start with c_id at -1 rather than 0,
			  * strings empty rather than null, and ints at 0.
			  */
			 public long c_id = -1;
			 public String c_location = "";
			 public String c_login = "";
			 public String c_pic = "";
			 public int c_gender = 0;
			 public int c_age = 0;
			 public String c_country = "";
			 public String c_state = "";
			 public String c_city = "";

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
