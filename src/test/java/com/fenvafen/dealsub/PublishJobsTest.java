/*
 * Robolectric tests that drive the photo-taking and publishing screens end to end: camera shots
 * and gallery picks fill up to four thumbnail slots, the preview can delete one, and the publish
 * form posts the goods with their photos to the local HTTP server, whose listings are then
 * queried. The photo session lives in static fields of Constants, CameraActivity, MediaManager and
 * in App.imgpaths, so setUp resets them and registers a fresh user before each test.
 * ShadowPhotoCamera and MediaProvider supply the device's camera and media store, and shots follow
 * SHOTS in order, so each test can predict the colour in every slot. The helpers at the end open
 * the camera screen, take pictures by idling the main looper, open the gallery, read slot colours
 * and post form requests.
 */
package com.fenvafen.dealsub;

import static com.fenvafen.dealsub.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvafen.dealsub.activity.CameraActivity;
import com.fenvafen.dealsub.activity.IssueProActivity;
import com.fenvafen.dealsub.activity.MainMyActivity;
import com.fenvafen.dealsub.activity.MyIssueActivity;
import com.fenvafen.dealsub.activity.PhotoActivity;
import com.fenvafen.dealsub.activity.ShowPicActivity;
import com.fenvafen.dealsub.control.MediaManager;
import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.Constants;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.BitmapUtil;
import com.fenvafen.dealsub.utils.FileUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Camera, gallery, preview and the publish form, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PublishJobsTest.ShadowPhotoCamera.class)
public class PublishJobsTest {
	// colours of the shots the device's camera takes, one after another
	private static final int[] SHOTS = { Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN };
	/**
	 * Centre pixel an empty thumbnail slot is expected to show; compared exactly, unlike the photo
	 * colours, which go through near().
	 */
	private static final int DEFAULT_SLOT = 0xFFBDBDBD;
	/**
	 * Index of the next shot into SHOTS; reset in setUp so a test's first picture is blue, its
	 * second red, and so on.
	 */
	private static int shot;
	/**
	 * Files listed by MediaProvider in row order; static because the provider is created by
	 * Robolectric, not by the test.
	 */
	private static final List<String> mediaPaths = new ArrayList<String>();

	private App app;
	private JSONObject user;
	private String lon;
	/**
	 * Controller of the camera screen last opened by openCamera, kept so tests can pause and
	 * resume it after returning from another screen.
	 */
	private ActivityController<CameraActivity> camCtl;

	/**
	 * The device's camera: Robolectric's, taking a real 1600x1200 JPEG that comes back a moment
	 * later; like a device it hands out copies of its settings, takes them only through
	 * setParameters, refuses a shot while the last one is under way, and fails to open when busy.
	 */
	@Implements(Camera.class)
	public static class ShadowPhotoCamera extends ShadowCamera {
		/**
		 * When set, every open throws as the camera service does when another app holds the
		 * camera.
		 */
		static boolean busy;
		@RealObject
		private Camera real;

		/**
		 * The no-argument open goes through open(int) so the busy check covers both entry points.
		 */
		@Implementation
		protected static Camera open() {
			return open(0);
		}

		@Implementation
		protected static Camera open(int id) {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(id);
		}

