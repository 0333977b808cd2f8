/*
 * Maps a favorites reply. The "favorites" array under "d" fills favfriendContactslist with
 * FavFriendContacts entries holding an id, login, picture, gender, age and location strings.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyFavFriendResponse {
	@SerializedName("d")
	public MyFavFriend myfavFriend;

	/**
	 * This class is declared at the response level rather than inside MyFavFriend, so outside Gson
	 * it is created through a MyFavFriendResponse instance.
	 */
	public class FavFriendContacts
	{
		public FavFriendContacts()
		{
			
		}
		
		 public String __type;
		 public long id;
		 public String login;
		 public String pic;
		 public int gender;
		 public int age;
		 public String location;
		 public String country;
		 public String state;
		 public String city;
	}
	
	public class MyFavFriend
	{
		public MyFavFriend()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("favorites")
		public ArrayList<FavFriendContacts> favfriendContactslist = new ArrayList<FavFriendContacts>();
		
		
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
