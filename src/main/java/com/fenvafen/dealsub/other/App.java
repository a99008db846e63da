/*
 * Application subclass that sets up process-wide services when the app starts. onCreate stores the
 * instance for the static getInstance lookup and creates the FinalBitmap helper. It then starts
 * network location updates, fills the emoticon map and configures the global ImageLoader, in that
 * order. Each successful location fix is written to the "user_loc" SharedPreferences. Activities
 * register themselves through addActivity so that exit can close the XMPP connection and finish
 * all of them together.
 */
package com.fenvafen.dealsub.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.MapEntity;
import com.fenvafen.dealsub.xmpp.XmppConnection;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class App extends Application implements AMapLocationListener {
	/**
	 * Set only in onCreate, so getInstance returns null before the application has been created.
	 */
	private static App mInstance = null;
	private FinalBitmap fb;
	public static int NUM = 20;
	public static boolean isLisMsg = false;
	private MapEntity mapEntity = null;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Activities added by addActivity, finished together by exit. It holds strong references until
	 * removeActivity is called.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	public boolean m_bKeyRight = true;
	/**
	 * LinkedHashMap keeps the put order of initFaceMap, so iteration walks the faces from 001
	 * upward.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	public static final int NUM_PAGE = 4;
	public List<String> imgpaths = null;



	public FinalBitmap getFinalBitmap() {
		return fb;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		fb = FinalBitmap.create(this);
		// Must be set before init, because location callbacks and HttpNetUtil's static field read
		// it through getInstance.
		mInstance = this;
		init();
		initFaceMap();
		initImageLoader(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Disconnects the shared XMPP connection before finishing every registered activity. The list
	 * itself is not cleared here.
	 */
	public void exit() {

		XmppConnection.getConnection().disconnect();
		for (Activity activity : activityList) {
			activity.finish();
		}

	}

	private void init() {

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Turning GPS off leaves only the requested "lbs" source. The 5000 and 15 arguments are
		// the minimum time in milliseconds and the minimum distance in metres between updates,
		// following Android's LocationManager convention. Results arrive in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000, 15, this);

	}

	/**
	 * Static so it can be called with any Context. Images are cached on disk under the "mmb/file"
	 * directory inside the app's own cache storage.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"mmb/file");

		// Worker threads run at NORM_PRIORITY - 2, which is 3. The memory cache is capped at 2 *
		// 1024 * 1024 = 2 MiB and evicts by frequency of use. Only one size of each image is kept
		// in memory, disk file names are MD5 hashes, and queued tasks run newest first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(
						QueueProcessingType.LIFO).discCache(
						new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns the instance stored by onCreate, or null if onCreate has not run yet.
	 */
	public static App getInstance() {
		return mInstance;
	}

	/**
	 * These four overloads come from the location listener interface and do nothing. Only the
	 * AMapLocation overload acts on updates.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Null fixes are ignored, and so are fixes whose error code is non-zero. In those cases the
	 * previously stored values stay in place.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			if (location.getAMapException().getErrorCode() == 0) {
				// Stores the values in private preferences named "user_loc". Coordinates are kept
				// as strings, so a latitude of 31.2 is stored as "31.2" and must be parsed back by
				// readers. commit writes synchronously on the calling thread.
				SharedPreferences.Editor db = getInstance()
						.getSharedPreferences("user_loc", Context.MODE_PRIVATE).edit();
				db.putString("address", location.getAddress());
				db.putString("latitude",
						String.valueOf("" + location.getLatitude()));
				db.putString("longitude",
						String.valueOf("" + location.getLongitude()));
				db.commit();
				System.out.println("getAddrStr=="+location.getAddress());
				System.out.println("getLatitude=="+location.getLatitude());
				System.out.println("getLongitude=="+location.getLongitude());

			}
		}

	}

	/**
	 * Returns null rather than an empty map, which can only happen before initFaceMap has run, so
	 * callers must check for null.
	 */
	public Map<String, Integer> getFaceMap() {
		return mFaceMap.isEmpty() ? null : mFaceMap;
	}
	/**
	 * Maps each bracketed text code to its drawable, numbered 001 to 080 in put order. If a key
	 * were repeated, the later put would replace the earlier drawable.
	 */
	private void initFaceMap() {
		mFaceMap.put("[:)]", R.drawable.uc_face_001);
		mFaceMap.put("[:~]", R.drawable.uc_face_002);
		mFaceMap.put("[:o.]", R.drawable.uc_face_003);
		mFaceMap.put("[o_.o]", R.drawable.uc_face_004);
		mFaceMap.put("[:>]", R.drawable.uc_face_005);
		mFaceMap.put("[:%(]", R.drawable.uc_face_006);
		mFaceMap.put("[^_^]", R.drawable.uc_face_007);
		mFaceMap.put("[*Y*]", R.drawable.uc_face_008);
		mFaceMap.put("[:zz]", R.drawable.uc_face_009);
		mFaceMap.put("[.**.]", R.drawable.uc_face_010);
		mFaceMap.put("[*.*]", R.drawable.uc_face_011);
		mFaceMap.put("[ooo]", R.drawable.uc_face_012);
		mFaceMap.put("[*__]", R.drawable.uc_face_013);
		mFaceMap.put("[^M^]", R.drawable.uc_face_014);
		mFaceMap.put("[:^o]", R.drawable.uc_face_015);
		mFaceMap.put("[:(]", R.drawable.uc_face_016);
		mFaceMap.put("[*o*]", R.drawable.uc_face_017);
		mFaceMap.put("[^_^']", R.drawable.uc_face_018);
		mFaceMap.put("[!o!]", R.drawable.uc_face_019);
		mFaceMap.put("[0~!]", R.drawable.uc_face_020);
		mFaceMap.put("[~/o~]", R.drawable.uc_face_021);
		mFaceMap.put("[:-)]", R.drawable.uc_face_022);
		mFaceMap.put("[%_%]", R.drawable.uc_face_023);
		mFaceMap.put("[o/o]", R.drawable.uc_face_024);
		mFaceMap.put("[*V*]", R.drawable.uc_face_025);
		mFaceMap.put("[o_o]", R.drawable.uc_face_026);
		mFaceMap.put("[-_-.]", R.drawable.uc_face_027);
		mFaceMap.put("[!_!.]", R.drawable.uc_face_028);
		mFaceMap.put("[^o^]", R.drawable.uc_face_029);
		mFaceMap.put("[-_-|]", R.drawable.uc_face_030);
		mFaceMap.put("[!L!]", R.drawable.uc_face_031);
		mFaceMap.put("[~D~]", R.drawable.uc_face_032);
		mFaceMap.put("[o.o?]", R.drawable.uc_face_033);
		mFaceMap.put("[o+o]", R.drawable.uc_face_034);
		mFaceMap.put("[@_@]", R.drawable.uc_face_035);
		mFaceMap.put("[!oE]", R.drawable.uc_face_036);
		mFaceMap.put("[W.W]", R.drawable.uc_face_037);
		mFaceMap.put("[o.Mo]", R.drawable.uc_face_038);
		mFaceMap.put("[!T!]", R.drawable.uc_face_039);
		mFaceMap.put("[:_)]", R.drawable.uc_face_040);
		mFaceMap.put("[D_D.]", R.drawable.uc_face_041);
		mFaceMap.put("[-_|-]", R.drawable.uc_face_042);
		mFaceMap.put("[^|_^]", R.drawable.uc_face_043);
		mFaceMap.put("[o..o]", R.drawable.uc_face_044);
		mFaceMap.put("[(:=]", R.drawable.uc_face_045);
		mFaceMap.put("[.~!]", R.drawable.uc_face_046);
		mFaceMap.put("[!~.]", R.drawable.uc_face_047);
		mFaceMap.put("[!A!.]", R.drawable.uc_face_048);
		mFaceMap.put("[!B!]", R.drawable.uc_face_049);
		mFaceMap.put("[~T~]", R.drawable.uc_face_050);
		mFaceMap.put("[:!]", R.drawable.uc_face_051);
		mFaceMap.put("[~-~]", R.drawable.uc_face_052);
		mFaceMap.put("[~B~]", R.drawable.uc_face_053);
		mFaceMap.put("[D_D]", R.drawable.uc_face_054);
		mFaceMap.put("[!..!]", R.drawable.uc_face_055);
		mFaceMap.put("[z|E]", R.drawable.uc_face_056);
		mFaceMap.put("[E|x]", R.drawable.uc_face_057);
		mFaceMap.put("[w=s]", R.drawable.uc_face_058);
		mFaceMap.put("[s||l]", R.drawable.uc_face_059);
		mFaceMap.put("[b)q]", R.drawable.uc_face_060);
		mFaceMap.put("[g-y]", R.drawable.uc_face_061);
		mFaceMap.put("[q*t]", R.drawable.uc_face_062);
		mFaceMap.put("[cj|]", R.drawable.uc_face_063);
		mFaceMap.put("[a|n|]", R.drawable.uc_face_064);
		mFaceMap.put("[yz|]", R.drawable.uc_face_065);
		mFaceMap.put("[ok*]", R.drawable.uc_face_066);
		mFaceMap.put("[c.d]", R.drawable.uc_face_067);
		mFaceMap.put("[x..g]", R.drawable.uc_face_068);
		mFaceMap.put("[p.j]", R.drawable.uc_face_069);
		mFaceMap.put("[l-q]", R.drawable.uc_face_070);
		mFaceMap.put("[pp.q]", R.drawable.uc_face_071);
		mFaceMap.put("[k||f]", R.drawable.uc_face_072);
		mFaceMap.put("[mf||]", R.drawable.uc_face_073);
		mFaceMap.put("[!oo!]", R.drawable.uc_face_074);
		mFaceMap.put("[xh|]", R.drawable.uc_face_075);
		mFaceMap.put("[dx|]", R.drawable.uc_face_076);
		mFaceMap.put("[h-c]", R.drawable.uc_face_077);
		mFaceMap.put("[ax)]", R.drawable.uc_face_078);
		mFaceMap.put("[p|l]", R.drawable.uc_face_079);
		mFaceMap.put("[d||g]", R.drawable.uc_face_080);
	}
}
