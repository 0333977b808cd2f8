/*
 * Maps a reply of five relationship flags under "d" (friend, matched, voted, favorite, pending
 * friendship) plus an optional err. Each flag starts false, and Gson sets it from the JSON key of
 * the same name.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GetActionResponse {
	@SerializedName("d")
	public GetActionClass getActionClass;

	public class GetActionClass
	{
		public GetActionClass()
		{
			
		}
		
		public String __type;
		
		@SerializedName("err")
		public ErrorClass error;
		public boolean isFriend = false;
		public boolean isMatched = false;
		public boolean isVoted = false;
		public boolean isFavorite = false;
		public boolean isPendingFriendship = false;

		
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
