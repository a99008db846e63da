/*
 * Shows the user's last saved location on an AMap 2D map. The address and coordinates come from
 * the "user_loc" preferences, and the address is shown in the title text. A marker is placed only
 * when both coordinates are present. MapView needs each activity lifecycle call forwarded to it,
 * which the overrides below do.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.other.App;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的位置：在高德地图上标出定位保存在"user_loc"里的位置
 */
public class GaoMapActivity extends Activity {

	private GaoMapActivity mContext = null;
	private Button btn_map_back = null;
	private TextView txt_map = null;
	private MapView map = null;
	private AMap aMap = null;
	private String addressStr = null;
	private String longitStr = null;
	private String latitStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaodemap);
		mContext = this;
		// Missing keys read as "", which initLayout treats as no location.
		SharedPreferences sp = App.getInstance().getSharedPreferences("user_loc", Context.MODE_PRIVATE);
		addressStr = sp.getString("address", "");
		longitStr = sp.getString("longitude", "");
		latitStr = sp.getString("latitude", "");
		map = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is called in
		// initLayout.
		map.onCreate(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		btn_map_back = (Button) findViewById(R.id.btn_map_back);
		txt_map = (TextView) findViewById(R.id.txt_map);
		txt_map.setText(addressStr);
		btn_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		aMap = map.getMap();
		// 还没有定位结果时只显示地图
		if (!"".equals(latitStr) && !"".equals(longitStr)) {
			LatLng latLng = new LatLng(Double.valueOf(latitStr), Double.valueOf(longitStr));
			aMap.addMarker(new MarkerOptions().position(latLng).title(addressStr));
			// Centres on the marker at zoom level 16.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map keep its own state when the activity is recreated.
		map.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		map.onDestroy();
	}
}
