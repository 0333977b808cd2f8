/*
 * Maps one photo's info. "d" gives a view count as a long, an int user_voted value, a description
 * and the "votes" array, where each Votes entry pairs an int id and a type string with a count.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetProfilePhotoInfoResponse {
	@SerializedName("d")
	public GetProfilePhotoClass getProfilePhotoClass;

	public class GetProfilePhotoClass
	{
		public GetProfilePhotoClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		public long view;
		public int user_voted;
		public String description;
	
		
		@SerializedName("votes")
		public ArrayList<Votes> voteslist = new ArrayList<Votes>();
		
		public class Votes
		{
			public Votes()
			{
				
			}
			
			public int id;
			public String type;
			public int count;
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
