/*
 * Drives wireless mode against the local site server: opening a channel and reopening it from the
 * cache with the server stopped, paging, search by button and by the enter key, going back to the
 * last results, the play history kept in save_id.db, and the labels for an empty channel, an
 * unreachable site and the watchdog timeout.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WirelessTest extends ActivityRun {
	/**
	 * PART_GROUP is the channel group these tests open; MUSIC and KIDS are child positions in it
	 * whose labels read Music and Kids.
	 */
	private static final int PART_GROUP = 1;
	private static final int MUSIC = 4, KIDS = 11;

	private void play(int position) {
		list().performItemClick(null, position, position);
	}

	/** The background of a channel row's label, as the channel list draws it. */
	private int background(int g, int c) {
		ViewGroup row = (ViewGroup) channels().getExpandableListAdapter().getChildView(g, c, false, null, channels());
		// The resource id the row's first child's background was made from, which tells the shown
		// channel's mark apart from the focus highlight.
		return shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId();
	}

	/** Holds the remote's OK key on a row, as a user does for the row's menu. */
	private void longPress(int position) {
		ListView rows = list();
		// Focus and selection come first so the keys reach the chosen row; holding past the
		// long-press timeout by 100 ms, then releasing with the same down time, makes one press
		// the list treats as long.
		rows.requestFocus();
		rows.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		rows.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		rows.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int historyRows() {
		// Flag 0 is SQLiteDatabase.OPEN_READWRITE; rows are counted straight from the file the
		// activity writes, and the database is closed even if the count fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(act.getDatabasePath("save_id.db").getPath(), null, 0);
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "flv_info");
		} finally {
			db.close();
		}
	}

	@Test
	public void browsesAChannelAndShowsItAgainFromTheCache() {
		start(new Intent());
		clickChannel(PART_GROUP, MUSIC);
		// Opening a child of the part group collapses the first group.
		assertFalse(channels().isGroupExpanded(0));
		assertEquals("Music 1 Page", label());
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("[2] Guitar lesson one", title(1));
		// The remote moves the selection one channel down: the shown one keeps its mark.
		int flat = channels().getFlatListPosition(ExpandableListView.getPackedPositionForChild(PART_GROUP, MUSIC + 1));
		channels().getOnItemSelectedListener().onItemSelected(channels(), null, flat, flat);
		assertEquals(R.drawable.btbksel, background(PART_GROUP, MUSIC));
		assertEquals(R.drawable.list_selector_background_focus, background(PART_GROUP, MUSIC + 1));
		// With the server stopped, the second click on Music can only be answered from what the
		// first load kept.
		sites.stop();
		clickChannel(PART_GROUP, MUSIC);
		assertEquals("Music 1 Page", label());
		assertEquals(4, list().getAdapter().getCount());
	}

	@Test
	public void pagesDownAndUp() {
		start(new Intent());
		clickChannel(PART_GROUP, MUSIC);
		assertFalse(act.findViewById(R.id.ButtonUP).isEnabled());
		assertTrue(act.findViewById(R.id.ButtonDOWN).isEnabled());
		click(R.id.ButtonDOWN);
		assertEquals("Music 2 Page", label());
		// w108 on page 2 is not transcoded.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("[1] Busking compilation", title(0));
		// Page 2 is Music's last, so the down button is disabled there.
		assertFalse(act.findViewById(R.id.ButtonDOWN).isEnabled());
		click(R.id.ButtonUP);
		assertEquals("Music 1 Page", label());
		assertEquals("[1] Piano at the station", title(0));
		assertFalse(act.findViewById(R.id.ButtonUP).isEnabled());
	}

	@Test
	public void searchesByButtonAndByEnter() {
		start(new Intent());
		search("g");
		// A one-letter keyword is refused with a toast and the Hot list stays.
		assertEquals(act.getString(R.string.MsgSearchWord), ShadowToast.getTextOfLatestToast());
		assertEquals("Hot 1 Page", label());
		search("guitar");
		assertEquals("guitar 1 Page", label());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("[1] Guitar lesson one", title(0));
		EditText key = act.findViewById(R.id.EditTextKey);
		key.setText("cucumber and a very long keyword indeed");
		key.onEditorAction(0);
		waitLoaded();
		// The key box keeps only the first 30 characters of the long keyword, and the label joins
		// them with the no-content text after a colon.
		assertEquals("cucumber and a very long keywo", key.getText().toString());
		assertEquals("cucumber and a very long keywo:" + act.getString(R.string.WebNoContext), label());
		key.setText("cucumber");
		key.onEditorAction(0);
		waitLoaded();
		assertEquals("[1] Cat versus cucumber", title(0));
	}

	@Test
	public void goesBackToTheLastResults() {
		start(new Intent());
		click(R.id.searcButton);
		// Before any search the button only shows a toast and leaves the three Hot rows.
		assertEquals(act.getString(R.string.MsgMustSearch), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list().getAdapter().getCount());
		search("guitar");
		clickChannel(PART_GROUP, MUSIC);
		sites.stop();
		// With the server stopped, the button restores the guitar results, so they were kept
		// rather than fetched again.
		click(R.id.searcButton);
		assertEquals("guitar 1 Page", label());
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void playsSavesAndReplaysFromHistory() {
		start(new Intent());
		play(1);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://vod.tudou.com/play/w102.mp4", view.getDataString());
		assertEquals("video/*", view.getType());
		assertEquals(1, historyRows());
		// One play before and 100 here make 101 plays in all, which leave 100 rows in flv_info.
		for (int i = 0; i < 100; i++)
			play(0);
		assertEquals(100, historyRows());
		click(R.id.historyutton);
		assertEquals(act.getString(R.string.history), label());
		assertEquals(100, list().getAdapter().getCount());
		// Row 99, the last shown, plays w101, the item at Hot row 0, and replaying it adds no row
		// beyond 100.
		play(99);
		assertEquals("http://vod.tudou.com/play/w101.mp4", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(100, historyRows());
	}

	@Test
	public void deletesOneHistoryItemThenAll() {
		start(new Intent());
		play(0);
		play(2);
		click(R.id.historyutton);
		shadowOf(act).clearNextStartedActivities();
		longPress(0);
		// A long press opens the row's menu and starts no player.
		assertNull(shadowOf(act).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, historyRows());
		// The remaining row was Hot's third item, yet history numbers it [1].
		assertEquals("[1] Speedrun world record", title(0));
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Entry 1 asks for confirmation; only the positive button clears the table and the list.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, historyRows());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void showsNoContentForAnEmptyChannelOrASilentSite() {
		start(new Intent());
		clickChannel(PART_GROUP, KIDS);
		// An empty channel shows its name with the no-content text.
		assertEquals("Kids:" + act.getString(R.string.WebNoContext), label());
		sites.stop();
		// Music was not loaded earlier in this test, so with the server stopped nothing cached
		// answers and the same no-content label results.
		clickChannel(PART_GROUP, MUSIC);
		assertEquals("Music:" + act.getString(R.string.WebNoContext), label());
		// The watchdog's message after ten minutes without an answer.
		act.mHandler.obtainMessage(tudouwidgetAct.ERR_TIMEOUT).sendToTarget();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Music:" + act.getString(R.string.MsgNetErr), label());
	}
}
