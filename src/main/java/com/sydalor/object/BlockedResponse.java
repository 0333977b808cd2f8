/*
 * Has the same shape as BlockedFromResponse: "d" wraps a count, an optional err and the "blocked"
 * array. Each type is declared separately, so a change to one does not reach the other.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BlockedResponse {
	@SerializedName("d")
	public BlockedClass blockedClass;

	public class BlockedClass
	{
		public BlockedClass()
		{
			
		}
		
		public String __type;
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
			
			 /**
			  * An entry missing a numeric key keeps 0 for id, gender or age, because Gson leaves
			  * absent primitives at their default.
			  */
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
