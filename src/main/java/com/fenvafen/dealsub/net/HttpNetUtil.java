/*
 * Sends form posts to the server through one shared FinalHttp client and one shared AjaxParams.
 * Each public call first sets the static urlPath through initHttp, then fills params, then posts.
 * Because post reads urlPath, initHttp must run before it.
 */
package com.fenvafen.dealsub.net;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.other.App;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpNetUtil {

	/**
	 * Read once when the class loads, so App.onCreate must already have set the App instance
	 * before this class is first used.
	 */
	private static final String BASE_URL = App.getInstance().getString(R.string.url_root);

	private static HttpNetUtil instance;
	public static String urlPath = BASE_URL;

	private FinalHttp http = new FinalHttp();
	private AjaxParams params = new AjaxParams();

	public static HttpNetUtil getInstance() {
		if (instance == null) {
			instance = new HttpNetUtil();
		}
		return instance;
	}

	// Builds the request URL as base + module/method
	private void initHttp(String module, String method) {
		// Example: module "user" and method "register" give BASE_URL + "user/register". Being
		// static, this value is overwritten by each later call.
		urlPath = BASE_URL + module + "/" + method;
		http.addHeader("ContentType", "application/x-www-form-urlencoded");
		http.configCharset("utf-8");
	}

	private void post(AjaxParams params, AjaxCallBack<String> callback) {
		http.post(urlPath, params, callback);
	}

	public void registerUser(String username, String password,
			String phonenum, String email, AjaxCallBack<String> callback) {
		initHttp("user", "register");
		params.put("username", username);
		params.put("password", password);
		params.put("mobile", phonenum);
		params.put("email", email);
		post(params, callback);
	}

}
