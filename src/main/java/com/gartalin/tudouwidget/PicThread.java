package com.gartalin.tudouwidget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gartalin.tudouwidget.parser.VideoURLParser;
import com.gartalin.tudouwidget.parser.YoutobeParser;
import com.gartalin.tudouwidget.parser.heidouParser;
import com.gartalin.tudouwidget.parser.tudouNode;
import com.gartalin.tudouwidget.parser.tudouParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a site's list into a VideoList on its own Looper thread, looks up each item's
 * play address and thumbnail, and reports to the activity's Handler: 11 items shown, 17 a
 * thumbnail arrived, 19 playable count (arg1), 18 finished, 16 nothing to show.
 */
public class PicThread extends Thread {
	private static final String TAG = "PicThread";
	static final int LOAD = 10;
	private static final int HTTP_TIMEOUT = 15000;
	/** YouTube feeds are asked for this many entries a page (max-results in youtubeUrl). */
	public static final int PAGE_SIZE = 5;

	private final Resources res;
	private final String url;
	private final Handler ui;
	/** Posts list changes to the UI thread apart from the activity's own message codes. */
	private Handler uiPost;
	private final VideoList list;
	private volatile boolean exit = false;
	private AlbumArtHandler handler;

	public class AlbumArtHandler extends Handler {
		AlbumArtHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD)
				Load();
		}
	}

	/**
	 * Starts the thread and blocks until run() has built the handler, so GetThreadHandle() is
	 * non-null on return. An interrupt ends the wait early and can leave it null.
	 */
	public PicThread(Resources res, String url, Handler ui, VideoList list) {
		this.res = res;
		this.url = url;
		this.ui = ui;
		this.list = list;
		// Runnables posted here run on the same thread as the activity's messages, so list changes
		// and codes 11/18/19 stay in order with them.
		uiPost = new Handler(ui.getLooper());
		start();
		synchronized (this) {
			// The loop, not a single wait(), guards against a wake-up that comes before run() has
			// set the handler.
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/** For single look-ups on the caller's thread; no thread is started. */
	public PicThread(Resources res, Handler ui) {
		this.res = res;
		this.url = null;
		this.ui = ui;
		this.list = null;
	}

	@Override
	public void run() {
		// prepare() must come before the handler is built; the handler binds to this thread's
		// Looper.
		Looper.prepare();
		synchronized (this) {
			handler = new AlbumArtHandler(Looper.myLooper());
			// Wakes the constructor, which waits on this same monitor.
			notifyAll();
		}
		Looper.loop();
	}

	public AlbumArtHandler GetThreadHandle() {
		return handler;
	}

	/** Stops the load at the next item; nothing it still finds reaches the list. */
	public void SetExit() {
		exit = true;
		// Cleared at once, not when the loader notices, so the UI stops waiting right away.
		if (list != null)
			list.Loading = false;
	}

	public void onDestroy() {
		if (handler != null)
			handler.getLooper().quit();
	}

	public static int GetCur_moList(VideoList list) {
		return list.moIndex;
	}

	private void Load() {
		if (exit)
			return;
		list.Loading = true;
		// The page number comes from the last loaded page. With curPage 2 this loads 3 when going
		// forward and 1 when going back.
		final int page = list.next_page ? list.getCurPage() + 1 : list.getCurPage() - 1;
		int type = tudouwidgetAct.getType();
		// YouTube takes the index of the page's first entry, not a page number. Page 3 gives
		// (3-1)*5+1 = 11.
		int index = (type == tudouwidgetAct.YOUTUBE) ? (page - 1) * PAGE_SIZE + 1 : page;
		// body is null when the fetch fails, and that null goes on to the parser.
		String body = getHttp(url.replace("%d", String.valueOf(index)));
		final VideoList parsed;
		if (type == tudouwidgetAct.TUDOUWIRELESS)
			parsed = tudouParser.parseWirelessHTML(res, body);
		else if (type == tudouwidgetAct.TUDOU)
			parsed = tudouParser.parseHTML(res, body);
		else if (type == tudouwidgetAct.HEIDOU)
			parsed = heidouParser.parseHTML(res, body, tudouwidgetAct.getCurChannel(), list.Type);
		else
			parsed = YoutobeParser.parseHTML(res, body, PAGE_SIZE);

		// A failed fetch and an empty page both end in code 16, with Loading cleared on the UI
		// thread.
		if (parsed == null || parsed.size() == 0) {
			postToUi(new Runnable() {
				public void run() {
					list.Loading = false;
					ui.obtainMessage(16).sendToTarget();
				}
			});
			return;
		}
		List<tudouNode> found = new ArrayList<tudouNode>();
		for (int i = 0; i < parsed.size(); i++)
			found.add(parsed.getItem(i));
		// moList and moIndex are written from this thread, so readers on the UI thread see them
		// change while a load runs.
		list.moList = found;
		list.moIndex = 0;
		final List<tudouNode> playable = new ArrayList<tudouNode>();
		for (tudouNode node : found) {
			// Returning here posts nothing. The shown list stays as it was, and SetExit has
			// already cleared Loading.
			if (exit)
				return;
			if (PlayUrl(type, node) != null)
				playable.add(node);
			// Counts every item handled, including the ones with no play address.
			list.moIndex++;
		}
		// The shown list is replaced only after every play look-up, and only with the items that
		// have a play address.
		postToUi(new Runnable() {
			public void run() {
				list.Clear();
				for (tudouNode node : playable)
					list.addItem(node);
				// The count changed: the ListView hears of it before it can lay out again.
				ui.handleMessage(ui.obtainMessage(11, list));
			}
		});
		// Thumbnails come after the list is shown. Each one that arrives sends code 17; a failed
		// one is skipped.
		for (tudouNode node : playable) {
			if (exit)
				return;
			Bitmap bmp = getBitmap(node.getpicURL());
			if (bmp != null) {
				node.setBitmap(bmp);
				ui.obtainMessage(17, list).sendToTarget();
			}
		}
		// The page counters change only after all thumbnails. Code 19 (playable count) goes out
		// before 18.
		postToUi(new Runnable() {
			public void run() {
				list.settotalPage(parsed.gettotalPage());
				list.setCurPage(page);
				// actPage is kept one past curPage, matching VideoList's starting 0 and 1.
				list.setActPage(page + 1);
				list.Loading = false;
				ui.obtainMessage(19, playable.size(), 0).sendToTarget();
				ui.obtainMessage(18, list).sendToTarget();
			}
		});
	}

	/**
	 * exit is checked when the job runs, not when it is posted, so SetExit also drops changes
	 * already queued.
	 */
	private void postToUi(final Runnable job) {
		uiPost.post(new Runnable() {
			public void run() {
				if (!exit)
					job.run();
			}
		});
	}

	/** Fills in the item's play address for the current site type; null when it has none. */
	private String PlayUrl(int type, tudouNode node) {
		String id = node.getitemId();
		if (type == tudouwidgetAct.TUDOUWIRELESS) {
			String[] arr = tudouwidgetAct.GetWebStu.TudouWirelessUrlArr;
			// This branch returns the parser's result as it is; node.setUrl is not called here.
			return VideoURLParser.GetWirelessUrl(res, node, getHttp(String.format(arr[3], id)));
		}
		String address;
		if (type == tudouwidgetAct.TUDOU)
			address = VideoURLParser.getFlvVideo(getHttp(String.format(tudouwidgetAct.GetWebStu.TudouUrlArr[2], id)));
		else if (type == tudouwidgetAct.HEIDOU)
			address = VideoURLParser.getHDVideo(getHttp(String.format(tudouwidgetAct.GetWebStu.HDUrlArr[2], id)));
		else
			address = IsFlv(id);
		node.setUrl(address);
		return address;
	}

	/** A playable address for a YouTube id from the video-info pages, or null when none answers. */
	public String IsFlv(String itemId) {
		String[] arr = tudouwidgetAct.GetWebStu.YoutubeUrlArr;
		// Tries only the last two entries of YoutubeUrlArr, in order. The array needs at least two
		// entries. The first address that parses and answers 200 wins.
		for (int i = arr.length - 2; i < arr.length; i++) {
			String address = YoutobeParser.getVideo_from_get_video_info(getHttp(String.format(arr[i], itemId)));
			if (address != null && isOpenHttpConnectionPageOk(address))
				return address;
		}
		return null;
	}

	public boolean isOpenHttpConnectionPageOk(String address) {
		HttpURLConnection conn = null;
		try {
			conn = open(address);
			// getResponseCode() sends the request. A timeout or any other IOException counts as
			// not OK.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String address) throws IOException {
		URL u = new URL(address);
		try {
			// Quotes what a typed keyword may bring (spaces, non-ASCII) before it goes on the wire.
			u = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
					u.getQuery(), u.getRef()).toURL();
		} catch (URISyntaxException e) {
			// Wrapped so callers treat a malformed address like a network failure.
			throw new IOException(e);
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		// Both limits apply: 15 s to connect, and 15 s for each read.
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		return conn;
	}

	/** The body of an HTTP 200 answer, or null. */
	private static byte[] fetch(String address) {
		if (address == null)
			return null;
		HttpURLConnection conn = null;
		try {
			conn = open(address);
			// A non-200 answer yields null, the same as a failure; its body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// The failure is logged and swallowed. Callers only ever see null.
			Log.v(TAG, address + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String getHttp(String address) {
		byte[] body = fetch(address);
		// Decoded as UTF-8 whatever charset the server declares.
		return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
	}

	private static Bitmap getBitmap(String address) {
		byte[] body = fetch(address);
		// decodeByteArray returns null for bytes it cannot decode, so a body that is not an image
		// gives no thumbnail.
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}
}
