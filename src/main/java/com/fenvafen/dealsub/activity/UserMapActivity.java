/*
 * Shows a seller's location on an AMap 2D map. It reads the address, name and coordinates from the
 * "postion_info" preferences and opens the marker's info window with the name as title and the
 * address as snippet. As with any MapView, each lifecycle call is forwarded to the map.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fenvafen.dealsub.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 卖家位置
 */
public class UserMapActivity extends Activity {

	private UserMapActivity mContext = null;
	private Button btn_map_user_back = null; // 返回
	private MapView map_user = null; // 地图
	private AMap aMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_location);
		mContext = this;
		map_user = (MapView) findViewById(R.id.map_user);
		// Must run with the saved state before getMap is called in initLayout.
		map_user.onCreate(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		btn_map_user_back = (Button) findViewById(R.id.btn_map_user_back);
		aMap = map_user.getMap();

		// 商品详情存下的卖家地址、经纬度和名字
		SharedPreferences preference = getSharedPreferences("postion_info", Activity.MODE_PRIVATE);
		String address = preference.getString("pos_address", "");
		String username = preference.getString("pos_username", "");
		// Absent coordinate keys read as "0", while absent address and name read as ""; only a
		// stored empty string skips the marker.
		String latitStr = preference.getString("pos_latitude", "0");
		String longitStr = preference.getString("pos_longitude", "0");

		// 没有定位发布的商品没有经纬度, 只显示地图
		if (!"".equals(latitStr) && !"".equals(longitStr)) {
			LatLng latLng = new LatLng(Double.valueOf(latitStr), Double.valueOf(longitStr));
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(username).snippet(address));
			// Opens the info window at once, so the name and address show without a tap.
			marker.showInfoWindow();
			// Centres on the marker at zoom level 15.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		}

		btn_map_user_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map keep its own state when the activity is recreated.
		map_user.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		map_user.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		map_user.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		map_user.onDestroy();
	}
}
