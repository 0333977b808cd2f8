/*
 * Lets the user write a poll question with up to eight answers and sends it to the server. A tap
 * on the add button first runs isValid, and only then createPoll, which copies every field into a
 * CreatePollModel, turns it into JSON and puts that JSON in the URL of a GET request. A good reply
 * sets a shared flag, returns RESULT_OK and closes the screen. All requests go through one lazily
 * built Volley queue, which onDestroy stops and drops.
 */
package com.app.dashboard

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.model.CreatePollModel
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.ixdania.BaseActivity
import com.ixdania.R
import com.sydalor.`object`.CreatePollResponse

import org.json.JSONException

class CreatePollActivity : BaseActivity() {
    private var requestQueue: RequestQueue? = null

    override fun onDestroy() {
        // Stopping the queue before the activity is torn down halts its dispatchers, so later
        // replies do not reach listeners that touch a finished activity.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_poll)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.imgback).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvAddPoll).setOnClickListener { if (isValid()) createPoll() }
    }

    /**
     * Only the question and the first two answers are required. The check uses isEmpty, not
     * isBlank, so a field holding only spaces passes.
     */
    private fun isValid(): Boolean {
        val etQuestion = findViewById<EditText>(R.id.etQuestion)
        if (etQuestion.text.toString().isEmpty()) {
            Toast.makeText(this, "Please enter Question!", Toast.LENGTH_SHORT).show()
            return false
        }

        val etAnswer1 = findViewById<EditText>(R.id.etAnswer1)
        if (etAnswer1.text.toString().isEmpty()) {
            Toast.makeText(this, "Please enter Answer 1!", Toast.LENGTH_SHORT).show()
            return false
        }

        val etAnswer2 = findViewById<EditText>(R.id.etAnswer2)
        if (etAnswer2.text.toString().isEmpty()) {
            Toast.makeText(this, "Please enter Answer 2!", Toast.LENGTH_SHORT).show()
            return false
        }


        return true
    }

    private fun createPoll() {
        pd.run()
        val gson = GsonBuilder().disableHtmlEscaping().create()
        val model = CreatePollModel()
        val etQuestion = findViewById<EditText>(R.id.etQuestion)
        model.qquestion = etQuestion.text.toString()

        val etAnswer1 = findViewById<EditText>(R.id.etAnswer1)
        model.qanswer1 = etAnswer1.text.toString()

        val etAnswer2 = findViewById<EditText>(R.id.etAnswer2)
        model.qanswer2 = etAnswer2.text.toString()

        val etAnswer3 = findViewById<EditText>(R.id.etAnswer3)
        // Answers 3 to 8 are not checked, so an unused field is sent as an empty string.
        model.qanswer3 = etAnswer3.text.toString()

        val etAnswer4 = findViewById<EditText>(R.id.etAnswer4)
        model.qanswer4 = etAnswer4.text.toString()

        val etAnswer5 = findViewById<EditText>(R.id.etAnswer5)
        model.qanswer5 = etAnswer5.text.toString()

        val etAnswer6 = findViewById<EditText>(R.id.etAnswer6)
        model.qanswer6 = etAnswer6.text.toString()

        val etAnswer7 = findViewById<EditText>(R.id.etAnswer7)
        model.qanswer7 = etAnswer7.text.toString()

        val etAnswer8 = findViewById<EditText>(R.id.etAnswer8)
        model.qanswer8 = etAnswer8.text.toString()

        // The saved user id falls back to an empty string when none is stored. The model's JSON
        // text is handed to createPollURL together with it.
        val url = URLs.createPollURL(Utils.getPref(getActivity(), PreferenceField.userId, ""), gson.toJson(model))


        val request = StringRequest(Request.Method.GET, url, Response.Listener { response ->
            try {
                // JSONException and JsonSyntaxException are caught; other failures are not handled here.
                val getQouteResponse = Gson().fromJson(response, CreatePollResponse::class.java)
                pd.ClosePD()
                if (getQouteResponse != null) {
                    // Both the error code 0 and success 1 must hold. Any other reply only ends the
                    // ClosePD call above, and the screen stays open with no message.
                    if (getQouteResponse.getQuiz.error.code == 0 && getQouteResponse.getQuiz.success == 1) {
                        Toast.makeText(this, "Created Successfully!", Toast.LENGTH_LONG).show()
                        // The caller can learn of the new poll either through this shared flag or
                        // through the RESULT_OK result.
                        Utils.isPollAdded = true
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                pd.ClosePD()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                pd.ClosePD()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show()
            pd.ClosePD()
        })
        // Add the request to the RequestQueue.
        val queue = requestQueue ?: Volley.newRequestQueue(getActivity()).also { requestQueue = it }
        queue.add(request)
    }
}
