/*
 * Runs a batch of JSON requests over HTTP GET or POST on a background task and hands each decoded
 * result back through a delegate. onExecuteInBackground walks the given Params in order and builds
 * each request with JSON headers and any cookies. It routes the request through the application's
 * proxy when one is active and wraps the status code and parsed body in an HttpJSONResponse. The
 * jsonDelegate decodes that response in the background, publishProgress passes the decoded object
 * to onProgressUpdate, and that forwards it to the delegate's onProgress. A secondary task
 * attached to a Params runs after its request unless the task has been cancelled.
 */
package com.valvoria.common.services.music;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.base.tasks.AsyncTask;
import com.valvoria.nmusic.ProxyResolver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * The String result is always null; callers receive results only through
 * HttpJSONTaskDelegate.onProgress.
 */
public class HttpJSONTask extends AsyncTask<HttpJSONTask.Params, Object, String> {

	/** Http JSON Task Delegation interface - For client developers needing a fully integrated solution */
	public interface HttpJSONTaskDelegate {
		
		/**
		 * Decodes the {@link HttpJSONResponse}
		 * 
		 * @param jsonResponse
		 *            Response to be decoded
		 * @return {@link Object} JSON Decoded Response or Exception as {@link Object}
		 */
		public Object onDecodeJSONResponse(final HttpJSONResponse jsonResponse);

		/**
		 * A request has been performed
		 * 
		 * @param response
		 *            Response object to the performed request<br>
		 *            <b>This response object is already decoded by {@link #onDecodeJSONResponse(HttpJSONResponse)}</b>
		 */
		public void onProgress(final Object response);

	} // HttpJSONTaskDelegate

	/** Http Json Task Parameters Abstract Base Type */
	public static abstract class Params {

		/**
		 * Runs on the background task right after its owning request, even when that request
		 * threw, but not once the task is cancelled.
		 */
		public static interface SecondaryTask {

			/** Implementation to be called by client writers when necessary */
			public void onExecutingOnBackground();

		} // SecondaryTask

		public static enum Type {
			GET, POST
		};

		/**
		 * Sent as the Content-Type header on every request, GET included, and as the content type
		 * of a POST body.
		 */
		protected static final String CONTENT_TYPE = "application/json";
		/**
		 * Sent as a Content-Encoding header value and also used as the charset when a POST body is
		 * turned into bytes.
		 */
		protected static final String CONTENT_ENCODING = "UTF-8";

		protected SecondaryTask mSecondaryTask = null;

		protected final Type mType;
		protected final URL mURL;

		/**
		 * May be null or empty; hasCookies checks both cases, so no Cookie header is added then.
		 */
		protected final List<Cookie> mCookies;

		public Params(final Type type, final URL url, final List<Cookie> cookies) {
			mType = type;
			mURL = url;
			mCookies = cookies;
		}

		public final String getContentType() {
			return CONTENT_TYPE;
		}

		public final String getContentEncoding() {
			return CONTENT_ENCODING;
		}

		public final boolean hasCookies() {
			return mCookies != null && mCookies.size() > 0;
		}

		/**
		 * Sets the secondary task to be executing on background along with the
		 * existing task
		 * 
		 * @param task
		 *            Secondary task
		 * @return <b>Params</b> This object reference, allowing method chaining
		 */
		public final Params setSecondaryTask(final SecondaryTask task) {
			mSecondaryTask = task;
			return this;
		}

	} // Params

	/** Http JSON Task Post Parameters Object */
	public static class PostParams extends Params {

		// Request Data
		protected JSONObject mData;

		/**
		 * data may be null, in which case the POST is sent with no body.
		 */
		public PostParams(final URL url, final JSONObject data, final List<Cookie> cookies) {
			super(Params.Type.POST, url, cookies);
			mData = data;
		}

	} // PostParams

	/** Http JSON Task Get Parameters Object */
	public static class GetParams extends Params {

		public GetParams(final URL url, final List<Cookie> cookies) {
			super(Params.Type.GET, url, cookies);
		}

	} // GetParams

	/** Http JSON Task Custom Http Exception - Wraps detailed exception information regarding a particular request */
	public static class TaskHttpException extends HttpException {

		private static final long serialVersionUID = 1L;

		public final int mResponseCode;

		public TaskHttpException(final int responseCode) {
			mResponseCode = responseCode;
		}

	} // TaskHttpException

	/** Http JSON Task Response object */
	public static class HttpJSONResponse {

		protected final URL mURL;
		protected final int mStatusCode;

