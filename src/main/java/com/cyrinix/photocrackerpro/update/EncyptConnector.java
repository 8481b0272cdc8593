/*
 * Runs one HTTP request per call on its own thread and delivers the parsed reply to a Callback
 * through a Handler, like Connector in this package. The difference is the POST body: labels and
 * params are gathered into one JSONObject, passed with SMUtill.getLocalIpAddress(m_context) to
 * SMUtill.encrypt, and sent as the single form field DQ. GETs still carry plain query parameters.
 * execAsyncMethod sets the shared host, parsing flag, context and dialog; call() starts the
 * thread; run() sends, retries after socket timeouts, parses and posts the outcome. SMLog traces
 * each stage, including the plaintext parameters.
 */
package com.cyrinix.photocrackerpro.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.cyrinix.photocrackerpro.utills.SMUtill;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncyptConnector implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "Photocracker Connector";
	/**
	 * The first two overloads copy this into HOST_URL; the path is appended to it unchanged.
	 */
	public String CONST_HOST_SERVERURL = "http://api-server.example/API/";
	protected transient ProgressDialog m_dialogProgress;
	protected Context m_context;
	public String HOST_URL = "";
	/**
	 * True parses the reply as JSON; false hands the raw string to callFinished.
	 */
	boolean mTypeJson = true;

	/**
	 * Always a GET to the default host. Both arrays must be non-null, with params at least as long
	 * as labels.
	 */
	public void execAsyncMethod(String _path, String[] _labels, String[] _params, final Callback _callback, Context context, boolean showDialog) {
		this.m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		if (showDialog)
			m_dialogProgress = ProgressDialog.show(m_context, "", this.m_context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		new JSONConnectMethod(_path, _callback).call(_labels, _params, false);
	}

	/**
	 * Always posts, whatever _isPost holds, so the DQ encrypted body is used.
	 */
	public void execAsyncMethod(String _path, String[] _labels, String[] _params, final Callback _callback, Context context, boolean showDialog, boolean _isPost) {
		this.m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		if (showDialog)
			m_dialogProgress = ProgressDialog.show(m_context, "", this.m_context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		new JSONConnectMethod(_path, _callback).call(_labels, _params, true);
	}

	/**
	 * Caller-chosen method, parsing and host. _mHost stays in HOST_URL for later calls on this
	 * instance.
	 */
	public void execAsyncMethod(String _path, String[] _labels, String[] _params, final Callback _callback, Context context, boolean showDialog, boolean _isPost, boolean _mTypeJson, String _mHost) {
		this.m_context = context;
		mTypeJson = _mTypeJson;
		HOST_URL = _mHost;
		if (showDialog)
			m_dialogProgress = ProgressDialog.show(m_context, "", this.m_context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		new JSONConnectMethod(_path, _callback).call(_labels, _params, _isPost);
	}

	/**
	 * No-op defaults, invoked on the thread that built the JSONConnectMethod.
	 */
	public static class Callback {
		public void callFinished(Object _result, int _code) {
		}

		public void callFailed() {
		}
	}

	/**
	 * Recursive conversion. A nested {"x":{"y":[2]}} becomes Map x -> Map y -> List [2], and
	 * JSONObject.NULL becomes null.
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> results = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object val = json.get(key);
			results.put(key, fromJson(val));
		}
		return results;
	}

	public static List toList(JSONArray json) throws JSONException {
		List results = new ArrayList();
		for (int i = 0; i < json.length(); i++) {
			results.add(fromJson(json.get(i)));
		}
		return results;
	}

	private static Object fromJson(Object obj) throws JSONException {
		if (obj == JSONObject.NULL) {
			return null;
		} else if (obj instanceof JSONObject) {
			return toMap((JSONObject) obj);
		} else if (obj instanceof JSONArray) {
			return toList((JSONArray) obj);
		} else {
			return obj;
		}
	}

	/**
	 * Encodes names and values and joins them with "&". For example, (a,"1"),(b,"c d") gives
	 * "a=1&b=c+d".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Single-use thread; calling call twice would start it twice, which Thread.start rejects.
	 */
	class JSONConnectMethod extends Thread {
		private Map<String, Object> map;
		private String[] labels;
		private String[] params;
		private String path;
		private Callback callBack;
		private Handler handler;
		private Object result;
		/**
		 * Counts socket timeouts, with at most four attempts in all.
		 */
		private int redirectsCount = 0;
		boolean isGet = true;

		public JSONConnectMethod(String path, Callback callBack) {
			super();
			this.path = path;
			this.callBack = callBack;
			// Binds to the creating thread's Looper, which is where the callbacks later run.
			handler = new Handler();
		}

		public void call() {
			call(null, null, false);
		}

		public void call(String[] _labels, String[] _params, boolean _isPost) {
			this.labels = _labels;
			this.params = _params;
			isGet = !_isPost;
			start();
		}

		public void run() {

			try {
				boolean isDone = false;
				// The loop repeats only after a SocketTimeoutException; every other exit goes
				// through isDone or a throw.
				while (!isDone) {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpParams httpParams = httpclient.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);
						HttpResponse res;
						Log.e("connector", HOST_URL + path);
						if (isGet) {
							String api = HOST_URL + path;
							// Values are URL-encoded and labels are not. For example, labels {id}
							// and params {5} give path?id=5.
							for (int i = 0; i < labels.length; i++) {
								if (i == 0) {
									api = api + "?" + labels[i] + "=" + URLEncoder.encode(params[i], "utf-8");
								} else {
									api = api + "&" + labels[i] + "=" + URLEncoder.encode(params[i], "utf-8");
								}
								// Logs each label and its unencoded value.
								SMLog.e("DEBUG", String.format("JSONConnectMethod.GET.labels:%s params:%s", labels[i], params[i]));
							}
							SMLog.e("DEBUG", String.format("JSONConnectMethod.GET.url:%s", api));
							HttpGet httpGet = new HttpGet(api);
							httpGet.setHeader("Accept", "application/json");
							httpGet.setHeader("Content-type", "application/json");
							res = httpclient.execute(httpGet);
						} else {
							HttpPost post = new HttpPost(HOST_URL + path);
							SMLog.e("DEBUG", String.format("JSONConnectMethod.POST.url:%s", HOST_URL + path));
							if (mTypeJson)
								post.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
							else
								post.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
							// All parameters go out as one encrypted JSON string in the "DQ" field
							JSONObject dqParams = new JSONObject();
							// String.format turns a null param into the text "null". A repeated
							// label overwrites the earlier entry, so {a,a} with {1,2} gives
							// {"a":"2"}.
							for (int i = 0; i < labels.length; i++) {
								dqParams.put(String.format("%s", labels[i]), String.format("%s", params[i]));
							}
							SMLog.e("DEBUG", String.format("dqParams:%s", dqParams.toString()));
							// The first argument comes from the context set in execAsyncMethod, so
							// m_context must be non-null before any POST.
							String encParam = SMUtill.encrypt(SMUtill.getLocalIpAddress(m_context), dqParams.toString());
							SMLog.e("DEBUG", String.format("encParam:%s", encParam));
							ArrayList<NameValuePair> encPair = new ArrayList<NameValuePair>();
							// The server receives one field: the body is DQ= followed by the
							// form-encoded encParam.
							encPair.add(new BasicNameValuePair("DQ", encParam));
							post.setEntity(new UrlEncodedFormEntity(encPair, "utf-8"));
							res = httpclient.execute(post);
						}
						int httpCode = res.getStatusLine().getStatusCode();
						String buff = EntityUtils.toString(res.getEntity());
						Log.e("result", buff);
						SMLog.e("DEBUG", String.format("mTypeJson:%s buff:%s responseCode:%d", mTypeJson, buff, httpCode));
						if (mTypeJson) {
							// '[' selects a List and anything else a Map. An empty body makes
							// charAt(0) throw and leads to callFailed.
							if (buff.charAt(0) == '[') {
								JSONArray jsonArray = new JSONArray(buff);
								result = toList(jsonArray);
							} else {
								JSONObject resJson = new JSONObject(buff);
								map = toMap(resJson);
								result = map;
							}
						} else {
							result = buff;
						}
						// One finished exchange ends the loop, whatever the HTTP status; the
						// status is passed as _code.
						isDone = true;
						// result is assigned before the post, so the Runnable reads the parsed
						// value on the handler's thread.
						handler.post(new Runnable() {
							public void run() {
								if (m_dialogProgress != null) {
										m_dialogProgress.dismiss();
								}
								if (result == null) {
									callBack.callFailed();
								} else
									callBack.callFinished(result, httpCode);
							}
						});
					} catch (SocketTimeoutException e) {
						// Retry after a timeout; give up on the fourth one
						redirectsCount++;
						// Three timeouts retry. The fourth throws past the sibling catch into the
						// outer one.
						if (redirectsCount >= 4)
							throw new Exception("Redirection limit exceeded");

						Log.i(TAG, "Redirect: ");
					} catch (Exception e) {
						e.printStackTrace();
						// Non-timeout failures are not retried; the original is printed and
						// replaced by a plain Exception.
						throw new Exception("Other Exception");
					}
				}
			} catch (Exception e) {
				// Any Exception from the loop ends in callFailed on the handler's thread, after
				// the dialog, if any, is dismissed.
				e.printStackTrace();
				handler.post(new Runnable() {
					public void run() {
						Log.e(TAG, "Error: " + e.getMessage());
						if (m_dialogProgress != null)
							m_dialogProgress.dismiss();
						callBack.callFailed();
					}
				});
			}
		}
	}
}
