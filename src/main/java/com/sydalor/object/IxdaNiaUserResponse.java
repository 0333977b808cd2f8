/*
 * Maps a user list reply. The "users" array under "d" fills ixdaNiaUserlist with entries holding an
 * id, login, picture, gender, age, location strings and a request string, beside a type tag and an
 * optional err.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IxdaNiaUserResponse {
	@SerializedName("d")
	public IxdaNiaUserClass ixdaNiaUserClass;

	public class IxdaNiaUserClass
	{
		public IxdaNiaUserClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("users")
		public ArrayList<IxdaNiaUser> ixdaNiaUserlist = new ArrayList<IxdaNiaUser>();
		
		public class IxdaNiaUser
		{
			public IxdaNiaUser()
			{
				
			}
			
			 public long id;
			 public String login;
			 public String pic;
			 public int gender;
			 public int age;
			 public String country;
			 public String state;
			 public String city	;
			 public String request ;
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
