/*
 * Maps a reward-check reply. Its "d" object carries an optional err, gold and silver chest usage
 * counts, a skipped-expire-days count and a silver_expired flag, each under its own explicit key.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class CheckRewardResponse {
	@SerializedName("d")
	public GetAppFilters checkReward;

	public class GetAppFilters
	{
		public GetAppFilters()
		{
			
		}
		
		
		@SerializedName("__type")
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;

		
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
		
		/**
		 * These ints read as 0 and the boolean as false when the JSON leaves the key out.
		 */
		@SerializedName("gold_chest_used")
		public int gold_chest_used = 0;
		
		@SerializedName("silver_chest_used")
		public int silver_chest_used = 0;
		
		@SerializedName("skipped_expire_days")
		public int skipped_expire_days = 0;
		
		@SerializedName("silver_expired")
		public boolean silver_expired = false;
	}
	
}
