/*
 * Shows one poll using a Volley queue that lives as long as the activity. onCreate reads the id,
 * binds eight fixed answer slots, each a radio button, a result row, a label and a bar, and
 * fetches the poll when online. getQuiz fills the radio buttons; the author goes straight to
 * getQuizAnswer, while others vote through VoteClick, which then calls getQuizAnswer to switch to
 * the results panel. Report and delete each go through a confirmation dialog to their request; a
 * reported poll or a confirmed deletion closes the screen. All requests are GETs that carry the
 * stored user id.
 */
package com.app.dashboard;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.sydalor.object.CreatePollResponse;
import com.sydalor.object.GetQuizResponse;

/**
 * One poll, opened with its id in ARG_QUIZ_ID: the question and its answers to vote on, then the
 * votes of each answer. The author can delete the poll, any other member can report it.
 */
public class PollDetailsActivity extends BaseActivity {

    public static final String ARG_QUIZ_ID = "ARG_QUIZ_ID";

    private String TAG = PollDetailsActivity.class.getSimpleName();
    /**
     * Stays empty when the extra is missing, and the requests are then sent with an empty poll id.
     */
    private String quizId = "";
    /**
     * A single queue carries every request; onDestroy stops it so queued requests are no longer
     * dispatched once the screen is gone.
     */
    private RequestQueue queue;

