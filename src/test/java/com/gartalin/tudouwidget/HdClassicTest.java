/*
 * Runs the activity with the HD site switched on and checks HD mode: its four channel groups,
 * paging by the site's page count, the long-click menu that plays an item or searches its album,
 * keyword search, and the switch to the classic site and back to HD. Every test begins in HD mode,
 * because showHd sets the system property before the activity starts and then clicks Tudou_HD.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HdClassicTest extends ActivityRun {

	@Before
	public void showHd() {
		// Set before start, since the HD button shows only when the property is present at start;
		// StartTest finds it INVISIBLE without it.
		System.setProperty("heidou_visible", "yes");
		start(new Intent());
		assertEquals(View.VISIBLE, act.findViewById(R.id.Tudou_HD).getVisibility());
		click(R.id.Tudou_HD);
	}

	@After
	public void hideHd() {
		// Cleared so later tests in the same JVM start with the HD button hidden.
		System.clearProperty("heidou_visible");
	}

	private String part(int position) {
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(R.id.TextView_Part)).getText().toString();
	}

	@Test
	public void hdShowsItsGroupsAndTheRecommendedList() {
		assertEquals(4, channels().getExpandableListAdapter().getGroupCount());
		assertEquals("Recommended 1 Page", label());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("[1] Harbour heist", title(0));
		assertTrue(part(0).startsWith("Channel: Action\n"));
	}

	@Test
	public void hdPartChannelPagesByItsPageCount() {
		clickChannel(1, 0);
		assertEquals("Action 1 Page", label());
		assertEquals(4, list().getAdapter().getCount());
		assertTrue(act.findViewById(R.id.ButtonDOWN).isEnabled());
		click(R.id.ButtonDOWN);
		// h206 has no copy to play.
		assertEquals("Action 2 Page", label());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("[1] Night train", title(0));
		clickChannel(2, 1);
		assertTrue(part(0).startsWith("Channel: Crime\n"));
	}

	@Test
	public void hdLongClickPlaysOrListsTheAlbum() {
		// Long-clicking row 1 opens a menu whose second entry searches the row's album, labelled
		// with the album name in quotes.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\"Harbour heist saga\" search this album",
				dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog).clickOnItem(0);
		// h202 has m4v and 3gp copies: m4v comes first.
		assertEquals("http://vod.tudou.com/play/h202.m4v", shadowOf(act).getNextStartedActivity().getDataString());
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		// Entry 1 of row 0's menu runs the album search, which replaces the list with the album's
		// two items under the album's own page label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitLoaded();
		assertEquals("Harbour heist saga 1 Page", label());
		assertEquals(2, list().getAdapter().getCount());
		list().performItemClick(null, 0, 0);
		assertEquals("http://vod.tudou.com/play/h201.f4v", shadowOf(act).getNextStartedActivity().getDataString());
		// A long click that ends in play leaves no album search behind for the next keyword.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		search("action");
		assertEquals(4, list().getAdapter().getCount());
	}

	@Test
	public void hdSearchPagesByItsPageCount() {
		search("action");
		assertEquals("action 1 Page", label());
		assertEquals(4, list().getAdapter().getCount());
		assertTrue(act.findViewById(R.id.ButtonDOWN).isEnabled());
		click(R.id.ButtonDOWN);
		assertEquals("action 2 Page", label());
		// Page 2 is the keyword's last, so the down button is disabled there.
		assertFalse(act.findViewById(R.id.ButtonDOWN).isEnabled());
	}

	@Test
	public void classicListsChannelsAndSearches() {
		// A second click on Tudou_HD leaves HD mode for the classic site: two groups, the second
		// holding ten channels, opening on Today.
		click(R.id.Tudou_HD);
		ExpandableListAdapter groups = channels().getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals(10, groups.getChildrenCount(1));
		assertEquals("Today 1 Page", label());
		// c304 has only an mp4 copy, and the classic API plays flv.
		assertEquals(3, list().getAdapter().getCount());
		assertTrue(part(0).startsWith("Channel: Fun\n"));
		assertTrue(part(1).startsWith("Channel: Film\n"));
		clickChannel(1, 2);
		assertEquals("Film 1 Page", label());
		assertEquals(1, list().getAdapter().getCount());
		list().performItemClick(null, 0, 0);
		assertEquals("http://vod.tudou.com/play/c302.flv", shadowOf(act).getNextStartedActivity().getDataString());
		search("concert");
		assertEquals("concert 1 Page", label());
		assertEquals("[1] Concert opener", title(0));
		// A third click returns to HD mode and its Recommended list.
		click(R.id.Tudou_HD);
		assertEquals("Recommended 1 Page", label());
	}
}
