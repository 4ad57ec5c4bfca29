package com.gartalin.tudouwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.time.Duration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartalin.libs.Protect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sitestub.SiteServer;

/** Starts the sites' stand-in and the activity behind the protection check, and waits on loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityRun {
	protected SiteServer sites;
	protected ActivityController<tudouwidgetAct> controller;
	protected tudouwidgetAct act;

	@Before
	public void startSites() throws Exception {
		// Set before the activity is built, and cleared in stopAll, because it is static and would
		// carry into the next test.
		Protect.setVerified(true);
		// Started before the activity so that its first load already goes to these sites.
		sites = new SiteServer().useAsProxy();
	}

	@After
	public void stopAll() {
		// controller is null when a test failed before start().
		if (controller != null)
			controller.pause().stop().destroy();
		Protect.setVerified(false);
		if (sites != null)
			sites.stop();
	}

	protected tudouwidgetAct start(Intent intent) {
		controller = Robolectric.buildActivity(tudouwidgetAct.class, intent).setup();
		act = controller.get();
		waitLoaded();
		return act;
	}

	/** Runs the main Looper (10 ms of its clock a turn) until no page is loading, for at most 20 s. */
	protected void waitLoaded() {
		String loading = act.getString(R.string.loading);
		// A wall-clock limit, because the loader runs on a real thread that the Looper's clock
		// does not drive.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			String label = label();
			// Loaded means all three: the label is set, it no longer shows the loading text, and
			// the progress bar is hidden.
			if (label.length() > 0 && !label.contains(loading)
					&& act.findViewById(R.id.ProgressGet).getVisibility() != View.VISIBLE)
				break;
			try {
				// Real time for the loader thread to fetch; idleFor only moves the main Looper's
				// clock.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		// Runs whatever the loader posted after the last check, such as thumbnails and page
		// counters.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		act.findViewById(id).performClick();
		waitLoaded();
	}

	protected void search(String keyword) {
		((EditText) act.findViewById(R.id.EditTextKey)).setText(keyword);
		click(R.id.ButtonGo);
	}

	protected String label() {
		return ((TextView) act.findViewById(R.id.TextView_Page)).getText().toString();
	}

	protected ListView list() {
		return (ListView) act.findViewById(R.id.ListContext);
	}

	protected ExpandableListView channels() {
		return (ExpandableListView) act.findViewById(R.id.expandList);
	}

	/** The shown row's title text, built through the list's own adapter. */
	protected String title(int position) {
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(R.id.TextView_Title)).getText().toString();
	}

	/** Clicks child c of group g the way a user does: the group first, then the child. */
	protected void clickChannel(int g, int c) {
		ExpandableListView ev = channels();
		// Clicking an expanded group would collapse it, so the group is clicked only when
		// collapsed.
		if (!ev.isGroupExpanded(g))
			ev.performItemClick(null, ev.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		// Lets the expansion take effect before the child's flat position is computed.
		shadowOf(Looper.getMainLooper()).idle();
		int flat = ev.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		ev.performItemClick(null, flat, c);
		waitLoaded();
	}
}
