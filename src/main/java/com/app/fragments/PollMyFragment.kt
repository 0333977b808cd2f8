/*
 * Shows the signed-in user's own polls in a list and lets them open one or create a new one.
 * onViewCreated runs init, which builds the Volley queue, hides the empty-state texts, attaches
 * the adapter and points the add button at CreatePollActivity. Every onResume then fetches the
 * list again. A response with error code 0 and at least one poll fills the adapter; anything else
 * clears it and shows the empty-state text and add button. The fragment is also the adapter's
 * click listener, so row taps arrive in onClick and open PollDetailsActivity. onDestroyView stops
 * the queue created in init.
 */
package com.app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.adapter.PollAllAdapter
import com.app.dashboard.CreatePollActivity
import com.app.dashboard.PollDetailsActivity
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.google.gson.Gson
import com.ixdania.R
import com.sydalor.`object`.PollListResponse
import java.util.HashMap
import org.json.JSONException

/**
 * Implements View.OnClickListener so it can be passed to PollAllAdapter as the handler for taps on
 * poll rows.
 */
class PollMyFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_polls_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

    }

    /**
     * Created anew in init each time the view is built and stopped in onDestroyView. getQuizList
     * needs it set, which holds because onResume runs after onViewCreated.
     */
    lateinit var requestQueue: RequestQueue
    private lateinit var pollAllAdapter: PollAllAdapter

    private fun init() {

        requestQueue = Volley.newRequestQueue(activity)

        requireView().findViewById<TextView>(R.id.tvNoPolls).visibility =
            View.GONE

        requireView().findViewById<TextView>(R.id.tvNoPollText).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.tvNoPollText).text =
            "You have not added a poll yet"

        // The fragment itself is passed as the click listener, so row taps end up in onClick
        // below.
        pollAllAdapter =
            PollAllAdapter(
                activity as Activity,
                this
            )
        requireView().findViewById<ListView>(R.id.lvPollAll).adapter = pollAllAdapter

        requireView().findViewById<TextView>(R.id.tvAddPoll).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {

                startActivity(Intent(activity, CreatePollActivity::class.java))

            }
        })
    }

    override fun onDestroyView() {
        requestQueue.stop()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so a poll added in CreatePollActivity appears when the user
        // comes back.
        getQuizList()
    }

    /** Implementation of onclick */
    override fun onClick(p0: View?) {

        // The clicked view must carry a Quiz as its tag, otherwise the cast throws.
        val quiz = p0?.tag as PollListResponse.GetAppFilters.Quiz

        val intent = Intent(activity, PollDetailsActivity::class.java)
        // The id is sent as a string extra, so PollDetailsActivity reads it back as a string.
        intent.putExtra(PollDetailsActivity.ARG_QUIZ_ID, quiz.pq_id.toString())
        startActivity(intent)

    }

    private fun getQuizList() {
        try {
            // Empty-state views are hidden before the request and shown again only if the reply
            // turns out empty.
            requireView().findViewById<TextView>(R.id.tvNoPollText).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.GONE

            val params = HashMap<String, String>()
            params["pro_id"] = Utils.getPref(activity, PreferenceField.userId, "")
            // The user id comes from preferences and falls back to an empty string when none is
            // stored.
            val url = URLs.getPollListURL(Utils.getPref(activity, PreferenceField.userId, ""))

            // The first argument 0 is Volley's GET method.
            val jsonRequest =
                StringRequest(
                    0,
                    url,
                    Response.Listener { response ->
                        
                        try {
                           

                            val pollListResponse =
                                Gson().fromJson(response, PollListResponse::class.java)
                           

                            // A null parse result, a nonzero error code or an empty quiz list all
                            // lead to the empty-state branch.
                            if (pollListResponse != null && pollListResponse.getQuiz.error.code == 0
                                && pollListResponse.getQuiz.quizList.size != 0
                            ) {

                                pollAllAdapter.addAll(pollListResponse.getQuiz.quizList)

                            } else {
                                pollAllAdapter.clearAll()
                                // Uses view? rather than requireView, because the reply can arrive
                                // after the view is destroyed; those updates are then skipped
                                // instead of throwing.
                                view?.findViewById<TextView>(R.id.tvNoPollText)?.visibility =
                                    View.VISIBLE

                                view?.findViewById<TextView>(R.id.tvAddPoll)?.visibility =
                                    View.VISIBLE
                            }
                        } catch (e: JSONException) {
                            // Parse failures are only logged, so the list keeps whatever it showed
                            // before.
                            e.printStackTrace()
                        } catch (e: RuntimeException) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { error ->
                        Toast.makeText(activity, error.message, Toast.LENGTH_SHORT)
                            .show()

                    }
                )

            requestQueue.add(jsonRequest)
        } catch (e: Exception) {
        }
    }

}
