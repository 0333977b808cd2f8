/*
 * Maps a poll reply. "d" holds an optional err, a question, eight answer text slots with eight
 * vote count slots, an answer count and a date. It also holds the author's id, login, picture, age
 * and location, each under an explicit key.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

public class GetQuizResponse {
	@SerializedName("d")
	public GetAppFilters getQuiz;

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
		 * The JSON key Nbr_Answers differs from the field name answers. Renaming the field is
		 * harmless, but changing the annotation value breaks the mapping.
		 */
		@SerializedName("Nbr_Answers")
		public int answers = 0;
		
		/**
		 * The texts pq_a1 to pq_a8 and the counts pq_v1 to pq_v8 are separate fields, not arrays,
		 * so code walking them must name each slot. The same digit links a text to its count.
		 */
		@SerializedName("pq_a1")
		public String pq_a1 = "";
		
		@SerializedName("pq_a2")
		public String pq_a2 = "";
		
		@SerializedName("pq_a3")
		public String pq_a3 = "";
		
		@SerializedName("pq_a4")
		public String pq_a4 = "";
		
		@SerializedName("pq_a5")
		public String pq_a5 = "";
		
		@SerializedName("pq_a6")
		public String pq_a6 = "";
		
		@SerializedName("pq_a7")
		public String pq_a7 = "";
		
		@SerializedName("pq_a8")
		public String pq_a8 = "";
		
		@SerializedName("pq_question")
		public String pq_question = "";
		
		@SerializedName("pq_v1")
		public int pq_v1 = 0;
		
		@SerializedName("pq_v2")
		public int pq_v2 = 0;
		
		@SerializedName("pq_v3")
		public int pq_v3 = 0;
		
		@SerializedName("pq_v4")
		public int pq_v4 = 0;
		
		@SerializedName("pq_v5")
		public int pq_v5 = 0;
		
		@SerializedName("pq_v6")
		public int pq_v6 = 0;
		
		@SerializedName("pq_v7")
		public int pq_v7 = 0;
		
		@SerializedName("pq_v8")
		public int pq_v8 = 0;
		
		@SerializedName("pq_date")
		public String pq_date = "";
		
		/**
		 * pro_age, pq_id and pq_pro_id arrive as strings, so numeric use needs parsing. For
		 * constructor-built instances, slots the JSON leaves out keep "" or 0.
		 */
		@SerializedName("pro_pic_url")
		public String pro_pic_url = "";
		
		@SerializedName("pq_pro_id")
		public String pq_pro_id = "";
		
		@SerializedName("pq_id")
		public String pq_id = "";
		
		@SerializedName("pro_login")
		public String pro_login = "";
		
		@SerializedName("pro_age")
		public String pro_age = "";
		
		@SerializedName("pro_country")
		public String pro_country = "";
		
		@SerializedName("pro_city")
		public String pro_city = "";
		
		@SerializedName("pro_state")
		public String pro_state = "";
		
	}
	
}
