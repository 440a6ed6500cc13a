/*
 * Shows a raw resource file as HTML in a WebView for settings-style screens. Subclasses supply the
 * layout, the raw resource id and any WebView setup. onCreate inflates the layout, lets the
 * subclass stage the WebView, then starts a background task that reads the resource into a string.
 * That string comes back through processResult, which loads it into the WebView.
 */
package com.belralix.uscan.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for activities that use the settings layout
 */
public abstract class WebViewSettingsActivity extends UScanActivityBase 
	implements AsyncTaskHandler<String> {

	private WebView mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stops here if the base class has already begun finishing, so no layout is set up and no
		// task is started.
		if (isFinishing())
			return;
		
		setContentView(getLayoutResourceId());
		
		mContent = (WebView) this.findViewById(R.id.html_merge_settings_content);
		
		// Runs before the task starts, so subclass settings are in place before content can
		// arrive.
		this.stageWebView(mContent); // Perform setup specific to this webView
		
		LoadRawResourceFileTask task = new LoadRawResourceFileTask(this);
    	task.addHandler(this);
    	task.execute(getRawResourceId());
	}

	protected abstract void stageWebView(WebView mContent2);

	protected abstract int getLayoutResourceId();

	protected abstract int getRawResourceId();

	@Override
	public void processResult(AsyncTaskProvider<String> sender, String data) {
		mContent.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * Background task to load large resource 
	 */
	private static class LoadRawResourceFileTask extends GenericAsyncTask<Integer, Void, String> {

		private Context mCtx;

		public LoadRawResourceFileTask(Context ctx) {
			this.mCtx = ctx;
		}

		@Override
		protected String doInBackground(Integer... params) {
			int resource = params[0];
			// read in the resource
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    try {
		    	InputStream is = mCtx.getResources().openRawResource(resource);
				// Reads one byte at a time until read returns -1 at end of stream. On IOException,
				// the bytes read so far are still returned, so the page may be empty or partial.
				int j = is.read();
				while (j != -1) {
				  baos.write(j);
				  j = is.read();
				}
				is.close();
			} catch (IOException e) {
				Log.e("UScan", "Error opening raw file", e);
			}
		    
			return baos.toString();
		}
		
	}
	
}
