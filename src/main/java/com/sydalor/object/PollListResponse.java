/*
 * Gson target for a poll-list reply. Key d maps to GetAppFilters, which carries the quizlist array
 * as Quiz entries and an err object; sortQuiz can order those entries.
 */
package com.sydalor.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;

public class PollListResponse {

    /**
     * Orders quizzes by pq_voted, ascending. With lhs 3 and rhs 5, compare returns -2, so the quiz
     * with 3 comes first; it is meant for Collections.sort or List.sort on quizList.
     */
    public static Comparator<GetAppFilters.Quiz> sortQuiz = new Comparator<GetAppFilters.Quiz>() {
        @Override
        public int compare(GetAppFilters.Quiz lhs, GetAppFilters.Quiz rhs) {
            return (lhs.pq_voted - rhs.pq_voted);
        }
    };
    @SerializedName("d")
    public GetAppFilters getQuiz;

    public class GetAppFilters {
        @SerializedName("__type")
        public String __type;

        @SerializedName("quizlist")
        public ArrayList<Quiz> quizList = new ArrayList<>();
        @SerializedName("err")
        public ErrorClass error;

        public class ErrorClass {
            public int code;
            public String desc;

            @SerializedName("__type")
            public String __type;
        }

        public class Quiz {

            public int pq_id;
            public String pq_question;
            public String pq_date;
            public int pq_voted;
            public int pq_answers;
            public String __type;
            public String pro_pic_url;

        }
    }
}