		/**
		 * Null when the response had no body, had a known length of zero, or could not be parsed
		 * as JSON.
		 */
		protected final JSONObject mJSONObject;
		/**
		 * Set only by the GET path after a successful parse, so a POST response always carries
		 * null here.
		 */
		protected final String mStringObject;

		public HttpJSONResponse(final URL url, final int statusCode, final JSONObject jsonObject) {
			mURL = url;
			mStatusCode = statusCode;
			mJSONObject = jsonObject;
			mStringObject = null;
		}

		public HttpJSONResponse(final URL url, final int statusCode, final String stringObject,
				final JSONObject jsonObject) {
			mURL = url;
			mStatusCode = statusCode;
			mJSONObject = jsonObject;
			mStringObject = stringObject;
		}

	} // HttpJSONResponse

	/**
	 * Called both during background work (decoding) and from onProgressUpdate, with no null check
	 * in either place.
	 */
	private final HttpJSONTaskDelegate mJSONDelegate;

	public HttpJSONTask(final TaskDelegate delegate, final HttpJSONTaskDelegate jsonDelegate, final int taskNumber) {
		super(delegate, taskNumber);
		mJSONDelegate = jsonDelegate;
	}

	@Override
	protected String onExecuteInBackground(Params... request) {
		// Requests run one at a time in array order, and cancellation is checked both before and
		// after each one.
		for (final Params r : request) {
			if (this.isCancelled()) break;

			// Any Exception or Error from one request, including one thrown by the delegate's
			// decoder, is logged and swallowed, so the loop goes on to the next request and
			// nothing is published for the failed one.
			try {
				if (r.mType == Params.Type.POST) {
					DebugTrace.log(this.getClass(),
							String.format("%s[#%4d] - POST -'%s'", this.getClass().getSimpleName(), this.getTaskNumber(), r.mURL.toString()));

					// The cast holds for PostParams, whose constructor sets POST; any other
					// subclass typed POST would throw ClassCastException, which the catch below
					// logs.
					final Object decodedResponse = mJSONDelegate.onDecodeJSONResponse(performHttpPost((PostParams) r));
					publishProgress(decodedResponse);
				} // End if POST
				else if (r.mType == Params.Type.GET) {
					DebugTrace.log(this.getClass(),
							String.format("%s[#%4d] - GET -'%s'", this.getClass().getSimpleName(), this.getTaskNumber(), r.mURL.toString()));

					final Object decodedResponse = mJSONDelegate.onDecodeJSONResponse(performHttpGet((GetParams) r));
					publishProgress(decodedResponse);
				} // End if GET
				else throw (new IllegalArgumentException(String.format("Unknown request type '%s'", r.mType.name())));

			} catch (Error exErr) {
				DebugTrace.log(this.getClass(), exErr);
			} catch (Exception exc) {
				DebugTrace.log(this.getClass(), exc);
			}

			// A second check, so a cancel that arrives during the request also skips the secondary
			// task.
			if (this.isCancelled()) break;

			// Run secondary task if available
			if (r.mSecondaryTask != null) r.mSecondaryTask.onExecutingOnBackground();
		}

		return (null);
	}

	@Override
	protected void onProgressUpdate(final Object... results) {
		// Each published object goes to onProgress unchanged; per the delegate contract it may be
		// a decoded value or an exception object.
		for (final Object res : results) {
			mJSONDelegate.onProgress(res);
		}
	}

