/*
 * Gson target for a poll-votes reply. Key d maps to GetAppFilters, whose quizvotes array fills
 * quizVotes and whose err object fills error.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuizVoteResponse {
    @SerializedName("d")
    public GetAppFilters getQuiz;

    public class GetAppFilters {
        @SerializedName("__type")
        public String __type;

        @SerializedName("quizvotes")
        public ArrayList<QuizVote> quizVotes = new ArrayList<>();

        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;

            @SerializedName("__type")
            public String __type;
        }

        /**
         * pro_id arrives as a string here while pqv_a_id is an int, so comparing pro_id with
         * numeric ids needs a conversion.
         */
        public class QuizVote {
            public String pqv_date;
            public String pro_pic_url;
            public String pro_id;
            public int pqv_a_id;
            public String pro_login;
            public String __type;
        }
    }
}
