/*
 * Tracks one form-encoded POST at a time, run on an AsyncTask, and delivers a JSON object reply
 * through a callback. sendRequest starts the task. doInBackground may arm a Timer whose task calls
 * abort after the timeout, then posts the form, parses a 200 reply as JSON, and records a failure
 * message if an exception occurs. Next, onPostExecute or onCancelled stops the timer and calls
 * onSuccess or onFailure. The task and the HttpPost are kept in shared fields so that abort can
 * reach the request in flight.
 */
package com.evvinex.playparksdk.internal.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private int _requestTimeOut = 0; // milliseconds - 0 is no timeout
	private Timer _timer;
	private boolean _isHttpSecureMode;
	public final static String LOG_TAG = "HttpRequest";
	/**
	 * The worker sets these two fields, completion or cancellation clears them, and abort reads
	 * them from the timer thread; a second sendRequest overwrites them, so abort then reaches only
	 * the latest request.
	 */
	private HttpRequestAsyncTask _asyncTask;
	private HttpPost _httpPost;

	/**
	 * @param isHttpSecureMode true = use the client with an "https" scheme registry,
	 * false = use a default client
	 */
	public HttpRequest(boolean isHttpSecureMode) {
		_isHttpSecureMode = isHttpSecureMode;
	}

	/**
	 * Builds a client whose registry knows only "https" on port 443, using the library's default
	 * SSL factory; if the setup throws, it falls back to a plain default client.
	 */
	private HttpClient getHttpsClient() {
		HttpClient ret;
		try {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			BasicHttpParams params = new BasicHttpParams();
			SingleClientConnManager mgr = new SingleClientConnManager(params, registry);
			ret = new DefaultHttpClient(mgr, params);
		} catch (Exception e) {
			Log.e(PPSConstants.LOG_TAG, "getHttpsClient.exeption : " , e);
			ret = new DefaultHttpClient();
		}
		return ret;
	}

	/**
	 * Any earlier timer is cancelled first so only one timeout is pending; the new one fires once
	 * after _requestTimeOut milliseconds.
	 */
	private void startRequestTimeoutTask() {
		stopRequestTimeoutTask();
		_timer = new Timer();
		_timer.schedule(new RequestTimeoutTask(), _requestTimeOut);
	}

	private void stopRequestTimeoutTask() {
		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
	}

	public void abort() {
		// Read once: the timer thread calls this while the main thread may clear both fields.
		HttpPost httpPost = _httpPost;
		HttpRequestAsyncTask asyncTask = _asyncTask;
		// Before doInBackground creates the post, nothing happens. After that, aborting the post
		// makes the blocked execute call throw, and cancel(true) routes completion to onCancelled
		// instead of onPostExecute.
		if (httpPost != null) {
			httpPost.abort();
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
		}
	}

	public int getTimeout() {
		return _requestTimeOut;
	}

	public void sendRequest(String url, List<NameValuePair> nameValuePairs,
			HttpRequestCallback cb) {
		_asyncTask = new HttpRequestAsyncTask(url, nameValuePairs, cb);
		_asyncTask.execute();
	}

	/**
	 * @param timeoutinMilliseconds milliseconds after which a running request
	 * is aborted. 0 is for no timeout
	 */
	public void setTimeout(int timeoutinMilliseconds) {
		_requestTimeOut = timeoutinMilliseconds;
	}

	private class HttpRequestAsyncTask extends AsyncTask<Void, Void, JsonObject> {
		String url;
		List<NameValuePair> nameValuePairs;
		HttpRequestCallback callback;
		String errorMessage;

		public HttpRequestAsyncTask(String url, 
				List<NameValuePair> nameValuePairs, HttpRequestCallback callback) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
			this.callback = callback;
		}

		@Override
		protected JsonObject doInBackground(Void... arg0) {
			if (this.isCancelled()) return null; /* exits if task is aborted */
			JsonObject result = null;
			// A timer is armed only for a positive timeout, so 0 or a negative value leaves the
			// request without one.
			if (_requestTimeOut > 0) {
				startRequestTimeoutTask();
			}
			_httpPost = new HttpPost(url);
			_httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;");
			try {
				_httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpClient client;
				if (_isHttpSecureMode) {
					client = getHttpsClient();
				} else {
					client = new DefaultHttpClient();
				}
				HttpResponse response = client.execute(_httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply with a body yields a result; any other status leaves result
				// null and errorMessage unset, so onPostExecute reports the
				// ERROR_CODE_HTTP_TIME_OUT message.
				switch (statusCode) {
					case HttpStatus.SC_OK:
						HttpEntity entity = response.getEntity();
						if(entity != null) {
							String responseText = EntityUtils.toString(entity);
							JsonParser jsonParser = new JsonParser();
							try {
								// A reply that parses but is not a JSON object makes
								// getAsJsonObject throw IllegalStateException, which is caught by
								// the outer RuntimeException handler.
								JsonElement element = jsonParser.parse(responseText);
								if (element != null) {
									result = element.getAsJsonObject();
								}
							} catch (JsonParseException jpe) {
								_httpPost.abort();
								errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
										PPSConstants.ERROR_CODE_EXCEPTION, 
										jpe.getMessage());
								Log.e(PPSConstants.LOG_TAG, 
										"HttpRequestAsyncTask.doInBackground ==> Json parsing error: " 
												+ url, jpe);
							}
						}
						break;

					default:
						break;
				}
			} catch (IOException ioe) {
				// Each failure path aborts the post to drop the connection and stores a formatted
				// message for onPostExecute to deliver.
				_httpPost.abort();
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, 
						ioe.getMessage());
				Log.e(PPSConstants.LOG_TAG, "HttpRequestAsyncTask.doInBackground ==>" +
						" IOException for URL: " + url, ioe);
			} catch (RuntimeException rte) {
				_httpPost.abort();
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, 
						rte.getMessage());
				Log.e(PPSConstants.LOG_TAG, "HttpRequestAsyncTask.doInBackground ==> " +
						"RuntimeException for URL: " + url, rte);
			} catch (Exception ex) {
				_httpPost.abort(); 
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, 
						ex.getMessage());
				Log.e(PPSConstants.LOG_TAG, "HttpRequestAsyncTask.doInBackground ==> " +
						"Exception for URL: " + url, ex);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancellation, including one caused by a timeout abort, is reported with
			// ERROR_CODE_HTTP_ABORT, and both shared fields are cleared so a later abort does
			// nothing.
			stopRequestTimeoutTask();
			if (callback != null) {
				String errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_HTTP_ABORT, 
						"Http request is abort");
				callback.onFailure(errorMessage);
			}
			_httpPost = null;
			_asyncTask = null;
		}

		@Override
		protected void onPostExecute(JsonObject result) {
			stopRequestTimeoutTask();
			if (callback != null) {
				if (result != null) {
					callback.onSuccess(result);
				} else {
					String errorMessage2return;
					if (this.errorMessage != null) {
						errorMessage2return = errorMessage;
					} else {
						errorMessage2return = PlayparkSDKInternal.INSTANCE.getFailureMessage(
								PPSConstants.ERROR_CODE_HTTP_TIME_OUT, 
								"Server unreachable, please checking network connection");
					}
					callback.onFailure(errorMessage2return);
				}
			}
			// Only the post is cleared here; _asyncTask still points at the finished task, which
			// abort ignores while _httpPost is null.
			_httpPost = null;
		}

	}

	/**
	 * Subclasses must handle success; onFailure only logs unless it is overridden.
	 */
	public static abstract class HttpRequestCallback {
		public abstract void onSuccess(JsonObject result);
		public void onFailure(String message) {
			Log.e(PPSConstants.LOG_TAG, "onFailure: " + message);
		}
	}

	private class RequestTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, not on the main thread.
			abort();
		}

	}
}
