/*
 * Maps a country list reply. "d" wraps a type tag, an optional err and the "countries" array, each
 * entry with a numeric id, a code string and a name.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryResponse {
	@SerializedName("d")
	public CountriesClass countyrclass;
	
	public class CountriesClass
	{
		public CountriesClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		
		@SerializedName("countries")
		public ArrayList<Countries> countrieslist = new ArrayList<Countries>();
		
		
		public class Countries
		{
			public Countries()
			{
				
			}
			
			public long id;
			public String code;
			public String name;
			/**
			 * The id as text, as the home search sends it back.
			 */
			public String countryId;
			/**
			 * This field has no annotation, so Gson matches it by the field name, which equals the
			 * JSON key.
			 */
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
