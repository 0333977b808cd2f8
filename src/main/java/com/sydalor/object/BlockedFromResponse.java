/*
 * Maps a reply whose "d" object holds a count, an optional err object and the "blocked" array of
 * user entries with id, login, picture, gender, age and location strings.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BlockedFromResponse {
	@SerializedName("d")
	public BlockedFromClass blockedfromclass;

	public class BlockedFromClass
	{
		public BlockedFromClass()
		{
			
		}
		
		public String __type;
		/**
		 * The server sends this beside the list. Nothing here ties it to blockedlist.size().
		 */
		public int count;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("blocked")
		public ArrayList<Blocked> blockedlist = new ArrayList<Blocked>();
		
		public class Blocked
		{
			public Blocked()
			{
				
			}
			
			public long id;
			public String login;
			public String pic;
			public int gender;
			public int age;
			public String country;
			public String state;
			public String city;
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
