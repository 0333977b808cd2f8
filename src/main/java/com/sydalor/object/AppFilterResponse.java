/*
 * Maps an app-filter reply. Under "d" sit a type tag, an optional err object and the "filter"
 * array of Filter items, each with an int id, text, a type tag and an image string.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppFilterResponse {
	@SerializedName("d")
	public GetAppFilters getappfilter;

	public class GetAppFilters
	{
		public GetAppFilters()
		{
			
		}
		
		@SerializedName("__type")
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("filter")
		public ArrayList<Filter> filterlist = new ArrayList<Filter>();

		public class Filter
		{
			public Filter()
			{
				
			}
			
			public int id;
			public String text;
			public String __type;
			public String image;

		}
		
		public class ErrorClass
		{
			public ErrorClass()
			{
				
			}
			
			@SerializedName("__type")
			public String __type;
			
			public int code;
			public String desc;
		}
	}
}
