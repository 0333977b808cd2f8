/*
 * Captures the generic type ArrayList<Photos> for Gson parsing, while holding a reference to an
 * OtherProfileActivity.
 */
package com.app.dashboard;

import com.google.gson.reflect.TypeToken;
import com.sydalor.object.Photos;

import java.util.ArrayList;

class PhotoListTypeToken extends TypeToken<ArrayList<Photos>> {
    final OtherProfileActivity activity;

    PhotoListTypeToken(OtherProfileActivity activity) {
        super();
        this.activity = activity;
    }
}
