/*
 * Exercises the polls tab end to end under Robolectric, pairing taps in the app with direct API
 * reads. dashboardOf() launches from the splash screen with a saved login; Serve.page() then
 * returns tab page 4 for polls and page 1 for alerts. polls() decodes a poll-list response with
 * Gson and has() looks a question up in it, so each UI step can be checked against what the server
 * stored. Each test starts the server and gets session ids with Serve.login before opening any
 * screen.
 */
package com.app.fragments;

import static com.ixdania.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.app.dashboard.CreatePollActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.PollDetailsActivity;
import com.app.utils.URLs;
import com.google.gson.Gson;
import com.ixdania.R;
import com.ixdania.SplashActivity;
import com.sydalor.object.GetQuizResponse;
import com.sydalor.object.PollListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F1: the polls tab (polls to vote on, my polls), creating a poll, voting and results, report, delete, poll alerts. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    /**
     * The password is the login plus 123, as in the fixtures. The dashboard is returned after a
     * settle, before callers tap its tabs.
     */
    private static DashBoardActivity dashboardOf(String login) {
        savedLogin(login, login + "123");
        start(SplashActivity.class);
        DashBoardActivity dash = next(DashBoardActivity.class);
        settle(1500);
        return dash;
    }

    /**
     * Returns the getQuiz part of the answer. Serve.get throws on a failed request, so a failure
     * ends the test instead of yielding an empty list.
     */
    private static PollListResponse.GetAppFilters polls(String url) throws Exception {
        return new Gson().fromJson(Serve.get(url), PollListResponse.class).getQuiz;
    }

    /**
     * Exact match on pq_question. quizList must not be null, so the server has to send an empty
     * array when there are no polls.
     */
    private static boolean has(PollListResponse.GetAppFilters list, String question) {
        for (PollListResponse.GetAppFilters.Quiz q : list.quizList) if (q.pq_question.equals(question)) return true;
        return false;
    }

    /**
     * A first attempt with only one answer is refused by a toast and stores nothing; with two
     * answers the poll is created. bruno then finds it among the polls to vote on, votes for the
     * second answer, sees the counts, and reports the poll, which removes it from his list.
     */
    @Test
    public void pollCreatedByOneIsVotedByAnotherWhoSeesResultsAndReports() throws Exception {
        server();
        String alice = Serve.login("alice"), bruno = Serve.login("bruno");
        DashBoardActivity dash = dashboardOf("alice");
        tap(dash.findViewById(R.id.lay_tab_polls));
        View polls = Serve.page(dash, 4);
        tap(polls.findViewById(R.id.ivCreatePoll));
        CreatePollActivity create = next(CreatePollActivity.class);
        ((EditText) create.findViewById(R.id.etQuestion)).setText("Pizza or pasta?");
        ((EditText) create.findViewById(R.id.etAnswer1)).setText("Pizza");
        tap(create.findViewById(R.id.tvAddPoll));
        assertEquals("Please enter Answer 2!", ShadowToast.getTextOfLatestToast());
        // Checked on the server, not on screen, to show that the refused form sent nothing.
        assertFalse(has(polls(URLs.getPollListURL(alice)), "Pizza or pasta?"));
        ((EditText) create.findViewById(R.id.etAnswer2)).setText("Pasta");
        tap(create.findViewById(R.id.tvAddPoll));
        // Waits for CreatePollActivity to finish before reading the toast and the server.
        waitUntil("the poll is created", create::isFinishing);
        assertEquals("Created Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(has(polls(URLs.getPollListURL(alice)), "Pizza or pasta?"));

        // Bruno finds it among the polls to vote on, votes, and sees the results.
        dash = dashboardOf("bruno");
        tap(dash.findViewById(R.id.lay_tab_polls));
        // The list may fill after its request, hence the wait for the row.
        ListView toVote = Serve.page(dash, 4).findViewById(R.id.lvPollsToVote);
        waitUntil("alice's poll is offered", () -> Serve.row(toVote, "Pizza or pasta?") != null);
        tap(Serve.row(toVote, "Pizza or pasta?").findViewById(R.id.llPoll));
        PollDetailsActivity details = next(PollDetailsActivity.class);
        waitUntil("the poll shows", () -> texts(details).contains("Pizza or pasta?"));
        assertTrue(texts(details).containsAll(java.util.Arrays.asList("Pizza", "Pasta", "Report")));
        ((RadioButton) details.findViewById(R.id.rb2)).setChecked(true);
        tap(details.findViewById(R.id.tvVote));
        waitUntil("the results show", () -> details.findViewById(R.id.llProgress).isShown());
        assertTrue(texts(details).toString(), texts(details).containsAll(java.util.Arrays.asList("Pizza (0 votes)", "Pasta (1 votes)", "1 Answers")));
        // Takes the first poll in alice's list to be the new one.
        String id = "" + polls(URLs.getPollListURL(alice)).quizList.get(0).pq_id;
        GetQuizResponse.GetAppFilters result = new Gson().fromJson(Serve.get(URLs.getQuizResult(alice, id)), GetQuizResponse.class).getQuiz;
        // pq_v2 must be 1, matching the single vote cast for the second answer.
        assertEquals(1, result.pq_v2);

        tap(details.findViewById(R.id.tvReportPoll));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.txtaction));
        // confirm is captured before the tap, so the wait ends once a different dialog is the
        // latest one.
        waitUntil("the report is confirmed", () -> ShadowDialog.getLatestDialog() != confirm);
        assertFalse("a reported poll is no longer offered", has(polls(URLs.getToQuizList(bruno, "")), "Pizza or pasta?"));
    }

    /**
     * alice's seeded poll gets one vote from bruno, and an SMS invite gives her privilege. Her
     * poll list must then show 1 Answers, the quizzes alert filter must list the poll, and opening
     * it must show its results and a delete that empties her list.
     */
    @Test
    public void pollAlertOpensThePollWhoseAuthorDeletesIt() throws Exception {
        server();
        String alice = Serve.login("alice"), bruno = Serve.login("bruno");
        // Relies on alice having exactly one seeded poll, which the final isEmpty check also
        // needs.
        String coffee = "" + polls(URLs.getPollListURL(alice)).quizList.get(0).pq_id;
        // Vote 2 is the second answer, which the details screen later shows as Tea (1 votes).
        Serve.get(URLs.giveQuizVotes(bruno, coffee, "2"));
        // Alerts open for members with privilege: an SMS invite gives alice privileged days.
        Serve.get("http://api-host.example/api/addPhoneInvite.asp?userId=" + alice + "&phone=5551234567");
        DashBoardActivity dash = dashboardOf("alice");

        tap(dash.findViewById(R.id.lay_tab_polls));
        View polls = Serve.page(dash, 4);
        tap(polls.findViewById(R.id.llTabMy));
        ListView mine = polls.findViewById(R.id.lvPollAll);
        waitUntil("my poll is listed", () -> Serve.row(mine, "Coffee or tea?") != null);
        assertNotNull(Serve.withText(Serve.row(mine, "Coffee or tea?"), "1 Answers"));

        tap(dash.findViewById(R.id.lay_tab_alert_on));
        View alerts = Serve.page(dash, 1);
        tap(alerts.findViewById(R.id.tvAlertFilter));
        ((RadioButton) alerts.findViewById(R.id.rbQuizzes)).setChecked(true);
        tap(alerts.findViewById(R.id.tvAlertFilterApply));
        ListView list = alerts.findViewById(R.id.lstVisits);
        waitUntil("the poll alert shows", () -> Serve.row(list, "Coffee or tea?") != null);
        // Turns the row's child index into an adapter position by adding the first visible
        // position. performItemClick then hands the list's item listener the row view, its
        // position and its id.
        int at = list.indexOfChild(Serve.row(list, "Coffee or tea?")) + list.getFirstVisiblePosition();
        list.performItemClick(Serve.row(list, "Coffee or tea?"), at, list.getItemIdAtPosition(at));
        PollDetailsActivity details = next(PollDetailsActivity.class);
        waitUntil("the results show", () -> details.findViewById(R.id.llProgress).isShown());
        assertTrue(texts(details).toString(), texts(details).containsAll(java.util.Arrays.asList("Coffee or tea?", "Tea (1 votes)", "Delete")));

        tap(details.findViewById(R.id.tvDeletePoll));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtaction));
        waitUntil("the poll is deleted", details::isFinishing);
        assertTrue(polls(URLs.getPollListURL(alice)).quizList.isEmpty());
    }
}
