package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the region list: "d" holds an optional err object and the "regions" array, each entry
 * with a region name and id.
 */
public class RegionResponse {
	@SerializedName("d")
	public CityClass cityclass;

	public class CityClass
	{
		public String __type;

		@SerializedName("err")
		public ErrorClass error;

		@SerializedName("regions")
		public ArrayList<Region> regionObect = new ArrayList<Region>();

		public class Region
		{
			public String __type;
			public String region;
			public long region_id;
		}

		public class ErrorClass
		{
			public String __type;

			public int code;
			public String desc;
		}
	}
}
