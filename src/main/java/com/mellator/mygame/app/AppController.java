/*
 * Stores itself in a static field on creation so that any code can reach one lazily built Volley
 * request queue. getInstance returns null until onCreate has run.
 */
package com.mellator.mygame.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/* Application subclass kept as a singleton so that a single
 * request queue is shared by all activities.
*/
public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	private static AppController instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The queue is built from the application context, not an activity, and only on the
			// first call.
			requestQueue = Volley.newRequestQueue(getApplicationContext());

		}

		return requestQueue;
	}



	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag is replaced with the class name, so every queued request carries a
		// tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

}
