/*
 * Maps a photo list reply in which "d" holds a count, an optional err object and the "photos"
 * array. Its elements use the Photos type from this package rather than a nested class.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPhotosResponse {
	@SerializedName("d")
	public GetPhotosClass getPhotosClass;

	public class GetPhotosClass
	{
		public GetPhotosClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		public int count;
		
		@SerializedName("photos")
		public ArrayList<Photos> photoslist = new ArrayList<Photos>();
		

		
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
