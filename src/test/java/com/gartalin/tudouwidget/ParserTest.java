/*
 * Checks two parser edge cases: a summary just wider than one line keeps all its text once broken,
 * and a classic page with no item array gives null.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Paint;

import com.gartalin.tudouwidget.parser.tudouNode;
import com.gartalin.tudouwidget.parser.tudouParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void summaryJustOverOneLineKeepsItsRestOnTheSecond() {
		tudouNode node = new tudouNode();
		Paint paint = new Paint();
		String text = "";
		// Words are added until the text measures wider than TEXTVIEW_WIDTH, then "end", so only a
		// short tail spills onto a second line.
		while (paint.measureText(text) <= tudouNode.TEXTVIEW_WIDTH)
			text += "word ";
		text += "end";
		node.setSummary(text);
		assertEquals(text, node.getsummary().replace("\n", ""));
	}

	@Test
	public void classicPageWithoutAnItemArrayGivesNoList() {
		String meta = "{\"note\":\"" + "x".repeat(100) + "\"}";
		assertNull(tudouParser.parseHTML(RuntimeEnvironment.getApplication().getResources(), "[" + meta + ",[0]]"));
	}
}
