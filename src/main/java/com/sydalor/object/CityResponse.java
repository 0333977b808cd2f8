package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the city search: "d" holds an optional err object and the "cities" array, each entry
 * with its city and the province it lies in.
 */
public class CityResponse {
	@SerializedName("d")
	public CityClass cityclass;

	public class CityClass
	{
		public String __type;

		@SerializedName("err")
		public ErrorClass error;

		@SerializedName("cities")
		public ArrayList<CityObect> cityObect = new ArrayList<CityObect>();

		public class CityObect
		{
			public String __type;
			public String city;
			public long city_id;
			public String province;
			public long province_id;
		}

		public class ErrorClass
		{
			public String __type;

			public int code;
			public String desc;
		}
	}
}
