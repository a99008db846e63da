/*
 * Implements the product operations on top of helpers inherited from GsonApi. Each method packs
 * its string ids into AjaxParams and hands them to an inherited request method. getCommInfo then
 * turns the reply into a Product, or null when the request or parsing fails.
 */
package com.fenvafen.dealsub.impl;

import android.content.Context;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.interfaces.IProductSearch;
import com.fenvafen.dealsub.utils.GsonApi;
import com.google.gson.JsonSyntaxException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends GsonApi implements IProductSearch {

	public TalkManager(Context context) {
		super(context);
	}

	@Override
	public String add_enshrine(String userid, String commid) {
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		params.put("commid", commid);
		// Delegates to the inherited AjaxParams overload and returns its string result unchanged.
		return add_enshrine(params);
	}

	@Override
	public Product getCommInfo(String commid) {
		AjaxParams params = new AjaxParams();
		params.put("commid", commid);
		final String json = getproduct(params, R.string.url_product_details);
		System.out.println("ssssssssss"+json);
		// A literal "failure" reply and any JSON parse error both end in null, so callers must
		// null-check the result.
		if (json.equals("failure")) {
			return null;
		} else {
			JSONObject j = null;
			try {
				j = new JSONObject(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
			try {
				// Only the "comm" member is mapped to Product. If that member is missing or holds
				// bad JSON, execution falls through to return null.
				return getGson().fromJson(j.getString("comm"), Product.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