		/**
		 * Flattening the shadow's parameters and unflattening them into a new Parameters object
		 * gives the caller its own copy, so edits reach the camera only through setParameters, as
		 * the focus and flash assertions rely on.
		 */
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, real));
			p.unflatten(super.getParameters().flatten());
			return p;
		}

		/**
		 * Throws while no preview runs, so the screen has to avoid a second shot before restarting
		 * the preview.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			// Stopping the preview here is what makes a second takePicture fail until the picture
			// has come back and the preview is restarted.
			stopPreview();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The modulo wraps after five shots, so a sixth picture would be blue again.
			solid(1600, 1200, SHOTS[shot++ % SHOTS.length]).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Posting to the main looper delays the JPEG callback until the test idles the looper,
			// as take() does.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), real));
		}
	}

	/** The device's media store: the images in mediaPaths. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Ignores URI, selection and sort: every query gets one row per file in mediaPaths, with
		 * values in the order the gallery's projection asks for.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < mediaPaths.size(); i++) {
				// The row has five values, so a projection with another column count makes
				// MatrixCursor reject the row; ids start at 1 and the last value falls by one per
				// row.
				c.addRow(new Object[] { i + 1, "img" + i + ".png", mediaPaths.get(i), 1000, 1700000000 - i });
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Blocks until the server answers, since registration below and the publish test talk to
		// it.
		TestSupport.awaitServer();
		app = (App) RuntimeEnvironment.getApplication();
		// the session's shared photo state lives in statics
		Constants.imgcount = 0;
		Constants.imageview1flag = Constants.imageview2flag = Constants.imageview3flag = Constants.imageview4flag = false;
		CameraActivity.current_count = 0;
		MediaManager.getPhotoList().clear();
		// Restarts the shot colours and clears the busy flag and media list a previous test may
		// have left behind.
		shot = 0;
		ShadowPhotoCamera.busy = false;
		mediaPaths.clear();
		// a back camera, a front one and a flash
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
		// Registered under the authority media, so MediaStore URIs the gallery queries resolve to
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// the place the device last located, as App stores it (away from other tests' goods)
		lon = String.format("%.5f", 100 + Math.random() * 10);
		app.getSharedPreferences("user_loc", Context.MODE_PRIVATE).edit().putString("address", "北京市东城区")
				.putString("longitude", lon).putString("latitude", "39.90").commit();
		// Base-36 nanoTime makes the user name unique between runs, so registration does not clash
		// with an existing account.
		String name = "pub" + Long.toString(System.nanoTime(), 36);
		user = new JSONObject(post("user/register", "username=" + name + "&password=123456&mobile=13800000000")).getJSONObject("user");
		// Stores the registered user as the logged-in one, which openCamera needs to get past the
		// my tab.
		UserDataInfo.getInstance().saveUserData(new Gson().fromJson(user.toString(), User.class));
	}

	/** Camera from the my tab: flash, switch, shots into the thumbnails, cancel discards. */
	@Test
	public void cameraTakesPhotosIntoThumbnailsAndCancelDiscards() {
		CameraActivity cam = openCamera();
		// the camera takes the screen's settings; a tap on the preview focuses where the finger is
		assertEquals("95", camera(cam).getParameters().get("jpeg-quality"));
		SurfaceView preview = cam.findViewById(R.id.surfaceView);
		// A tap a quarter across and down maps to -500,-500 in the camera's -1000..1000 area
		// space; the expected focus area is the 400-wide square around it with weight 1000.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 4f, 0));
		assertEquals("(-700,-700,-300,-300,1000)", camera(cam).getParameters().get("focus-areas"));
		Button flash = cam.findViewById(R.id.btn_camera_flashlight);
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.btn_camera_change).getVisibility());
		// Each click moves the flash to the next mode; three clicks record label and parameter
		// after every step, starting from on.
		String[] modes = new String[3];
		for (int i = 0; i < 3; i++) {
			flash.performClick();
			modes[i] = flash.getText() + "/" + camera(cam).getParameters().getFlashMode();
		}
		assertArrayEquals(new String[] { "打开/on", "关闭/off", "自动/auto" }, modes);

		// With no photo taken, confirm only shows a toast and starts nothing.
		cam.findViewById(R.id.btn_camera_confirm).performClick();
		assertEquals("给自己的宝贝拍张照吧！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cam).getNextStartedActivity());

		// Switching opens camera id 1, the front one added in setUp, which has no flash, so the
		// flash button hides.
		cam.findViewById(R.id.btn_camera_change).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, flash.getVisibility());

		// Shots 0 and 1 are blue and red, landing in slots 1 and 2 in that order while slot 3
		// stays empty.
		take(cam, 2);
		assertEquals(2, Constants.imgcount);
		assertEquals(2, app.imgpaths.size());
		assertTrue(near(Color.BLUE, colorOf(slot(cam, 1))));
		assertTrue(near(Color.RED, colorOf(slot(cam, 2))));
		assertEquals(DEFAULT_SLOT, colorOf(slot(cam, 3)));
		BitmapFactory.Options o = bounds(app.imgpaths.get(0));
		// The 1600x1200 shot is stored at 800 wide, a sample size of 2 as sampleSizeComputation
		// checks for these dimensions.
		assertEquals(800, o.outWidth);
		// a second tap before the picture comes back takes nothing
		cam.findViewById(R.id.btn_camera_takepicture).performClick();
		// The early tap plus this one yield a single returned picture, so the list grows from 2 to
		// 3, not 4.
		take(cam, 1);
		assertEquals(3, app.imgpaths.size());

		List<String> taken = new ArrayList<String>(app.imgpaths);
		cam.findViewById(R.id.btn_camera_cancle).performClick();
		// Cancel asks for confirmation; the dialog's exit button discards the session and deletes
		// the taken files.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(cam.isFinishing());
		assertEquals(0, Constants.imgcount);
		assertNull(app.imgpaths);
		assertFalse(Constants.imageview1flag || Constants.imageview2flag);
		assertFalse(new File(taken.get(0)).exists() || new File(taken.get(1)).exists());

		// another app holds the camera: the screen opens without it, a tap on the preview does nothing
		ShadowPhotoCamera.busy = true;
		// Opened directly rather than through openCamera, because openCamera asserts that a
		// preview is running.
		cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		createSurface(cam);
		preview = cam.findViewById(R.id.surfaceView);
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(camera(cam));
	}

	/** An empty thumbnail opens the gallery; picked photos are scaled and shown by the camera screen. */
	@Test
	public void galleryPicksPhotosAndCameraShowsThem() throws Exception {
		media(Color.RED, Color.GREEN, Color.YELLOW);
		CameraActivity cam = openCamera();
		// Slot 1 is empty, so clicking it starts the gallery, whose context is the PhotoActivity
		// built in gallery().
		GridView grid = gallery(cam, 1);
		PhotoActivity photo = (PhotoActivity) grid.getContext();

		photo.findViewById(R.id.btn_photo_confirm).performClick();
		assertEquals(photo.getString(R.string.one_check_picture), ShadowToast.getTextOfLatestToast());
		assertFalse(photo.isFinishing());

		// Picks items 0 (red) and 2 (yellow); item 1 stays unchecked.
		tap(grid, 0);
		tap(grid, 2);
		assertEquals(View.VISIBLE, check(grid, 0).getVisibility());
		assertEquals(View.GONE, check(grid, 1).getVisibility());
		// Clicking the check mark of item 0 unpicks it, leaving yellow as the first pick.
		check(grid, 0).performClick();
		assertEquals(View.GONE, check(grid, 0).getVisibility());
		// Green is picked second, so the slots fill yellow then green, in pick order rather than
		// list order.
		tap(grid, 1);
		assertEquals(2, Constants.imgcount);

		photo.findViewById(R.id.btn_photo_confirm).performClick();
		assertTrue(waitUntil(photo::isFinishing));
		assertEquals(2, app.imgpaths.size());
		assertEquals(600, bounds(app.imgpaths.get(0)).outWidth); // 1200x900 scaled by 2
		// Pause and resume make the camera screen redraw its slots from the session state the
		// gallery changed.
		camCtl.pause().resume();
		assertTrue(near(Color.YELLOW, colorOf(slot(cam, 1))));
		assertTrue(near(Color.GREEN, colorOf(slot(cam, 2))));
		assertEquals(DEFAULT_SLOT, colorOf(slot(cam, 3)));
	}

	/** A filled thumbnail opens the preview; delete drops that photo and the camera screen redraws the rest. */
	@Test
	public void previewShowsPhotoAndDeleteRedrawsTheRest() {
		CameraActivity cam = openCamera();
		take(cam, 3);
		slot(cam, 2).performClick();
		Intent intent = shadowOf(cam).getNextStartedActivity();
		// Slot 2 reports index 1: the extra counts from zero.
		assertEquals(1, intent.getIntExtra("imgcurrent", -1));
		ShowPicActivity pic = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();
		assertTrue(near(Color.RED, colorOf(pic.findViewById(R.id.ivPic))));

		pic.findViewById(R.id.btn_camera_delete).performClick();
		assertTrue(pic.isFinishing());
		assertEquals(2, Constants.imgcount);
		assertEquals(2, app.imgpaths.size());
		// After deleting red, the remaining blue and green shift up to slots 1 and 2.
		camCtl.pause().resume();
		assertTrue(near(Color.BLUE, colorOf(slot(cam, 1))));
		assertTrue(near(Color.GREEN, colorOf(slot(cam, 2))));
		assertEquals(DEFAULT_SLOT, colorOf(slot(cam, 3)));
		// the slot flags follow the photos left
		assertArrayEquals(new boolean[] { true, true, false, false }, new boolean[] { Constants.imageview1flag,
				Constants.imageview2flag, Constants.imageview3flag, Constants.imageview4flag });
	}

	/** The camera's confirm opens the form; publishing sends fields and photos, resets the session, closes. */
	@Test
	public void publishFormSendsProductWithPhotos() throws Exception {
		CameraActivity cam = openCamera();
		take(cam, 2);
		cam.findViewById(R.id.btn_camera_confirm).performClick();
		assertTrue(cam.isFinishing());
		Intent intent = shadowOf(cam).getNextStartedActivity();
		IssueProActivity form = Robolectric.buildActivity(IssueProActivity.class, intent).setup().get();
		// The nanoTime suffix keeps the name unique, so the search below finds exactly one match.
		String name = "相机" + Long.toString(System.nanoTime(), 36);

		// an empty name is refused before anything is sent
		((EditText) form.findViewById(R.id.edt_proissue_promoney)).setText("88");
		// Only the price is filled, so validation refuses the form with a toast and the screen
		// stays open.
		form.findViewById(R.id.btn_proissue_confirm).performClick();
		assertEquals("商品名称和价格不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.edt_proissue_proname)).setText(name);
		((EditText) form.findViewById(R.id.edt_proissue_context)).setText("刚拍的");
		((Spinner) form.findViewById(R.id.spinner_proissue_type)).setSelection(2);
		TextView neworold = form.findViewById(R.id.txt_neworold);
		neworold.performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView();
		// Picks list item 1 of the condition popup; the server is expected to store it as new
		// degree 2.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("九成新", neworold.getText().toString());
		form.findViewById(R.id.btn_proissue_confirm).performClick();
		// The waiting dialog is shown while the upload runs and must be dismissed once the form
		// finishes.
		Dialog waitting = ShadowDialog.getLatestDialog();
		assertTrue(waitting.isShowing());
		assertTrue(waitUntil(form::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertFalse(waitting.isShowing());
		assertEquals(0, Constants.imgcount);
		assertNull(app.imgpaths);
		// Publishing resets the count and path list and empties the photo directory.
		assertEquals(0, new FileUtils(app).getPhotoDir().listFiles().length);

		// my goods lists it, search and nearby find it, its photos load from the server
		MyIssueActivity mine = Robolectric.buildActivity(MyIssueActivity.class).setup().get();
		ListView lv = mine.findViewById(R.id.lv_issue);
		// The list loads asynchronously; the freshly registered user owns only this one item.
		assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		JSONObject p = new JSONObject(post("comm/myissue", "userid=" + user.getInt("id"))).getJSONObject("data")
				.getJSONArray("commList").getJSONObject(0);
		// Spinner position 2 is expected back as type 3; the address comes from the user_loc
		// preferences written in setUp, seller name and mobile from the registration.
		assertEquals(name + "/88/刚拍的/3/2/北京市东城区/" + user.getString("username") + "/13800000000",
				p.getString("name") + "/" + p.getString("price") + "/" + p.getString("context") + "/" + p.getString("type") + "/"
						+ p.getInt("newDegree") + "/" + p.getString("address") + "/" + p.getString("sellerName") + "/" + p.getString("sellerMobile"));
		// The image field joins the uploaded photo URLs with semicolons, one per taken photo, each
		// 800 wide as stored on the device.
		String[] images = p.getString("image").split(";");
		assertEquals(2, images.length);
		for (String url : images) {
			try (InputStream in = new URL(url).openStream()) {
				assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
			}
		}
		// The keyword is URL-encoded because post() sends the form string as given.
		assertEquals(1, new JSONObject(post("comm/search", "keyword=" + URLEncoder.encode(name, "UTF-8")
				+ "&type=0&longit=" + lon + "&latit=39.90&page=1&rank=5")).getInt("count"));
		JSONArray near = new JSONObject(post("comm/nearby", "longit=" + lon + "&latit=39.90&page=1&rank=0")).getJSONObject("data").getJSONArray("commlist");
		assertTrue(near.toString().contains(name));
	}

	/** Four photos at most, on the camera path and on the gallery path together. */
	@Test
	public void fourPhotoLimitOnCameraAndGallery() throws Exception {
		media(Color.RED, Color.GREEN);
		CameraActivity cam = openCamera();
		take(cam, 3);
		// Three shots fill slots 1 to 3, so the gallery opens from slot 4 with room for one pick.
		GridView grid = gallery(cam, 4);
		PhotoActivity photo = (PhotoActivity) grid.getContext();
		tap(grid, 0);
		tap(grid, 1);
		// Picking red fills the fourth place; the green pick is refused with a toast and stays
		// unchecked.
		assertEquals(photo.getString(R.string.more_check_picture), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, check(grid, 1).getVisibility());
		assertEquals(4, Constants.imgcount);
		photo.findViewById(R.id.btn_photo_confirm).performClick();
		assertTrue(waitUntil(photo::isFinishing));
		camCtl.pause().resume();
		assertTrue(near(Color.RED, colorOf(slot(cam, 4))));

		// A fifth photo from the camera is refused too, leaving count and path list at four.
		take(cam, 1);
		assertEquals("最多支持四张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(4, Constants.imgcount);
		assertEquals(4, app.imgpaths.size());
	}

	/** A photo is picked once, leaving the gallery undoes only its picks, leaving the form ends the session. */
	@Test
	public void photoSessionKeepsCountsOnEveryPath() throws Exception {
		media(Color.RED);
		CameraActivity cam = openCamera();
		GridView grid = gallery(cam, 1);
		tap(grid, 0);
		// A second tap on the same item neither adds it twice nor unpicks it, so one path results.
		tap(grid, 0);
		PhotoActivity photo = (PhotoActivity) grid.getContext();
		photo.findViewById(R.id.btn_photo_confirm).performClick();
		assertTrue(waitUntil(photo::isFinishing));
		assertEquals(1, app.imgpaths.size());
		camCtl.pause().resume();
		assertEquals(DEFAULT_SLOT, colorOf(slot(cam, 2)));

		take(cam, 1);
		// With two photos the gallery is opened from slot 3.
		grid = gallery(cam, 3);
		tap(grid, 0);
		photo = (PhotoActivity) grid.getContext();
		// Back leaves the gallery and undoes only the pick made in it, leaving the two earlier
		// photos and their slot flags.
		photo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(photo.isFinishing());
		assertEquals(2, Constants.imgcount);
		assertTrue(Constants.imageview1flag && Constants.imageview2flag);
		camCtl.pause().resume();
		cam.findViewById(R.id.btn_camera_confirm).performClick();
		assertTrue(cam.isFinishing());

		// Cancelling the form ends the whole session, clearing paths and deleting the photo files.
		IssueProActivity form = Robolectric.buildActivity(IssueProActivity.class, shadowOf(cam).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.btn_proissue_cancel).performClick();
		assertTrue(form.isFinishing());
		assertNull(app.imgpaths);
		assertEquals(0, new FileUtils(app).getPhotoDir().listFiles().length);
		// A new camera screen then starts counting from one; shot index 1 makes this picture red.
		cam = openCamera();
		take(cam, 1);
		assertEquals(1, Constants.imgcount);
		assertEquals(1, app.imgpaths.size());
		assertTrue(near(Color.RED, colorOf(slot(cam, 1))));
	}

	/** The sample size keeps at most maxPixels, rounded to a power of two up to 8, else to eights. */
	@Test
	public void sampleSizeComputation() {
		// At 800x800 the pixel budget is met exactly, so no scaling is needed.
		assertEquals(1, sample(800, 800, -1, 800 * 800));
		// 1920000 pixels over 640000 is 3; its square root 1.73 rounds up to 2.
		assertEquals(2, sample(1600, 1200, -1, 800 * 800));
		// 7990272 over 640000 is 12.5; root 3.53 rounds up to 4.
		assertEquals(4, sample(3264, 2448, -1, 800 * 800));
		// 48000000 over 640000 is 75; root 8.66 rounds to 9, past 8, so it goes up to the next
		// multiple of eight, 16.
		assertEquals(16, sample(8000, 6000, -1, 800 * 800));
		// the thumbnail loader's call
		assertEquals(8, sample(3000, 2000, 150 * 150, 150 * 900));
		assertEquals(1, sample(150, 900, 150 * 150, 150 * 900));
	}

	// ---- steps ----

	/** From the my tab's camera button (logged in); the device then creates the preview surface. */
	private CameraActivity openCamera() {
		MainMyActivity my = Robolectric.buildActivity(MainMyActivity.class).setup().get();
		my.findViewById(R.id.btn_my_camera).performClick();
		Intent intent = shadowOf(my).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		camCtl = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		CameraActivity cam = camCtl.get();
		createSurface(cam);
		assertTrue(shadowOf(camera(cam)).isPreviewing());
		return cam;
	}

	/** The device creates the preview surface. */
	private static void createSurface(CameraActivity cam) {
		SurfaceView surface = cam.findViewById(R.id.surfaceView);
		SurfaceHolder holder = surface.getHolder();
		// Iterates over a copy so callbacks that register or remove callbacks during
		// surfaceCreated don't break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceCreated(holder);
		}
	}

	/**
	 * Reads the screen's private camera field; null when opening failed.
	 */
	private static Camera camera(CameraActivity cam) {
		return ReflectionHelpers.getField(cam, "camera");
	}

	private static void take(CameraActivity cam, int n) {
		for (int i = 0; i < n; i++) {
			cam.findViewById(R.id.btn_camera_takepicture).performClick();
			// Runs the posted JPEG callback, so each click yields its picture before the next one.
			shadowOf(Looper.getMainLooper()).idle(); // the picture comes back
		}
	}

	private static ImageView slot(CameraActivity cam, int n) {
		// Slot numbers run 1 to 4, matching the thumbnails left to right.
		int[] ids = { R.id.img_camera_imgview1, R.id.img_camera_imgview2, R.id.img_camera_imgview3, R.id.img_camera_imgview4 };
		return cam.findViewById(ids[n - 1]);
	}

	/** Device images (1200x900) in the media store. */
	private void media(int... colors) throws Exception {
		for (int i = 0; i < colors.length; i++) {
			File f = new File(app.getCacheDir(), "dcim" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				solid(1200, 900, colors[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			mediaPaths.add(f.getAbsolutePath());
		}
	}

	/** An empty thumbnail opens the gallery, which lists the media store. */
	private GridView gallery(CameraActivity cam, int n) {
		slot(cam, n).performClick();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(cam).getNextStartedActivity()).setup().get();
		GridView grid = photo.findViewById(R.id.gridview);
		// The gallery fills its adapter asynchronously, so this waits until every media file is
		// listed.
		assertTrue(waitUntil(() -> grid.getAdapter().getCount() == mediaPaths.size()));
		return grid;
	}

	private static void tap(GridView grid, int position) {
		// Builds a fresh item view for the click, so the state seen comes from the adapter rather
		// than a shown row.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static View check(GridView grid, int position) {
		// The check mark's visibility in a freshly built view shows whether the adapter marks the
		// item as picked.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgview_photo_check);
	}

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static int colorOf(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Samples the centre pixel; the image view must hold a BitmapDrawable or the cast fails.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean near(int expected, int actual) {
		// Each channel may differ by less than 24, enough for JPEG compression and scaling to
		// shift the solid colours.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the header, so width and height come back without decoding the pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o;
	}

	private static int sample(int w, int h, int minSide, int maxPixels) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the dimensions are set, as computeSampleSize needs no pixels.
		o.outWidth = w;
		o.outHeight = h;
		return BitmapUtil.computeSampleSize(o, minSide, maxPixels);
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static String post(String route, String form) throws Exception {
		// Sends a form-encoded POST; values must already be URL-encoded by the caller.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/AdxService/" + route).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Reads the whole reply as UTF-8; an error status throws from getInputStream and fails the
		// test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
