/*
 * Posts form requests through a Volley queue and routes the outcome to a PostResponseListener.
 * post first rewrites the server part of the address when the thirtys.server property is set, and
 * reads params and headers from the listener. It then queues a StringRequest whose success and
 * error callbacks call success or failed.
 */
package com.meldarel.thirtys.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 以表单 POST 请求接口；参数和请求头在调用时（主线程）取得，结果在主线程回调
 */
public class BaseRequest {

	/**
	 * 接口地址中写明的服务器；系统属性 thirtys.server 给出另一台服务器（如 http://127.0.0.1:8080）时改发到那里
	 */
	private static final String SERVER = "http://203.0.113.10";
	public static final String SERVER_SETTING = "thirtys.server";

	public interface PostResponseListener {
		Map<String, String> setParams();

		Map<String, String> setHeader();

		void success(String result);

		void failed(String message);
	}

	public static void post(RequestQueue queue, String url, final PostResponseListener listener) {
		String server = System.getProperty(SERVER_SETTING);
		// Example: with the property set to S, SERVER followed by /tf30/video.php becomes S
		// followed by /tf30/video.php. Addresses for other hosts, and an empty property, leave the
		// url unchanged.
		if (server != null && server.length() > 0 && url.startsWith(SERVER)) {
			url = server + url.substring(SERVER.length());
		}
		// These are captured here because Volley asks for params and headers later, on its own
		// thread. A null params map sends no form body.
		final Map<String, String> params = listener.setParams();
		final Map<String, String> header = listener.setHeader();
		queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.success(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Some Volley errors, such as timeouts, carry no message. In that case the error's
				// toString is used, so failed never receives null.
				listener.failed(error.getMessage() != null ? error.getMessage() : error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// A null header map falls back to Volley's default headers.
				return header == null ? super.getHeaders() : header;
			}
		});
	}
}
