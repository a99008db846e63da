/*
 * Lets a TabActivity's tabs really run under Robolectric. The four empty @Implements classes take
 * the place of Robolectric's own shadows, so the framework's TabHost, TabSpec, ActivityGroup and
 * TabActivity code runs unchanged. HostLocalActivityManager builds each tab's activity with an
 * ActivityController keyed by tab id. It then drives those activities through resume, pause, stop
 * and destroy when the group activity dispatches them. Each manager instance keeps its own started
 * controllers, the ids now resumed, whether the group is resumed, and the current tab id.
 */
package com.fenvafen.dealsub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for Main1Activity's tabs, for tests that name these shadows in @Config:
 * Robolectric's own TabHost/TabActivity shadows only record the tabs and start nothing.
 */
public final class HostTabs {
	/**
	 * Holder for the nested shadow classes only; it is never instantiated.
	 */
	private HostTabs() {
	}

	/** These let the real TabHost and TabActivity run. */
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Extends RealActivityGroup because TabActivity extends ActivityGroup, just as ActivityGroup's
	 * shadow extends ShadowActivity.
	 */
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * Plays the host's part for the tab activities (Robolectric cannot launch embedded
	 * activities): builds each one with its intent and runs it through the group's lifecycle.
	 */
	@Implements(android.app.LocalActivityManager.class)
	public static class HostLocalActivityManager {
		/**
		 * Insertion order means lifecycle dispatches reach tabs in the order they were first
		 * started.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		/**
		 * Ids whose activity is resumed, so dispatchResume never resumes a tab twice and
		 * dispatchPause only pauses tabs that were resumed.
		 */
		private final Set<String> resumed = new HashSet<>();
		private boolean groupResumed;
		private String currentId;

		/**
		 * The first call for an id builds the activity from the intent's explicit component and
		 * takes it through create, start and postCreate, stopping short of resume. Later calls
		 * reuse that controller and ignore the new intent, so a tab keeps its state. If the group
		 * is already resumed, dispatchResume resumes just the new tab. The window is returned
		 * because TabHost shows its decor view as the tab content.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				started.put(id, c);
			}
			currentId = id;
			if (groupResumed) {
				dispatchResume();
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until the first startActivity call sets currentId.
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		/**
		 * No-op: no tab state is restored, matching saveInstanceState returning null.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		/**
		 * Example: tabs A and B started, then the group resumes, so both are resumed. A later
		 * startActivity for C calls this again and only C is resumed, because add returns false
		 * for A and B.
		 */
		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			for (Map.Entry<String, ActivityController<? extends Activity>> e : started.entrySet()) {
				if (resumed.add(e.getKey())) {
					e.getValue().resume();
				}
			}
		}

		/**
		 * Clears groupResumed so tabs started while the group is paused stay unresumed until the
		 * next dispatchResume.
		 */
		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			for (Map.Entry<String, ActivityController<? extends Activity>> e : started.entrySet()) {
				if (resumed.remove(e.getKey())) {
					e.getValue().pause();
				}
			}
		}

		/**
		 * Stops every started tab, whether or not it was resumed.
		 */
		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> c : started.values()) {
				c.stop();
			}
		}

		/**
		 * Clearing after destroy means a later startActivity with the same id builds a fresh
		 * activity.
		 */
		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : started.values()) {
				c.destroy();
			}
			started.clear();
		}
	}
}
