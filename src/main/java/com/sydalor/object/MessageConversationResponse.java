/*
 * Maps a conversation's messages under "d" into the message list and lets each Message derive a
 * day header from its timestamp. Gson fills the raw fields. setTimestamp must then be called with
 * a Context and the current date string so that calcHeader can compute headerId and header. Until
 * that call, headerId stays 0 and header stays null unless the JSON supplied them.
 */
package com.sydalor.object;

import android.content.Context;

import com.app.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;

public class MessageConversationResponse {
	@SerializedName("d")
	public MessageConversation msgconv;
	
	public class MessageConversation
	{
		public MessageConversation()
		{
			
		}
		
		public String __type;
		
		
		public class Message
		{
			public Message()
			{
				
			}
			 public String ma_date;
			 public String mess ;
			 public long id;
			 public String	show;
			 public String	show_del;
			 public String	header ;
			 public long headerId ;
			 public long timestamp ;
			 public String attach;
			 public String attach_name ;
			 public long c_answer ;
			 public String c_answer_date ;
			 public String	read;
			 /**
			  * read_date starts as an empty string, while the other strings start null.
			  */
			 public String read_date = "";
			 public String	abuse;
			 public String c_type;
			 public long challenge ;
			 public String	fr_login ;
			 public String fr_id;
			 public long to_id ;
			 public int sex;
			 public String	pic ;
			 
			 public boolean isActive = false;
			 public boolean isMainTime = false;
			 public boolean isTyping = false;

			 public long getHeaderId() {
					return headerId;
			 }

			 public void setHeaderId(long headerId) {
					this.headerId = headerId;
			 }
				
			 public String getHeader() {
					return header;
			 }

			 public long GetTimestamp() {
					return timestamp;
			 }

			public void setHeader(String header) {
				this.header = header;
			}
			
			/**
			 * The field is assigned before calcHeader runs, because calcHeader reads
			 * this.timestamp. Reversing the order would build the header from the previous value.
			 */
			public void setTimestamp(long timestamp,Context con,String currentDate) {
				this.timestamp = timestamp;
				 calcHeader(con,currentDate);
			}
			

			/**
			 * Sets the header id to the message's day and the header text to its
			 * distance from the given current date.
			 */
			private void calcHeader(Context con,String currentDate) {
				
				// Clearing the hour, AM/PM, minute, second and millisecond fields makes getTimeInMillis
				// recompute the instant from the remaining fields in the default time zone. That
				// result becomes headerId and is also the first value passed to
				// Utils.DateDifference.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(timestamp);
				cal.clear(Calendar.HOUR);
				cal.clear(Calendar.HOUR_OF_DAY);
				cal.clear(Calendar.AM_PM);
				cal.clear(Calendar.MINUTE);
				cal.clear(Calendar.SECOND);
				cal.clear(Calendar.MILLISECOND);
				long longFirstDate = cal.getTimeInMillis();
				setHeaderId(longFirstDate);
				// The current date string goes to Utils.convertCurrentTimezone with the pattern
				// MM/dd/yyyy hh:mm:ss a, which describes a 12-hour time with an AM/PM marker, so
				// the caller's string must follow that layout.
				setHeader(Utils.DateDifference(con,
							cal.getTimeInMillis(),Utils.convertCurrentTimezone(currentDate, "MM/dd/yyyy hh:mm:ss a")));
			}

		}
		
		@SerializedName("message")
		public ArrayList<Message> message = new ArrayList<Message>();
		
		@SerializedName("err")
		public ErrorClass error;
		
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
