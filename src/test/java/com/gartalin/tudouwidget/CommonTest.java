/*
 * Exercises the Common helpers on a small real folder tree and on Robolectric's graphics: file
 * search by pattern, text readers with and without the UTF-8 mark, listing, sizing and counting
 * files, the copy with its Handler reports and its cancel, deletion, drawing helpers and two value
 * checks. makeFiles rebuilds the same tree before each test, so every size and count asserted
 * below comes from it. The copy tests read Common's reports through Recorder and waitFor, which
 * drive the main Looper while the copy proceeds.
 */
package com.gartalin.tudouwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartalin.tudouwidget.Common.Common;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void makeFiles() throws IOException {
		// The tree holds four files, 300 + 10 + 50 + 7 = 367 bytes, one of them inside sub;
		// sumsSizesAndCountsFiles depends on exactly these figures.
		dir = tmp.newFolder("media");
		write(new File(dir, "b.MP3"), new byte[300]);
		write(new File(dir, "a.lrc"), new byte[10]);
		write(new File(dir, "c.mp3"), new byte[50]);
		new File(dir, "sub").mkdir();
		write(new File(dir, "sub/d.txt"), new byte[7]);
	}

	private static File write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] cat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	public void findsTheFirstFileByPattern() {
		// With false only the bare name comes back, and a trailing slash on the folder path is
		// accepted; with true the absolute path comes back and the upper-case pattern still finds
		// a.lrc.
		assertEquals("a.lrc", Common.FindFirstFile(dir.getPath() + "/", ".*\\.lrc", false));
		assertEquals(new File(dir, "a.lrc").getAbsolutePath(), Common.FindFirstFile(dir.getPath(), "A\\.LRC", true));
		// A folder whose name matches is not returned, and a folder that does not exist gives null
		// rather than an exception.
		assertNull(Common.FindFirstFile(dir.getPath(), "sub", false));
		assertNull(Common.FindFirstFile(new File(dir, "none").getPath(), ".*", false));
		// The first keyword with a match wins over a later one.
		assertEquals("a.lrc", Common.FindFirstFile(dir.getPath(), new String[] {".*\\.wma", ".*\\.lrc", "b\\.mp3"}, false));
		assertNull(Common.FindFirstFile(dir.getPath(), new String[] {"x"}, true));
	}

	@Test
	public void readsTextWithAndWithoutTheUtf8Mark() throws IOException {
		// The mark is written ahead of UTF-8 text, and the first line read back must be the text
		// alone, without the mark's bytes.
		File marked = write(new File(dir, "u.txt"), cat(Common.UTF_8_HEAD, "héllo\nsecond".getBytes(StandardCharsets.UTF_8)));
		assertEquals("héllo", Common.GetReader(marked.getPath()).readLine());
		// Without the mark, GB2312 bytes must still read back as the same Chinese characters.
		File plain = write(new File(dir, "g.txt"), "读书abc\n".getBytes("GB2312"));
		assertEquals("读书abc", Common.GetReader(plain.getPath()).readLine());
		// A folder path and a null path both give null instead of a reader.
		assertNull(Common.GetReader(dir.getPath()));
		assertNull(Common.GetReader(null));
		assertEquals("two", Common.GetReaderFromStr("one\ntwo").lines().skip(1).findFirst().get());
		assertNull(Common.GetReaderFromStr(null));
		assertEquals("读书", Common.GetReaderFromStr("读书\n").readLine());
	}

	@Test
	public void listsFilesByExtensionOverASize() {
		File[] big = Common.GetAllExtFile(dir.getPath(), ".mp3", 50);
		// c.mp3 is exactly 50 bytes and is left out, so the bound excludes equal sizes; b.MP3
		// answering to ".mp3" shows the extension compare ignores case. No match gives null, not
		// an empty array.
		assertEquals(1, big.length);
		assertEquals("b.MP3", big[0].getName());
		assertEquals(2, Common.GetAllExtFile(dir.getPath(), ".MP3", 0).length);
		assertNull(Common.GetAllExtFile(dir.getPath(), ".wma", 0));
		assertNull(Common.GetAllExtFile(dir.getPath(), null, 0));
	}

	@Test
	public void sumsSizesAndCountsFiles() {
		assertEquals(367, Common.GetAllSize(dir.getPath()));
		// Four counts files only: d.txt inside sub is counted, the sub folder itself is not.
		assertEquals(4, Common.GetAllNum(dir.getPath()));
		assertEquals(0, Common.GetAllSize(new File(dir, "none").getPath()));
		assertEquals(0, Common.GetAllNum(new File(dir, "none").getPath()));
	}

	/** Records what the copy reports; cancels the copy at its start when asked to. */
	private static class Recorder extends Handler {
		final List<Integer> seen = new ArrayList<Integer>();
		final boolean cancelAtStart;

		Recorder(boolean cancelAtStart) {
			super(Looper.getMainLooper());
			this.cancelAtStart = cancelAtStart;
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			if (cancelAtStart && msg.what == Common.COPY_START)
				Common.copyFileCancel();
			return super.sendMessageAtTime(msg, uptimeMillis);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			seen.add(msg.what);
		}

		synchronized boolean saw(int what) {
			return seen.contains(what);
		}
	}

	private static void waitFor(Recorder h, int what) throws InterruptedException {
		// Up to 500 turns, each advancing the main Looper's clock by 10 ms and letting 10 ms of
		// real time pass for the copy; the loop stops as soon as the wanted code has been handled.
		for (int i = 0; i < 500 && !h.saw(what); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// A short pause and a full idle deliver reports sent just after the awaited one, so later
		// saw checks find them too.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void copiesATreeWithProgressClashesAndCover() throws Exception {
		File dst = tmp.newFolder("dst");
		// Registers StatFs figures for dst, so a free-space lookup on that folder has an answer
		// under Robolectric.
		ShadowStatFs.registerStats(dst, 1000, 1000, 1000);
		write(new File(dst, "b.MP3"), new byte[1]);
		Recorder h = new Recorder(false);
		// Overwrite off: the clash with the 1-byte b.MP3 already in dst is settled by writing
		// "Copy b.MP3", built from the prefix argument, beside it.
		Common.copyFile(new ArrayList<String>(Arrays.asList(new File(dir, "b.MP3").getPath())), dst.getPath(), false, h, "Copy");
		waitFor(h, Common.COPY_ONEOK);
		assertEquals(300, new File(dst, "Copy b.MP3").length());
		assertEquals(1, new File(dst, "b.MP3").length());
		assertTrue(h.saw(Common.COPY_START));
		assertTrue(h.saw(Common.COPY_PERCENT));

		Recorder cover = new Recorder(false);
		// Overwrite on: the same copy replaces the 1-byte file in place.
		Common.copyFile(new ArrayList<String>(Arrays.asList(new File(dir, "b.MP3").getPath())), dst.getPath(), true, cover, "Copy");
		waitFor(cover, Common.COPY_ONEOK);
		assertEquals(300, new File(dst, "b.MP3").length());

		Recorder tree = new Recorder(false);
		// A folder is copied with its contents; COPY_REFRESH_UI is awaited as the end of the whole
		// run.
		Common.copyFile(new ArrayList<String>(Arrays.asList(new File(dir, "sub").getPath())), dst.getPath(), false, tree, "Copy");
		waitFor(tree, Common.COPY_REFRESH_UI);
		assertEquals(7, new File(dst, "sub/d.txt").length());
		assertFalse(tree.saw(Common.COPY_ONEERROR));

		// Overwrite on, into the folder that holds the file: the file is copied beside itself.
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
		Recorder same = new Recorder(false);
		Common.copyFile(new ArrayList<String>(Arrays.asList(new File(dir, "c.mp3").getPath())), dir.getPath(), true, same, "Copy");
		waitFor(same, Common.COPY_REFRESH_UI);
		assertEquals(50, new File(dir, "c.mp3").length());
		assertEquals(50, new File(dir, "Copy c.mp3").length());
	}

	@Test
	public void cancelledCopyLeavesNoPartialFile() throws Exception {
		File dst = tmp.newFolder("dst");
		ShadowStatFs.registerStats(dst, 100000, 100000, 100000);
		File big = write(new File(dir, "big.bin"), new byte[1 << 20]);
		// Recorder(true) cancels as the copy sends COPY_START, so neither the 1 << 20 =
		// 1048576-byte target nor a COPY_ONEOK may appear.
		Recorder h = new Recorder(true);
		Common.copyFile(new ArrayList<String>(Arrays.asList(big.getPath())), dst.getPath(), false, h, "Copy");
		waitFor(h, Common.COPY_REFRESH_UI);
		assertFalse(new File(dst, "big.bin").exists());
		assertFalse(h.saw(Common.COPY_ONEOK));
	}

	@Test
	public void deletesATree() throws IOException {
		Common.Delete(dir.getPath());
		assertFalse(dir.exists());
		// A second Delete on a folder already gone must return without throwing.
		Common.Delete(dir.getPath());
	}

	@Test
	public void drawsSizedBitmapsAndShapes() {
		Bitmap path = Common.DrawBitmap(new Path(), 30, 20, Color.RED);
		assertEquals(30, path.getWidth());
		assertEquals(20, path.getHeight());
		assertEquals(40, Common.DrawBitmap(40, 10, 2, Color.BLUE).getWidth());
		assertEquals(12, Common.DrawBitmap(40, 12, 2, 3, Color.BLUE).getHeight());
		Bitmap round = Common.DrawRoundRectBitmap(50, 50, Color.GREEN, new ColorDrawable(Color.WHITE));
		assertEquals(50, round.getWidth());
		ShapeDrawable shape = Common.getShapeDraw(60, 30, 5, Color.YELLOW, 1);
		assertEquals(Color.YELLOW, shape.getPaint().getColor());
		// A zero width or height gives null from each drawing helper checked here, instead of a
		// bitmap or shape.
		assertNull(Common.DrawBitmap(new Path(), 0, 20, Color.RED));
		assertNull(Common.DrawBitmap(10, 0, 1, Color.RED));
		assertNull(Common.DrawBitmap(0, 10, 1, 1, Color.RED));
		assertNull(Common.DrawRoundRectBitmap(0, 5, Color.RED, null));
		assertNull(Common.getShapeDraw(5, 0, 1, Color.RED, 0));
	}

	@Test
	public void checksDigitsAndInvertsColours() {
		assertTrue(Common.isNumeric("0123"));
		assertTrue(Common.isNumeric(""));
		assertFalse(Common.isNumeric("12a"));
		assertFalse(Common.isNumeric(null));
		// OppoColor keeps alpha and turns each colour channel into 255 minus itself: 0x10 becomes
		// 0xEF, 0x20 0xDF, 0x30 0xCF; under alpha 0x80, channels 00, FF, 00 become FF, 00, FF.
		assertEquals(0xFFEFDFCF, Common.OppoColor(0xFF102030));
		assertEquals(0x80FF00FF, Common.OppoColor(0x8000FF00));
		// UTF_8_HEAD is pinned to three bytes, the same prefix written in
		// readsTextWithAndWithoutTheUtf8Mark.
		assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Common.UTF_8_HEAD);
	}
}
