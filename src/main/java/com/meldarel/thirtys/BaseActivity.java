/*
 * Base for activities: on creation it copies the application-wide request queue and image loader
 * into fields, so subclasses must call super.onCreate before using them.
 */
package com.meldarel.thirtys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.meldarel.thirtys.utils.AsyImageLoader;

public class BaseActivity extends FragmentActivity {
	protected RequestQueue request;
	public AsyImageLoader mImageLoader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = BaseApplication.requestQueue;
		mImageLoader = BaseApplication.mImageLoader;
	}
}
