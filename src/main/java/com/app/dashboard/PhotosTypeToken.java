/*
 * Captures ArrayList<Photos> as a runtime type so Gson can deserialize JSON photo arrays.
 */
package com.app.dashboard;

import com.google.gson.reflect.TypeToken;
import com.sydalor.object.Photos;

import java.util.ArrayList;

@SuppressWarnings("serial")
class PhotosTypeToken extends
		TypeToken<ArrayList<Photos>> {

}
