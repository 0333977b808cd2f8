/*
 * Maps a conversation list reply. The "conversation" array under "d" fills friendlist, one entry
 * per conversation, with the other user's id, login, picture, sex and age. Each entry also carries
 * the last message, its timestamp and date strings, a reply flag and a count of new messages.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FriendListResponse {
	@SerializedName("d")
	public FriendListClass friendListClass;

	public class FriendListClass
	{
		public FriendListClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("conversation")
		public ArrayList<FriendList> friendlist = new ArrayList<FriendList>();
		
		public class FriendList
		{
			public FriendList()
			{
				
			}
			
			 public long id;
			 public long fr_pro_id;
			 public String fr_login;
			 public String fr_pic;
			 public int fr_sex;
			 public int fr_age;
			 public String last_mess;
			 public String last_timestamp;
			 public int isreply;
			 public String last_date;
			 public int nbr_new;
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