    private ImageView imgback;
    private TextView txterror, tvQuizQuestion, tvVote, tvTotalVotes, tvReportPoll, tvDeletePoll;
    private LinearLayout llRadio, llProgress;
    private RadioGroup rgAnswers;
    /**
     * Slots 0 to 7 stand for poll answers 1 to 8 in all four arrays.
     */
    private RadioButton[] rb = new RadioButton[8];
    private LinearLayout[] llAnswer = new LinearLayout[8];
    private TextView[] tvAnswer = new TextView[8];
    private ProgressBar[] pbAnswer = new ProgressBar[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_details);
        queue = Volley.newRequestQueue(this);
        Utils.googleTrack("Poll Details View", getApplication());
        if (getIntent().hasExtra(ARG_QUIZ_ID)) {
            quizId = getIntent().getStringExtra(ARG_QUIZ_ID);
        }
        // The views are bound before getQuiz, because its response handler writes to them.
        initview();
        if (IsInternetConnected()) {
            getQuiz();
        }
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    private void initview() {
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(view -> finish());
        txterror = (TextView) findViewById(R.id.txterror);
        tvQuizQuestion = (TextView) findViewById(R.id.tvQuizQuestion);
        llRadio = (LinearLayout) findViewById(R.id.llRadio);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        rgAnswers = (RadioGroup) findViewById(R.id.rgAnswers);
        tvVote = (TextView) findViewById(R.id.tvVote);
        tvVote.setOnClickListener(VoteClick);
        tvTotalVotes = (TextView) findViewById(R.id.tvTotalVotes);
        tvReportPoll = (TextView) findViewById(R.id.tvReportPoll);
        tvReportPoll.setOnClickListener(view -> showReportQuizAlertDialog());
        tvDeletePoll = (TextView) findViewById(R.id.tvDeletePoll);
        tvDeletePoll.setOnClickListener(view -> showDeleteQuizAlertDialog());

        int[] rbIds = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb8};
        int[] llIds = {R.id.llAnswer1, R.id.llAnswer2, R.id.llAnswer3, R.id.llAnswer4, R.id.llAnswer5, R.id.llAnswer6, R.id.llAnswer7, R.id.llAnswer8};
        int[] tvIds = {R.id.tvAnswer1, R.id.tvAnswer2, R.id.tvAnswer3, R.id.tvAnswer4, R.id.tvAnswer5, R.id.tvAnswer6, R.id.tvAnswer7, R.id.tvAnswer8};
        int[] pbIds = {R.id.pbAnswer1, R.id.pbAnswer2, R.id.pbAnswer3, R.id.pbAnswer4, R.id.pbAnswer5, R.id.pbAnswer6, R.id.pbAnswer7, R.id.pbAnswer8};
        // The four id arrays must list their views in the same order, so slot i of each refers to
        // answer i + 1.
        for (int i = 0; i < 8; i++) {
            rb[i] = (RadioButton) findViewById(rbIds[i]);
            llAnswer[i] = (LinearLayout) findViewById(llIds[i]);
            tvAnswer[i] = (TextView) findViewById(tvIds[i]);
            pbAnswer[i] = (ProgressBar) findViewById(pbIds[i]);
        }
        // Both stay hidden until getQuiz learns whether the user wrote the poll.
        tvReportPoll.setVisibility(View.GONE);
        tvDeletePoll.setVisibility(View.GONE);
    }

    /**
     * Index i holds answer i + 1, matching the slots and the number VoteClick sends.
     */
    private static String[] answers(GetQuizResponse.GetAppFilters quiz) {
        return new String[]{quiz.pq_a1, quiz.pq_a2, quiz.pq_a3, quiz.pq_a4, quiz.pq_a5, quiz.pq_a6, quiz.pq_a7, quiz.pq_a8};
    }

    private static int[] votes(GetQuizResponse.GetAppFilters quiz) {
        // Parallel to answers: index i is the vote count of answer i + 1.
        return new int[]{quiz.pq_v1, quiz.pq_v2, quiz.pq_v3, quiz.pq_v4, quiz.pq_v5, quiz.pq_v6, quiz.pq_v7, quiz.pq_v8};
    }

    /**
     * Shows the question and one radio button per answer that has text. The author sees the
     * results at once; the others vote first.
     */
    private void getQuiz() {
        String url = URLs.getQuiz(Utils.getPref(getActivity(), PreferenceField.userId, ""), quizId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            GetQuizResponse quizResponse = new Gson().fromJson(response, GetQuizResponse.class);
            if (quizResponse != null && quizResponse.getQuiz.error.code == 0) {
                txterror.setVisibility(View.GONE);
                tvQuizQuestion.setText(Html.fromHtml(quizResponse.getQuiz.pq_question));
                String[] answers = answers(quizResponse.getQuiz);
                for (int i = 0; i < 8; i++) {
                    // An answer with empty text hides its button; answers "Yes" and "No" followed
                    // by six empty strings show two buttons. The code calls length() on each
                    // answer, so it expects non-null strings.
                    if (answers[i].length() != 0) {
                        rb[i].setVisibility(View.VISIBLE);
                        rb[i].setText(Html.fromHtml(answers[i]));
                    } else {
                        rb[i].setVisibility(View.GONE);
                    }
                }
                // The author skips voting and sees the results at once, with the delete option.
                if (Utils.IsMyProfile(getActivity(), quizResponse.getQuiz.pq_pro_id)) {
                    tvDeletePoll.setVisibility(View.VISIBLE);
                    getQuizAnswer();
                } else {
                    tvReportPoll.setVisibility(View.VISIBLE);
                    llRadio.setVisibility(View.VISIBLE);
                    llProgress.setVisibility(View.GONE);
                }
            } else {
                // An error code shows the error text and hides both panels.
                txterror.setVisibility(View.VISIBLE);
                llRadio.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
            }
        }, e -> Log.d(TAG, "getQuiz " + e.toString()));
        queue.add(stringRequest);
    }

    /**
     * Sends the checked answer (1 to 8), then shows the results.
     */
    View.OnClickListener VoteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int choice = 0;
            for (int i = 0; i < 8; i++) {
                // If nothing is checked, getCheckedRadioButtonId returns -1 and matches no slot,
                // so choice stays 0; checking the third button gives choice 3.
                if (rb[i].getId() == rgAnswers.getCheckedRadioButtonId()) {
                    choice = i + 1;
                }
            }
            // With nothing checked, no vote is sent.
            if (choice == 0) {
                return;
            }
            String url = URLs.giveQuizVotes(Utils.getPref(getActivity(), PreferenceField.userId, ""), quizId, "" + choice);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    response -> getQuizAnswer(),
                    e -> Log.d(TAG, "giveQuizVotes " + e.toString()));
            queue.add(stringRequest);
        }
    };

    /**
     * Each answer with text shows its votes on a bar whose maximum is the number of votes in all.
     */
    private void getQuizAnswer() {
        String url = URLs.getQuizResult(Utils.getPref(getActivity(), PreferenceField.userId, ""), quizId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            GetQuizResponse quizResponse = new Gson().fromJson(response, GetQuizResponse.class);
            if (quizResponse != null && quizResponse.getQuiz.error.code == 0) {
                String[] answers = answers(quizResponse.getQuiz);
                int[] votes = votes(quizResponse.getQuiz);
                for (int i = 0; i < 8; i++) {
                    // The bar's maximum is the poll's total of answers. With 10 in all, an answer
                    // with 3 votes fills its bar to 3 of 10.
                    pbAnswer[i].setMax(quizResponse.getQuiz.answers);
                    // Every row is hidden first, and only answers with text are shown again, so
                    // slots for empty answers stay hidden.
                    llAnswer[i].setVisibility(View.GONE);
                    if (answers[i].length() != 0) {
                        llAnswer[i].setVisibility(View.VISIBLE);
                        // fromHtml returns a Spanned that is turned into plain text by the
                        // concatenation, giving for example "Yes (4 votes)".
                        tvAnswer[i].setText(Html.fromHtml(answers[i]) + " (" + votes[i] + " votes)");
                        pbAnswer[i].setProgress(votes[i]);
                    }
                }
                // A total of 10 shows "10 Answers".
                tvTotalVotes.setText(quizResponse.getQuiz.answers + " Answers");
                // Switches from the voting panel to the results panel; on an error code neither
                // panel changes.
                llRadio.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);
            }
        }, e -> Log.d(TAG, "getQuizResult " + e.toString()));
        queue.add(stringRequest);
    }

    private void showReportQuizAlertDialog() {
        Dialog dialog = new Dialog(getActivity());
        // A window with no title, full size and a transparent background, so only the inflated
        // layout is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.report_poll));
        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.confirm_report_poll));
        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(view -> dialog.dismiss());
        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.report));
        // The dialog closes before the report is sent, so it cannot be tapped twice.
        txtaction.setOnClickListener(view -> {
            dialog.dismiss();
            reportAddQuiz();
        });

        dialog.setContentView(v);
        dialog.show();
    }

    private void reportAddQuiz() {
        String url = URLs.addQuizReport(Utils.getPref(getActivity(), PreferenceField.userId, ""), quizId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> showReportSuccessDialog(),
                e -> Log.d(TAG, "addQuizReport " + e.toString()));
        queue.add(stringRequest);
    }

    /**
     * OK closes the screen, as the reported poll is done with.
     */
    private void showReportSuccessDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.reported));
        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.report_success));
        TextView txtok = v.findViewById(R.id.txtok);
        txtok.setText(getResources().getString(R.string.ok));
        // Dismisses the dialog and then finishes the activity.
        txtok.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });

        dialog.setContentView(v);
        dialog.show();
    }

    private void showDeleteQuizAlertDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Reuses the report confirmation layout with the delete texts.
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

        TextView txttitle = v.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.delete_poll));
        TextView txtmsg = v.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.confirm_delete_poll));
        TextView txtcancel = v.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(view -> dialog.dismiss());
        TextView txtaction = v.findViewById(R.id.txtaction);
        txtaction.setText(getResources().getString(R.string.delete));
        txtaction.setOnClickListener(view -> {
            dialog.dismiss();
            deletePoll();
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * A deleted poll closes the screen; the polls list reloads when it shows again.
     */
    private void deletePoll() {
        // Both the response and the error path close this progress dialog.
        ShowProgressDialog();
        String url = URLs.deleteQuiz(Utils.getPref(getActivity(), PreferenceField.userId, ""), quizId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            CloseProgressDialog();
            CreatePollResponse pollResponse = new Gson().fromJson(response, CreatePollResponse.class);
            if (pollResponse != null) {
                // Both error code 0 and success 1 are needed to close the screen; otherwise it
                // stays open with no message.
                if (pollResponse.getQuiz.error.code == 0 && pollResponse.getQuiz.success == 1) {
                    finish();
                }
            }
        }, e -> {
            // On a network error the progress dialog closes, the error is only logged and the poll
            // stays on screen.
            CloseProgressDialog();
            Log.d(TAG, "deleteQuiz " + e.toString());
        });
        queue.add(stringRequest);
    }
}
