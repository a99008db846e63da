/*
 * Runs the launcher end to end with the HostTabs shadows, so its tab activities are really built
 * and resumed. It binds the service, opens Main1Activity and checks the tab count. It waits for
 * the home grid to fill, switches tabs with the bottom-bar layouts, then confirms the exit dialog
 * closes the app.
 */
package com.fenvafen.dealsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.GridView;

import com.fenvafen.dealsub.activity.Main1Activity;
import com.fenvafen.dealsub.activity.MainHomeActivity;
import com.fenvafen.dealsub.activity.MainLocalActivity;
import com.fenvafen.dealsub.activity.MainMyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens with its three tabs: home (filled from the server), nearby, my. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostTabs.RealTabHost.class, HostTabs.RealTabSpec.class, HostTabs.RealActivityGroup.class,
		HostTabs.RealTabActivity.class, HostTabs.HostLocalActivityManager.class })
public class LauncherTest {

	// getTabHost and getCurrentActivity are deprecated TabActivity/ActivityGroup APIs.
	@SuppressWarnings("deprecation")
	@Test
	public void launcherOpensWithItsThreeTabs() {
		TestSupport.awaitServer();
		TestSupport.bindXXService(RuntimeEnvironment.getApplication());
		// setup() runs through resume, so the group's onResume dispatches resume to the first tab
		// started by the host shadow.
		Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());

		MainHomeActivity home = (MainHomeActivity) main.getCurrentActivity();
		GridView gview_new = (GridView) home.findViewById(R.id.gview_new);
		// The grid is filled from the server asynchronously, so the test polls instead of
		// asserting at once.
		assertTrue(TestSupport.waitUntil(() -> gview_new.getCount() > 0));

		main.findViewById(R.id.mainLaout_local).performClick();
		assertTrue(main.getCurrentActivity() instanceof MainLocalActivity);
		// The tab tag is the simple class name of the tab's activity.
		assertEquals("MainLocalActivity", main.getTabHost().getCurrentTabTag());

		main.findViewById(R.id.mainLaout_my).performClick();
		assertTrue(main.getCurrentActivity() instanceof MainMyActivity);
		assertTrue(main.findViewById(R.id.mainLaout_my).isSelected());

		// Back asks first; 确定 closes the app
		TestSupport.pressBack(main);
		// The first Back only shows a confirmation dialog.
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work from the positive button before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
