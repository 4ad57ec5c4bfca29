/*
 * Drives the widget's YouTube mode through Robolectric and checks the page label, row titles, the
 * widths of the rating stars, paging, and the stream address handed to the player. The expected
 * numbers follow from the catalogue and the token counting in the site server. Each test starts
 * the activity with the YOUTUBE extra set to false.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class YoutubeTest extends ActivityRun {
	/**
	 * %s is the video id and %d is the token. The token rises each time that id's video info is
	 * fetched again.
	 */
	private static final String STREAM = "http://v.youtube.com/videoplayback?id=%s&token=%d&itag=5&cheat=cheat.flv";

	private void startYoutube() {
		start(new Intent().putExtra("YOUTUBE", false));
	}

	/**
	 * Builds a new row from the adapter rather than reading an on-screen child, so any position
	 * works. The result is the star drawable's intrinsic width in pixels.
	 */
	private int ratingWidth(int position) {
		View row = list().getAdapter().getView(position, null, list());
		return ((ImageView) row.findViewById(R.id.ImageView_rating)).getDrawable().getIntrinsicWidth();
	}

	/**
	 * Returns the data URI of the next started activity and consumes that intent, so each play is
	 * read exactly once.
	 */
	private String played(int position) {
		list().performItemClick(null, position, position);
		return shadowOf(act).getNextStartedActivity().getDataString();
	}

	@Test
	public void firstFeedShowsRatingsAndPages() {
		// The variable is read as a system property, so it must be set before start and cleared in
		// finally, even if start throws, so that later tests never see it.
		System.setProperty("heidou_visible", "yes");
		try {
			startYoutube();
		} finally {
			System.clearProperty("heidou_visible");
		}
		// Even with the variable set to yes, the HD button stays hidden in this mode.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.Tudou_HD).getVisibility());
		assertEquals(R.drawable.youtobelogo,
				shadowOf(act.findViewById(R.id.ImageView_logo).getBackground()).getCreatedFromResId());
		assertEquals("Top rated 1 Page", label());
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("[1] Mountain timelapse", title(0));
		// The strip is five 20 px stars: 4.8 shows five, 4.2 four, 1.2 one.
		assertEquals(100, ratingWidth(0));
		assertEquals(80, ratingWidth(1));
		assertEquals(20, ratingWidth(4));
		click(R.id.ButtonDOWN);
		assertEquals("Top rated 2 Page", label());
		assertEquals("[1] Chess endgames", title(0));
		// Page 2 is the last page of this feed, so the down button is disabled.
		assertFalse(act.findViewById(R.id.ButtonDOWN).isEnabled());
	}

	@Test
	public void ratedRowsShowTheirStarsAfterTheHistoryList() {
		startYoutube();
		for (int i = 0; i < 3; i++)
			played(i);
		search("bread");
		// History shows three unrated rows, two of them new; the feed then takes those rows over.
		click(R.id.historyutton);
		clickChannel(0, 0);
		for (int i = 0; i < list().getChildCount(); i++)
			assertEquals(View.VISIBLE, list().getChildAt(i).findViewById(R.id.ImageView_rating).getVisibility());
	}

	@Test
	public void anotherFeedAndSearch() {
		startYoutube();
		clickChannel(0, 1);
		// yt07 has no stream left, so IsFlv finds nothing for it.
		assertEquals("Most viewed 1 Page", label());
		assertEquals(2, list().getAdapter().getCount());
		search("nature");
		assertEquals("nature 1 Page", label());
		assertEquals("[2] Penguin march", title(1));
	}

	@Test
	public void playsAndReplaysFromHistoryWithAFreshAddressWhenNeeded() {
		startYoutube();
		// The first load of yt02 hands out token 1.
		assertEquals(String.format(STREAM, "yt02", 1), played(1));
		click(R.id.historyutton);
		// While token 1 is still current, history replays the stored address unchanged.
		assertEquals(String.format(STREAM, "yt02", 1), played(0));
		// Loading yt02 again hands out a new address, so the stored one stops answering.
		search("bread");
		assertTrue(label().startsWith("bread"));
		click(R.id.historyutton);
		// The search took token 2, so the stored address is dead and replay fetches again, which
		// gives token 3.
		assertEquals(String.format(STREAM, "yt02", 3), played(0));
	}
}
