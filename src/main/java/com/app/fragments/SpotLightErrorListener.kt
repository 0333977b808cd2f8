package com.app.fragments

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Volley [Response.ErrorListener] that ignores errors of the spotlight request
 */

internal object SpotLightErrorListener: Response.ErrorListener {

    /**
     * Errors are dropped on purpose, so a failed spotlight request leaves no trace.
     */
    override fun onErrorResponse(error: VolleyError?) {}
}
