/*
 * Checks the first start: with the protection check passed the activity opens on the wireless Hot
 * channel with thumbnails and a playable count; the search box shows only once the window is laid
 * out; and without the check the activity finishes at create.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.libs.Protect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends ActivityRun {

	@Test
	public void opensOnTheWirelessHotChannel() {
		start(new Intent());
		assertFalse(act.isFinishing());
		assertEquals(2, channels().getExpandableListAdapter().getGroupCount());
		assertEquals("Hot 1 Page", label());
		// w103 is not transcoded for phones, so only three of the four hot items show.
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("[1] Street magic tricks", title(0));
		assertEquals("[3] Speedrun world record", title(2));
		View row = list().getAdapter().getView(1, null, list());
		assertTrue(((TextView) row.findViewById(R.id.TextView_Desc)).getText().toString().startsWith("piano,live, A stranger"));
		String part = ((TextView) row.findViewById(R.id.TextView_Part)).getText().toString();
		assertEquals("Channel: Hot\nTime: 4 min", part);
		// A BitmapDrawable on the snapshot shows the thumbnail fetch reached the row.
		assertTrue(((ImageView) row.findViewById(R.id.ImageView_Snapshot)).getDrawable() instanceof BitmapDrawable);
		// The toast carries the playable count, 3 here, matching the rows shown.
		assertEquals("3 playable videos", ShadowToast.getTextOfLatestToast());
		assertFalse(act.findViewById(R.id.ButtonUP).isEnabled());
		// Only one page, so both paging buttons are disabled.
		assertFalse(act.findViewById(R.id.ButtonDOWN).isEnabled());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.Tudou_HD).getVisibility());
	}

	@Test
	public void showsTheSearchBoxOnceTheButtonsAreLaidOut() {
		// Resumed but not made visible, so the window is not laid out; 300 ms of Looper clock
		// leaves the box hidden until visible() lays it out.
		controller = Robolectric.buildActivity(tudouwidgetAct.class, new Intent()).create().start().resume();
		act = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.EditTextKey).getVisibility());
		controller.visible();
		waitLoaded();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, act.findViewById(R.id.EditTextKey).getVisibility());
	}

	@Test
	public void finishesAtTheProtectionCheckWithoutIt() {
		Protect.setVerified(false);
		// The activity is not stored in controller, so stopAll runs no pause, stop or destroy on
		// it.
		tudouwidgetAct refused = Robolectric.buildActivity(tudouwidgetAct.class, new Intent()).create().get();
		assertTrue(refused.isFinishing());
	}
}
