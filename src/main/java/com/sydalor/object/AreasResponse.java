/*
 * Maps an areas reply whose "d" object holds the "areas" array. Each Areas entry carries numeric
 * ids and a timezone, while its code, name and abbreviation stay strings.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AreasResponse {
	@SerializedName("d")
	public AreasClass areasclass;

	public class AreasClass
	{
		public AreasClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("areas")
		public ArrayList<Areas> areaslist = new ArrayList<Areas>();
		
		public class Areas
		{
			public Areas()
			{
				
			}
			
			 public long id;
			 public long state_id;
			 public String co_id;
			 public long timezone;
			 public String name;
			 public String abv;
			 /**
			  * Latitude and longitude arrive as strings, so numeric use needs parsing first.
			  */
			 public String lat;
			 public String lng;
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
