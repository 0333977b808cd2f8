/*
 * Maps a login reply. "d" holds the user's id, login, keys, age, gender, show value and picture as
 * strings, three int codes (message_code, need_auth, need_tuto) and an optional err object.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	@SerializedName("d")
	public LoginClass loginclass;

	public class LoginClass
	{
		public LoginClass()
		{
			
		}
		
		 public String user_id;
		 public String user_login;
		 public String user_login_key;
		 public String user_pass_key;
		 public String user_age;
		 public String user_gender;
		 public String user_show;
		 public String user_pic;
		 public String __type;
		 public int message_code;
		 public int need_auth;
		 public int need_tuto;
		
		@SerializedName("err")
		public ErrorClass error;
		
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