	private final HttpJSONResponse performHttpPost(final PostParams request) throws Exception, Error {
		final HttpPost httpRequest = new HttpPost(request.mURL.toString());

		// Add headers
		httpRequest.setHeader("Content-Type", request.getContentType());
		httpRequest.setHeader("Content-Encoding", request.getContentEncoding());

		// Add cookies
		if (request.hasCookies()) {
			// BrowserCompatSpec turns the cookie list into Cookie header(s), which are added
			// rather than set so that none overwrites another.
			final CookieSpecBase cookieSpec = new BrowserCompatSpec();

			final List<Header> cookieHeaders = cookieSpec.formatCookies(request.mCookies);

			for (final Header header : cookieHeaders) {
				httpRequest.addHeader(header);
			}
		}

		// Set our data
		if (request.mData != null) {
			// The body is the JSONObject's text encoded as UTF-8, and the entity is labelled with
			// the same type and encoding.
			final StringEntity jsonData = new StringEntity(request.mData.toString(), request.getContentEncoding());
			jsonData.setContentType(request.getContentType());
			jsonData.setContentEncoding(request.getContentEncoding());

			httpRequest.setEntity(jsonData);
		}

		// Perform the http request
		final DefaultHttpClient clientRequest = new DefaultHttpClient();
		// A new client is created for each call; the finally block shuts down its connection
		// manager whether execute returns or throws.
		try {

		final ProxyResolver resolver = Application.getInstance().getProxyResolver();
		// The proxy is applied only when the resolver reports it is both resolved and enabled;
		// otherwise the request connects directly.
		if (resolver.isResolved() && resolver.isEnabled()) {
			final HttpHost proxyHost = new HttpHost(resolver.getHost(), resolver.getPort());
			clientRequest.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}

		final HttpResponse httpResponse = clientRequest.execute(httpRequest);
		final int statusCode = httpResponse.getStatusLine().getStatusCode();

		// getContentLength returns a negative value when the length is unknown, so chunked bodies
		// are still read and only a body known to be empty is skipped.
		if (httpResponse.getEntity() != null && httpResponse.getEntity().getContentLength() != 0) {
			// Get response as JSON
			try {
				// A parse or read failure is logged and falls through to a response with a null
				// JSONObject, keeping the status code.
				final JSONObject jsonObject = getJSONObjectFromStream(httpResponse.getEntity().getContent());
				return (new HttpJSONResponse(request.mURL, statusCode, jsonObject));
			} catch (JSONException jsonExc) {
				DebugTrace.log(this.getClass(), jsonExc);
			} catch (Exception exc) {
				DebugTrace.log(this.getClass(), exc);
			}

			return (new HttpJSONResponse(request.mURL, statusCode, null));
		} // End if response had content
		else return (new HttpJSONResponse(request.mURL, statusCode, null));
		} finally {
			clientRequest.getConnectionManager().shutdown();
		}
	}

	/**
	 * Mirrors performHttpPost without a body, but it also keeps the raw response text alongside
	 * the parsed JSON.
	 */
	private final HttpJSONResponse performHttpGet(final GetParams request) throws Exception, Error {
		final HttpGet httpRequest = new HttpGet(request.mURL.toString());

		// Add headers
		httpRequest.setHeader("Content-Type", request.getContentType());
		httpRequest.setHeader("Content-Encoding", request.getContentEncoding());

		// Add cookies
		if (request.hasCookies()) {
			final CookieSpecBase cookieSpec = new BrowserCompatSpec();

			final List<Header> cookieHeaders = cookieSpec.formatCookies(request.mCookies);

			for (final Header header : cookieHeaders) {
				httpRequest.addHeader(header);
			}
		}

		// Perform the http request
		final DefaultHttpClient clientRequest = new DefaultHttpClient();
		try {

		final ProxyResolver resolver = Application.getInstance().getProxyResolver();
		if (resolver.isResolved() && resolver.isEnabled()) {
			final HttpHost proxyHost = new HttpHost(resolver.getHost(), resolver.getPort());
			clientRequest.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}

		final HttpResponse httpResponse = clientRequest.execute(httpRequest);
		final int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (httpResponse.getEntity() != null && httpResponse.getEntity().getContentLength() != 0) {
			// Get response as JSON
			try {
				// The text is read first and kept, so the delegate can use it.
				final String jsonString = getStringFromStream(httpResponse.getEntity().getContent());
				final JSONObject jsonObject = new JSONObject(jsonString);

				return (new HttpJSONResponse(request.mURL, statusCode, jsonString, jsonObject));
			} catch (JSONException jsonExc) {
				DebugTrace.log(this.getClass(), jsonExc);
			} catch (IOException ioExc) {
				DebugTrace.log(this.getClass(), ioExc);
			}

			return (new HttpJSONResponse(request.mURL, statusCode, null));
		} // End if response has content
		else return (new HttpJSONResponse(request.mURL, statusCode, null));
		} finally {
			clientRequest.getConnectionManager().shutdown();
		}
	}

	/**
	 * Joins the lines without their terminators; for example "{\n\"a\":1\n}" becomes "{\"a\":1}",
	 * which is still valid JSON because line breaks between tokens are whitespace. An IOException
	 * while reading is logged and null is returned, and the stream is closed in every case.
	 */
	private final String getStringFromStream(final InputStream is) throws IOException {
		final StringBuilder data = new StringBuilder();
		final BufferedReader rd = new BufferedReader(new InputStreamReader(new BufferedInputStream(is)));
		try {
			String line = "";
			while ((line = rd.readLine()) != null) {
				data.append(line);
			}
			return (new String(data.toString()));
		} catch (IOException ioExc) {
			DebugTrace.log(this.getClass(), ioExc);
		} finally {
			is.close();
		}

		return (null);
	}

	private final JSONObject getJSONObjectFromStream(final InputStream is) throws JSONException, IOException {
		return (new JSONObject(getStringFromStream(is)));
	}

}
