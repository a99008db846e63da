/*
 * Runs a photo screen with a live camera preview where the user can tap to focus, cycle the flash,
 * switch between front and back cameras and take up to four pictures. The camera is opened when
 * the preview surface is created and released when it is destroyed or another screen is opened, so
 * most handlers first check it for null. Each shot goes from the picture callback into
 * saveToSDCard, which hands the JPEG bytes to BitmapUtil.compression, shows a thumbnail in the
 * first free of four slots and appends the returned path to the application-wide list. Static
 * counters and slot flags in Constants, together with that list, let onResume rebuild the
 * thumbnails after other screens add or remove pictures.
 */
package com.fenvafen.dealsub.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.other.Constants;
import com.fenvafen.dealsub.utils.BitmapUtil;
import com.fenvafen.dealsub.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraActivity extends Activity {

	/**
	 * The open camera, or null while the surface is gone, the camera failed to open, or a picture
	 * viewer was launched.
	 */
	private Camera camera;
	// The camera still taking a picture; it takes no other until that one comes back.
	private Camera shooting = null;
	
	/**
	 * Count of pictures already drawn as thumbnails. It is static, so it outlives this activity
	 * and is compared with Constants.imgcount in onResume.
	 */
	public static int current_count = 0;
	private View layout;
	private CameraActivity mcontext;
	private ImageView img_camera_imgview1;
	private ImageView img_camera_imgview2;
	private ImageView img_camera_imgview3;
	private ImageView img_camera_imgview4;
	private Parameters parameters = null;
	private FileUtils fileUtils;
	private Button btn_camera_flashlight = null;
	private Button btn_camera_change = null;
	/**
	 * Index of a front-facing camera found by initCameraSet, or -1 when there is none.
	 */
	private int camIdx_FRONT = -1;
	private SurfaceHolder holder = null;
	/**
	 * Index of a back-facing camera found by initCameraSet, or -1 when there is none.
	 */
	private int camIdx_BACK = -1;
	/**
	 * Flash cycle state: 0 is auto, 1 is on and 2 is off. Each tap on the flash button moves it
	 * one step.
	 */
	private int FLASH_MODE = 0;
	/**
	 * True while the default camera is in use and false after switching to the front one;
	 * surfaceCreated reads it to reopen the same camera.
	 */
	private boolean flag = true;
	private SurfaceView surfaceView = null;
	private App app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		fileUtils = new FileUtils(this);
		app = ((App) getApplicationContext());
		layout = findViewById(R.id.buttonLayout);
		mcontext = this;
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		btn_camera_flashlight = (Button) findViewById(R.id.btn_camera_flashlight);
		btn_camera_change = (Button) findViewById(R.id.btn_camera_change);
		img_camera_imgview1 = (ImageView) findViewById(R.id.img_camera_imgview1);
		img_camera_imgview2 = (ImageView) findViewById(R.id.img_camera_imgview2);
		img_camera_imgview3 = (ImageView) findViewById(R.id.img_camera_imgview3);
		img_camera_imgview4 = (ImageView) findViewById(R.id.img_camera_imgview4);
		holder = surfaceView.getHolder();
		// Push buffers are required for camera preview on old platform versions; later versions
		// ignore the call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFixedSize(176, 144);
		holder.setKeepScreenOn(true);
		// The camera is opened by this callback once the surface exists, not here, because a
		// preview needs a live surface.
		holder.addCallback(new SurfaceCallback());
		initCameraSet();
		surfaceView.setOnTouchListener(new OnTouchClick());
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void initCameraSet() {
		// The flash button is shown only when the device reports the camera-flash feature.
		boolean hasFlashLight = false;
		PackageManager pm = this.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : features) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				hasFlashLight = true;
				break;
			}
		}
		if (hasFlashLight) {
			btn_camera_flashlight.setVisibility(View.VISIBLE);
		} else {
			btn_camera_flashlight.setVisibility(View.GONE);
		}
		// The switch button ends up with the visibility set by the last camera scanned. For
		// example, with back at index 0 and front at index 1 the front camera comes last, so the
		// button is shown.
		try {
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int camIdx = 0; camIdx < numberOfCameras; camIdx++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
					btn_camera_change.setVisibility(View.VISIBLE);
					camIdx_FRONT = camIdx;
				}
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					btn_camera_change.setVisibility(View.GONE);
					camIdx_BACK = camIdx;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When more pictures exist than thumbnails, only the new ones are decoded, starting at
		// current_count. When there are fewer, pictures were removed elsewhere, so all four slots
		// are reset to the placeholder and redrawn from index 0. When the counts are equal,
		// nothing changes.
		if (Constants.imgcount > current_count) {
			setimgbitmap();
			current_count = Constants.imgcount;
		} else if (Constants.imgcount < current_count) {
			current_count=0;
			img_camera_imgview1.setImageResource(R.drawable.img_camera_defult);
			img_camera_imgview2.setImageResource(R.drawable.img_camera_defult);
			img_camera_imgview3.setImageResource(R.drawable.img_camera_defult);
			img_camera_imgview4.setImageResource(R.drawable.img_camera_defult);
			setimgbitmap();
			current_count = Constants.imgcount;
		}
	}
	
	public void setimgbitmap() {
		if( app.imgpaths==null){
			return;
		}
		if (Constants.imgcount < 5) {
			// Each path from current_count onward is decoded small and placed in the first slot
			// whose flag is still false. Once all four flags are set, a decoded bitmap is not
			// placed anywhere.
			for (int i = current_count; i < app.imgpaths.size(); i++) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the image dimensions, so no pixels are loaded yet.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(app.imgpaths.get(i), opts);
				int scale = 1;
				// The sample factor is the longer side divided by 200, truncated. For a 3000x4000
				// image that gives 4000/200 = 20, which the decoder rounds down to a power of two,
				// 16.
				if (opts.outHeight > opts.outWidth) {
					scale = (int) (opts.outHeight / 200f);
				} else {
					scale = (int) (opts.outWidth / 200f);
				}
				// Images under 200 pixels on their longer side give 0, which is raised to 1,
				// meaning a full-size decode.
				if (scale <= 0) {
					scale = 1;
				}
				System.out.println("Scale=" + scale);
				opts.inSampleSize = scale;
				opts.inJustDecodeBounds = false;
				Bitmap mBitmap = BitmapFactory.decodeFile(app.imgpaths.get(i),opts);
				if (!Constants.imageview1flag) {
					img_camera_imgview1.setImageBitmap(mBitmap);
					Constants.imageview1flag = true;
				} else if (!Constants.imageview2flag) {
					img_camera_imgview2.setImageBitmap(mBitmap);
					Constants.imageview2flag = true;
				} else if (!Constants.imageview3flag) {
					img_camera_imgview3.setImageBitmap(mBitmap);
					Constants.imageview3flag = true;
				} else if (!Constants.imageview4flag) {
					img_camera_imgview4.setImageBitmap(mBitmap);
					Constants.imageview4flag = true;
				}

			}
		}
	}

	public void btnOnclick(View view) {
		// While no camera is open, every button is ignored, including cancel and confirm.
		if (camera != null) {
			switch (view.getId()) {
			case R.id.btn_camera_flashlight:
				// Each tap steps the flash on, then off, then auto, then on again, and the label
				// follows the mode.
				if (FLASH_MODE == 0) {
					Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_ON);
					camera.setParameters(parameters);
					FLASH_MODE = 1;
					btn_camera_flashlight.setText("打开");
				} else if (FLASH_MODE == 1) {
					Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					FLASH_MODE = 2;
					btn_camera_flashlight.setText("关闭");
				} else if (FLASH_MODE == 2) {
					Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
					camera.setParameters(parameters);
					FLASH_MODE = 0;
					btn_camera_flashlight.setText("自动");
				}
				break;
			case R.id.btn_camera_change:
				// The current camera is stopped and released before the other is opened, because a
				// camera can be held by only one client at a time. flag changes only when the
				// target camera exists.
				if (flag) {
					if (camIdx_FRONT != -1) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(camIdx_FRONT);
						try {
							camera.setPreviewDisplay(holder);
							// The flash button is hidden for the front camera and shown again for
							// the back one.
							btn_camera_flashlight.setVisibility(View.GONE);
							camera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
						flag = false;
					}
				} else {
					if (camIdx_BACK != -1) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(camIdx_BACK);
						try {
							camera.setPreviewDisplay(holder);
							btn_camera_flashlight.setVisibility(View.VISIBLE);
							camera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
						flag = true;
					}
				}
				break;
			case R.id.btn_camera_cancle:
				showDialog();
				break;
			case R.id.btn_camera_takepicture:
				// A second tap before the picture comes back is ignored.
				if (shooting == camera) {
					break;
				}
				// In state 0, auto flash is reapplied before each shot.
				if (FLASH_MODE == 0) {
					Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
					camera.setParameters(parameters);
				}
				// Constants.imgcount caps the number of shots at four. shooting is set before
				// takePicture so that taps made before the callback runs are ignored.
				if (Constants.imgcount < 4) {
					shooting = camera;
					camera.takePicture(null, null, new MyPictureCallback());
				} else {
					Toast.makeText(this, "最多支持四张图片", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_camera_confirm:
				// Confirm needs at least one picture. This screen finishes and then the publishing
				// screen is opened.
				if (Constants.imgcount > 0) {
					finish();
					Intent intent = new Intent(mcontext, IssueProActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(mcontext, "给自己的宝贝拍张照吧！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(mcontext).create();
		// The dialog is shown first so that its window exists when the custom layout replaces the
		// default content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		TextView txt_title = (TextView) window.findViewById(R.id.txt_title);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);
		txt_title.setText("确定退出本次发布？");
		btn_exit.setText("确定");
		btn_noexit.setText("取消");
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit clears the counters, the camera and the path list, deletes the stored files
				// through FileUtils, and then closes this screen.
				dlg.dismiss();
				Constants.imgcount=0;
				recycle_memory();
				delete_Cameraimg();
				finish();
			}
		});
		btn_noexit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	private void pointFocus(int x, int y) {
		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Area> areas = new ArrayList<Area>();
			int left = x - 100;
			int top = x - 100;
			int right = x + 100;
			int bottom = x + 100;

			Rect area1 = new Rect(left, top, right, bottom);
			areas.add(new Area(area1, 600));
			int left2 = 0;
			int top2 = 720;
			int right2 = 0;
			int bottom2 = 1280;
			Rect area2 = new Rect(left2, top2, right2, bottom2);
			areas.add(new Area(area2, 400));
			parameters.setMeteringAreas(areas);
		}
		// Any focus run in progress is cancelled so that the new mode and areas apply to a fresh
		// run.
		camera.cancelAutoFocus();
		parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
		camera.autoFocus(autoFocusCallBack);
	}

	/**
	 * The result is ignored; each focus run only moves the lens.
	 */
	AutoFocusCallback autoFocusCallBack = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {

		}
	};

	class OnTouchClick implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// No camera is open when it was busy; there is then nothing to focus.
			if (camera != null) {
				focusOnTouch(event);
			}
			// Returning true consumes the touch, so the following move and up events also come to
			// this listener.
			return true;
		}

	}

	public void focusOnTouch(android.view.MotionEvent event) {
		// The focus area is 400 units square and the metering area is 1.5 times larger, 600 units.
		// Each is set only when the camera supports at least one area of that kind.
		Rect focusRect = calculateTapArea(event.getX(), event.getY(), 1f);
		Rect meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (parameters.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

			focusAreas.add(new Camera.Area(focusRect, 1000));
			parameters.setFocusAreas(focusAreas);
		}
		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();

			meteringAreas.add(new Camera.Area(meteringRect, 1000));
			parameters.setMeteringAreas(meteringAreas);
		}

		// If the camera rejects the settings, the error is swallowed and autofocus still runs with
		// the previous settings.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
		}

		camera.autoFocus(autoFocusCallBack);
	}

	// Maps a touch point to the camera's -1000..1000 area coordinate system.
	private Rect calculateTapArea(float x, float y, float fCoefficient) {
		float focusAreaSize = 400f;
		int nAreaWidth = Float.valueOf(focusAreaSize * fCoefficient).intValue();
		int nAreaHeight = Float.valueOf(focusAreaSize * fCoefficient).intValue();

		// The touch point is in the preview view's pixels, so it is scaled by the view's size.
		int centerX = (int) (x / surfaceView.getWidth() * 2000 - 1000);
		// For example, in a view 1080 pixels wide, a tap at x = 540 gives centerX = 0, and a tap
		// at x = 0 gives -1000.
		int centerY = (int) (y / surfaceView.getHeight() * 2000 - 1000);
		// right is taken from the clamped left, so the area keeps its full width at the low edge.
		// A tap at the far left gives -1000..-600. At the high edge it shrinks: centerX = 1000
		// gives 800..1000.
		int left = clamp(centerX - nAreaWidth / 2, -1000, 1000);
		int right = clamp(left + nAreaWidth, -1000, 1000);
		int top = clamp(centerY - nAreaHeight / 2, -1000, 1000);
		int bottom = clamp(top + nAreaHeight, -1000, 1000);
		return new Rect(left, top, right, bottom);

	}

	private int clamp(int x, int min, int max) {

		if (x > max)
			return max;

		if (x < min)
			return min;

		return x;
	}

	public Camera.Size getResolution() {
		// This throws if no camera is open.
		Camera.Parameters params = camera.getParameters();
		Camera.Size s = params.getPreviewSize();
		return s;
	}

	public void imageClick(View view) {
		switch (view.getId()) {
		case R.id.img_camera_imgview1:
			// A filled slot opens the viewer at its 0-based index and releases the camera;
			// surfaceCreated opens it again the next time the preview surface is created. An empty
			// slot opens the photo picker instead.
			if (Constants.imageview1flag) {
				Intent intent = new Intent(this, ShowPicActivity.class);
				intent.putExtra("imgcurrent", 0);
				startActivity(intent);
				releaseCamera();
			} else {
				startactivity();
			}
			break;
		case R.id.img_camera_imgview2:
			if (Constants.imageview2flag) {
				Intent intent = new Intent(this, ShowPicActivity.class);
				intent.putExtra("imgcurrent", 1);
				startActivity(intent);
				releaseCamera();
			} else {
				startactivity();
			}
			break;
		case R.id.img_camera_imgview3:
			if (Constants.imageview3flag) {
				Intent intent = new Intent(this, ShowPicActivity.class);
				intent.putExtra("imgcurrent", 2);
				startActivity(intent);
				releaseCamera();
			} else {
				startactivity();
			}
			break;
		case R.id.img_camera_imgview4:
			if (Constants.imageview4flag) {
				Intent intent = new Intent(this, ShowPicActivity.class);
				intent.putExtra("imgcurrent", 3);
				startActivity(intent);
				releaseCamera();
			} else {
				startactivity();
			}
			break;

		default:
			break;
		}

	}

	private void startactivity() {
		Intent intent = new Intent(this, PhotoActivity.class);
		startActivity(intent);
	}

	private void showCompressImage(Bitmap bitmap) {
		// The thumbnail is scaled and center-cropped to 200x208. imgcount rises even when all four
		// slots are full.
		Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, 200, 208);
		Constants.imgcount++;
		if (!Constants.imageview1flag) {
			img_camera_imgview1.setImageBitmap(bitmap1);
			Constants.imageview1flag = true;
		} else if (!Constants.imageview2flag) {
			img_camera_imgview2.setImageBitmap(bitmap1);
			Constants.imageview2flag = true;
		} else if (!Constants.imageview3flag) {
			img_camera_imgview3.setImageBitmap(bitmap1);
			Constants.imageview3flag = true;
		} else if (!Constants.imageview4flag) {
			img_camera_imgview4.setImageBitmap(bitmap1);
			Constants.imageview4flag = true;
		} else {
			Toast.makeText(this, "最多拍照支持四张图片", Toast.LENGTH_LONG).show();
		}
		// current_count is kept equal to imgcount, so onResume does not decode the same picture a
		// second time.
		current_count=Constants.imgcount;
	}

	public void saveToSDCard(byte[] data) throws IOException {
		String path = BitmapUtil.compression(this, data);
		// The saved file is decoded again to build the thumbnail, and that full-size bitmap is
		// recycled after showCompressImage has used it.
		Bitmap cameraBitmap = BitmapFactory.decodeFile(path);
		showCompressImage(cameraBitmap);
		if (cameraBitmap != null && !cameraBitmap.isRecycled()) {
			cameraBitmap.recycle();
		}
		// The path is appended after imgcount is incremented, so slot order, list order and the
		// count move together.
		if (app.imgpaths != null) {
			app.imgpaths.add(path);
		} else {
			app.imgpaths = new ArrayList<String>();
			app.imgpaths.add(path);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private final class SurfaceCallback implements Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera != null) {
				try {
					// On each surface change an autofocus run starts. On success the flash is set
					// to auto, and focus is cancelled in either case.
					camera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								Parameters parameters = CameraActivity.this.camera.getParameters();
								parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
								CameraActivity.this.camera.setParameters(parameters);
							}
							CameraActivity.this.camera.cancelAutoFocus();
						}
					});
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Reopens the camera last chosen with the switch button.
				camera = flag ? Camera.open() : Camera.open(camIdx_FRONT);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();

				Parameters parameters = camera.getParameters();
				// The preview keeps the camera's current size; the size matched to the display
				// below is used only for the picture size.
				Size size1 = parameters.getPreviewSize();

				List<Size> sizes = parameters.getSupportedPreviewSizes();
				Size optimalSize = getOptimalPreviewSize(sizes,
						display.getWidth(), display.getHeight());

				parameters.setPreviewSize(size1.width, size1.height);
				parameters.setPictureFormat(PixelFormat.JPEG);
				// These are raw parameter keys. jpeg-quality sets compression on a 0..100 scale.
				parameters.set("jpeg-quality", 95);
				parameters.setPictureSize(optimalSize.width, optimalSize.height);
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);

				// The display orientation must be set before the preview starts for the preview to
				// appear upright.
				camera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "portrait");
				} else {
					parameters.set("orientation", "landscape");

				}
				// Hands the settings to the camera; one that rejects them previews with its defaults.
				try {
					camera.setParameters(parameters);
				} catch (Exception e) {
				}
				try {
					camera.setPreviewDisplay(surfaceView.getHolder());
					camera.startPreview();
				} catch (IOException e) {

				}
			} catch (Exception e) {
				// Any failure, including a null optimal size or a camera that is busy, releases
				// the camera, and every handler then skips its work.
				releaseCamera();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// The camera is released as soon as the surface goes away so that other clients
				// can open it.
				camera.release();
				camera = null;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches on the preview are consumed by its own listener, so this reveals the button
			// layout only for touches elsewhere.
			layout.setVisibility(View.VISIBLE);
			break;
		}
		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back asks for confirmation through the exit dialog instead of closing this screen at
			// once.
			showDialog();
			break;
		}
		// Only Back is handled here; volume and the other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// shooting is cleared before saving, so a failed save still allows the next shot.
			shooting = null;
			try {
				saveToSDCard(data);
				// The preview stops after a picture is taken, so it is restarted here.
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void recycle_memory() {
		releaseCamera();
		if (app.imgpaths != null) {
			app.imgpaths.clear();
		}
		app.imgpaths = null;
		// Every shared counter and slot flag is reset. current_count is left unchanged; on the
		// next onResume, imgcount 0 below current_count triggers the full reset.
		Constants.imgcount = 0;
		Constants.imageview1flag = false;
		Constants.imageview2flag = false;
		Constants.imageview3flag = false;
		Constants.imageview4flag = false;
	}
	private void delete_Cameraimg(){
		fileUtils.deleteFile();
	}

	private Size getOptimalPreviewSize(List<Size> sizes,int w,int h) {
		final double ASPECT_TOLERANCE = 0.05;
        // The search prefers sizes whose width/height ratio is within 0.05 of the display's and
        // picks the one nearest in height. For a 1920x1080 display with sizes 1920x1080, 1280x720
        // and 640x480, the last (ratio 1.33) is skipped and 1920x1080 wins, being 0 rows off.
        double targetRatio = (double) w / h;
        // A null list returns null, which makes surfaceCreated fail and release the camera.
        if (sizes == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if(Math.abs(ratio-targetRatio)>ASPECT_TOLERANCE) {
				continue;
			}
			if(Math.abs(size.height-targetHeight)<minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height-targetHeight);
			}
		}

        // When no size matches the ratio, the closest height is chosen regardless of shape.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
		return optimalSize;
	}
	
	public static int getPreviewDegree(Activity activity) {  
        int degree = 0;  
        // The display rotation is mapped to a preview rotation: 0 gives 90, 90 gives 0, 180 gives
        // 270 and 270 gives 180. The same table is used for both cameras.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();  
        switch (rotation) {  
        case Surface.ROTATION_0: degree = 90; break;  
        case Surface.ROTATION_90: degree = 0; break;  
        case Surface.ROTATION_180: degree = 270; break;  
        case Surface.ROTATION_270: degree = 180; break;  
        }  
        return degree;  
    }  
}
