/*
 * A lazily created singleton that talks to the payment server. init chooses the host, builds a
 * User-Agent from the package and device, and creates two reusable POST requests (plain and
 * secured servlet) plus one HTTP client with connect and read timeouts. post and postSecured set
 * their identifying headers on the matching shared request and hand it to sendRequest. sendRequest
 * form-encodes the pairs, parses the reply as JSON, and turns a non-zero ResponseStatus or an I/O,
 * parse or JSON failure into a CheckoutException. Image and about URLs are built from the same
 * host, so init must run before any of these are used.
 */
package com.elnerio.android.lib.checkout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerClient {
	private HttpPost securedPost;
	private HttpPost post;
	private HttpClient httpClient;
	private String host;
	private String userAgent;
	private String packageName;

	private static ServerClient instance;

	private ServerClient() {
	}

	/**
	 * The first call creates the instance, and later calls return that same one.
	 */
	public static ServerClient getInstance() {
		if (instance == null) {
			instance = new ServerClient();
		}
		return instance;
	}

	public void init(Activity activity) {
		// Production is the default, sandbox replaces it when IS_SANDBOX is set, and a set system
		// property replaces either.
		host = "https://app.payments.example";

		if (AppSession.getInstance().getBoolean("IS_SANDBOX")) {
			host = "https://sandbox.payments.example";
		}
		// The setting points the checkout at another payment server, such as a local stand-in.
		host = System.getProperty("com.elnerio.android.lib.host", host);

		packageName = activity.getPackageName();
		Log.d(CheckoutActivity.TAG, "Host: " + host);
		userAgent = "PaySDK/1.4.4.2/" + packageName + 
		      					" (" + Build.MODEL + "; Android/" + Build.VERSION.SDK_INT + ")";
		// Each request is built once and reused, so headers set on it carry over to later calls
		// until they are set again.
		securedPost = new HttpPost(host + "/mobile/LibrarySecuredServlet");
		post = new HttpPost(host + "/mobile/LibraryServlet");
		HttpParams params = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 40000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		// This one client, with these timeouts, executes every post and postSecured call.
		httpClient = new DefaultHttpClient(params);
	}

	public String getHost() {
		return host;
	}

	public JSONObject post(List nameValuePairs) throws CheckoutException {
		// The plain request identifies the app by package name and the session's APP_KEY.
		// sendRequest adds the response-type and User-Agent headers.
		post.setHeader("ZooZUniqueID", packageName);
		post.setHeader("ZooZAppKey", AppSession.getInstance().getString("APP_KEY"));

		return sendRequest(nameValuePairs, post);
	}

	public JSONObject postSecured(List nameValuePairs, String appKey, String UDID) throws CheckoutException {
		// The secured request takes its app key and UDID from the caller rather than from the
		// session.
		securedPost.setHeader("ZooZUDID", UDID);
		securedPost.setHeader("ZooZUniqueID", packageName);
		securedPost.setHeader("ZooZAppKey", appKey);

		return sendRequest(nameValuePairs, securedPost);
	}

	/**
	 * Static, so it does not need init. It fetches the URL and decodes the stream into a bitmap.
	 * Any failure is logged and yields null, as does data BitmapFactory cannot decode. The stream
	 * and connection are closed either way.
	 */
	public static Bitmap downloadBitmap(String url){
        InputStream is = null;
        Bitmap b = null;
        HttpURLConnection connection = null;
        try {
               connection = (HttpURLConnection) new URL(url).openConnection();
               connection.setDoInput(true);
               connection.connect();
               is = connection.getInputStream();
               b = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        	Log.w(CheckoutActivity.TAG, "Error to get image. " + e.getMessage());
        } finally {
        	if (is != null) {
        		try {
					// A failure while closing is ignored, and any decoded bitmap is still
					// returned.
					is.close();
				} catch (IOException e) {
				}
        	}

        	if (connection != null) {
        		connection.disconnect();
        	}
        }

        return b;
	}

	public Bitmap loadImage(String imageURL, int defaultIcon) {
		// imageURL is appended to the servlet path as given, so "/visa.png" fetches host +
		// "/mobile/ImageServlet/visa.png". A null download falls back to the bundled defaultIcon.
		Bitmap bmp = downloadBitmap(host + "/mobile/ImageServlet" + imageURL);
		if (bmp == null) {
			Log.w(CheckoutActivity.TAG, "Cannot get image from server use default icon.");
			bmp = ResourceUtil.getBitmap(defaultIcon);
		}
		return bmp;
	}

	private JSONObject sendRequest(List nameValuePairs, HttpPost post) throws CheckoutException {
		Log.d(CheckoutActivity.TAG, "Post to payment server...");
		JSONObject serverResponse = null;
		try {
			// Asks the server to reply in JSON, which the parsing below requires.
			post.setHeader("ZooZResponseType", "JSon");
			post.setHeader("User-Agent", userAgent);
	
			// The name-value pairs are sent as a UTF-8 form body.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(post);
	
			HttpEntity entity = response.getEntity();
	
			String responseString = EntityUtils.toString(entity);
			// A body that is not a JSON object throws JSONException, which becomes the general
			// server error.
			serverResponse = new JSONObject(responseString);
			// Status 0 returns the whole parsed object. Any other status throws with
			// ResponseObject's errorMessage, so
			// {"ResponseStatus":1,"ResponseObject":{"errorMessage":"Declined"}} throws
			// CheckoutException("Declined").
			if (((Integer)serverResponse.get("ResponseStatus")).intValue() != 0) {
				String errorMessage = null;
				if (((Integer)serverResponse.get("ResponseStatus")).intValue() != 0) {
					errorMessage = (String)((JSONObject)serverResponse.get("ResponseObject")).get("errorMessage");
				}
				throw new CheckoutException(errorMessage);
			}
		} catch (UnsupportedEncodingException ex) {
		} catch (JSONException ex) {
			throw new CheckoutException(ResourceUtil.getString2(R.string.server_general_error));
		} catch (ParseException ex) {
			Log.e(CheckoutActivity.TAG, ResourceUtil.getString2(R.string.server_api_error), ex);
			// Parse failures keep their detail in the message.
			throw new CheckoutException(ResourceUtil.getString2(R.string.server_api_error) + ex.getMessage());
		} catch (IOException ex) {
			// I/O failures, including timeouts from the client settings, become the generic
			// network error without detail.
			Log.e(CheckoutActivity.TAG, ResourceUtil.getString2(R.string.server_api_error), ex);
			throw new CheckoutException(ResourceUtil.getString2(R.string.server_network_error));
		}
	
		return serverResponse;
	}

	public String getAboutUrl() {
		return host + "/mobile/whatsthis.html";
	}
}
