package com.mellator.mygame.app;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.n;
import com.a.a.o;

/* Application subclass kept as a singleton so that a single
 * request queue is shared by all activities.
*/
public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();
	private static AppController instance;
	private com.a.a.o requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the only place the instance is set, so getInstance returns null until the
		// application's onCreate has run.
		instance = this;
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	public o getRequestQueue() {
		// Created lazily on first use, with the application context rather than an activity
		// context.
		if (requestQueue == null) {
			requestQueue = com.a.a.a.o.a(getApplicationContext());

		}

		return requestQueue;
	}



	public <T> void addToRequestQueue(n<T> req, String tag) {
		// A null or empty tag falls back to TAG.
		req.a(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().a(req);
	}

}
