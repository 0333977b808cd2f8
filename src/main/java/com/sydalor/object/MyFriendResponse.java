/*
 * Maps a contact reply. The "contact" array under "d" fills friendContactslist with FriendContacts
 * entries whose fields carry a c_ prefix, unlike the favorites reply.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyFriendResponse {
	@SerializedName("d")
	public MyFriend myFriend;

	/**
	 * This class sits beside MyFriend, not inside it, so outside Gson it is created through a
	 * MyFriendResponse instance.
	 */
	public class FriendContacts
	{
		public FriendContacts()
		{
			
		}
		
		 public long c_id;
		 public String c_location;
		 public String c_login;
		 public String c_pic;
		 public String c_country;
		 public String c_state;
		 public String c_city;
		 public int c_gender;
		 public int c_age;
		 public String __type;
	}
	
	public class MyFriend
	{
		public MyFriend()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("contact")
		public ArrayList<FriendContacts> friendContactslist = new ArrayList<FriendContacts>();
		
		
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
