/*
 * Joins two string resources, root plus endpoint, into a URL and posts the params synchronously
 * with FinalHttp, so calls must run off the main thread. Any exception becomes the literal
 * failure; add_enshrine is one endpoint wrapper over getproduct.
 */
package com.fenvafen.dealsub.utils;

import android.content.Context;

import com.fenvafen.dealsub.R;
import com.google.gson.Gson;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 同步请求服务器（在调用线程上执行），返回 json 文本，失败返回 "failure"
 */
public class GsonApi {

	protected Context mContext;
	private Gson gson = new Gson();

	public GsonApi(Context context) {
		mContext = context;
	}

	public Gson getGson() {
		return gson;
	}

	// 收藏商品
	public String add_enshrine(AjaxParams params) {
		return getproduct(params, R.string.url_add_enshrine);
	}

	public String getproduct(AjaxParams params, int urlRes) {
		String url = mContext.getResources().getString(R.string.url_root)
				+ mContext.getResources().getString(urlRes);
		try {
			return new FinalHttp().postSync(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			return "failure";
		}
	}

}
