package com.app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.adapter.PollAllAdapter
import com.app.dashboard.PollDetailsActivity
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.google.gson.Gson
import com.ixdania.R
import com.sydalor.`object`.PollListResponse
import java.util.Collections

/**
 * First page of the polls tab: the other members' polls, those not voted on yet first. A tap
 * opens the poll in PollDetailsActivity.
 */
class PollAllFragment : BaseFragment(), View.OnClickListener {

    private val TAG = PollAllFragment::class.java.simpleName

    lateinit var requestQueue: RequestQueue
    private lateinit var pollAllAdapter: PollAllAdapter

    /** The queue and the adapter exist from onCreate: PollFragment asks for the polls before this page has a view. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestQueue = Volley.newRequestQueue(activity)
        pollAllAdapter = PollAllAdapter(activity as Activity, this)
    }

    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_polls_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ListView>(R.id.lvPollsToVote).adapter = pollAllAdapter
    }

    /** Row tap: the row's tag is its Quiz. */
    override fun onClick(p0: View?) {
        val quiz = p0?.tag as PollListResponse.GetAppFilters.Quiz
        val intent = Intent(activity, PollDetailsActivity::class.java)
        intent.putExtra(PollDetailsActivity.ARG_QUIZ_ID, quiz.pq_id.toString())
        startActivity(intent)
    }

    /**
     * Loads the polls to vote on: getToQuizList with no profile id lists every other member's
     * polls. An error or an empty list shows tvNoPollsToVote.
     */
    fun getQuizToVote() {
        val url = URLs.getToQuizList(Utils.getPref(activity, PreferenceField.userId, ""), "")
        val stringRequest = StringRequest(0, url,
                Response.Listener { response ->
                    try {
                        val pollList = Gson().fromJson(response, PollListResponse::class.java)
                        if (pollList != null && pollList.getQuiz.error.code == 0 && pollList.getQuiz.quizList.size != 0) {
                            Collections.sort(pollList.getQuiz.quizList, PollListResponse.sortQuiz)
                            pollAllAdapter.addAll(pollList.getQuiz.quizList)
                            view?.findViewById<TextView>(R.id.tvNoPollsToVote)?.visibility = View.GONE
                        } else {
                            pollAllAdapter.clearAll()
                            view?.findViewById<TextView>(R.id.tvNoPollsToVote)?.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> Debug.e(TAG, "getQuizToVote " + error.toString()) })
        requestQueue.add(stringRequest)
    }
}
