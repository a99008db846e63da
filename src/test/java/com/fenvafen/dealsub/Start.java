package com.fenvafen.dealsub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenvafen.dealsub.activity.Main1Activity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher Main1Activity under Robolectric against the
 * stand-in server, prints what the screen shows and saves target/start.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { HostTabs.RealTabHost.class, HostTabs.RealTabSpec.class,
		HostTabs.RealActivityGroup.class, HostTabs.RealTabActivity.class, HostTabs.HostLocalActivityManager.class })
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.awaitServer();
		TestSupport.bindXXService(RuntimeEnvironment.getApplication());
		Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
		View decor = main.getWindow().getDecorView();
		// the home tab has filled from the server, and its photos have had time to load
		TestSupport.waitUntil(() -> rows(decor) > 0, 20000);
		TestSupport.waitUntil(() -> false, 2000);
		StringBuilder shown = new StringBuilder();
		texts(decor, shown);
		System.out.println("==== Main1Activity shows ====\n" + shown);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target"), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static int rows(View v) {
		int n = v instanceof AbsListView && v.isShown() ? ((AbsListView) v).getCount() : 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += rows(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
