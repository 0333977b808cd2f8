/*
 * Maps a photo-action reply. The "actions" array under "d" fills getphotoactionlist with entries
 * naming the acting user by id, login, gender, age and picture, with the action date as a string
 * and an isVoted flag.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPhotoActionResponse {
	@SerializedName("d")
	public GetPhotoActionClass getPhotoActionClass;

	public class GetPhotoActionClass
	{
		public GetPhotoActionClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("actions")
		public ArrayList<getPhotoAction> getphotoactionlist = new ArrayList<getPhotoAction>();
		
		public class getPhotoAction
		{
			public getPhotoAction()
			{
				
			}
			
		 public long id;
		 public String login;
		 public int gender;
		 public int age;
		 public String pic;
		 public String __type;
		 public String action_date ;
		 public boolean isVoted;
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
