/*
 * Answers the video sites' HTTP requests from catalogue.json. The constructor loads the page size
 * and the videos and starts the server. useAsProxy must then run so that requests reach it, and
 * handle turns a null answer into an empty 404. The tokens map links the two YouTube hosts: each
 * videoInfo call raises an id's token, and streamAnswers accepts only the newest token.
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video sites the app reads (the wireless API, the classic API, the HD section,
 * YouTube's GData feeds and video-info pages, their thumbnail and video hosts). It is no part of
 * the app: an HTTP server on a free loopback port that is used as the HTTP proxy
 * (http.proxyHost/http.proxyPort), dispatching on the Host header and the path. Every answer is
 * computed from catalogue.json: lists, paging, search over titles and tags, item look-ups,
 * play-info pages and thumbnails. Unknown ids answer 404.
 */
public class SiteServer {
	private final HttpServer server;
	private final List<JSONObject> videos = new ArrayList<JSONObject>();
	private final int pageSize;
	/** YouTube stream addresses expire: only the token last handed out for an id answers. */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();

	public SiteServer() throws IOException, JSONException {
		InputStream in = SiteServer.class.getResourceAsStream("/catalogue.json");
		JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		pageSize = catalogue.getInt("pageSize");
		JSONArray all = catalogue.getJSONArray("videos");
		for (int i = 0; i < all.length(); i++)
			videos.add(all.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Points the JVM's HTTP proxy at this server. */
	public SiteServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "");
		Map<String, String> q = query(uri.getRawQuery());
		String path = uri.getPath();
		Object answer;
		try {
			if (host.equals("wireless.tudou.com"))
				answer = wireless(path, q);
			else if (host.equals("api.tudou.com"))
				answer = classic(path, q);
			else if (host.equals("hd.tudou.com"))
				answer = hd(path, q);
			else if (host.equals("gdata.youtube.com"))
				answer = feed(path, q);
			else if (host.equals("www.youtube.com"))
				answer = videoInfo(q.get("video_id"));
			else if (host.equals("img.tudou.com") || host.equals("i.ytimg.com"))
				answer = thumbnail(find(path.substring(path.lastIndexOf('/') + 1).replace(".png", "")));
			else if (host.equals("vod.tudou.com"))
				answer = find(path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "")) == null ? null : "video";
			else if (host.equals("v.youtube.com"))
				answer = streamAnswers(q.get("id"), q.get("token")) ? "video" : null;
			else
				answer = null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer == null ? new byte[0]
				: answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private JSONObject find(String id) {
		for (JSONObject v : videos)
			if (v.optString("id").equals(id))
				return v;
		return null;
	}

	/** The videos that carry field with the given value (or hold it, for arrays); any value for null. */
	private List<JSONObject> where(String field, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : videos) {
			Object has = v.opt(field);
			if (has == null)
				continue;
			boolean hit = value == null || has.toString().equals(value.toString());
			for (int i = 0; has instanceof JSONArray && i < ((JSONArray) has).length(); i++)
				hit |= ((JSONArray) has).opt(i).equals(value);
			if (hit)
				out.add(v);
		}
		return out;
	}

	private static List<JSONObject> matching(List<JSONObject> list, String keyword) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String kw = keyword == null ? "" : keyword.toLowerCase();
		for (JSONObject v : list)
			if (!kw.isEmpty() && (v.optString("title").toLowerCase().contains(kw)
					|| v.optString("tags").toLowerCase().contains(kw)))
				out.add(v);
		return out;
	}

	private int pageCount(List<JSONObject> list, int size) {
		return (list.size() + size - 1) / size;
	}

	/** Items of a 1-based page. */
	private static List<JSONObject> page(List<JSONObject> list, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	private static String thumbUrl(JSONObject v) {
		return v.has("feeds") ? "http://i.ytimg.com/vi/" + v.optString("id") + ".png"
				: "http://img.tudou.com/thumb/" + v.optString("id") + ".png";
	}

	// ---- the wireless API ----

	private Object wireless(String path, Map<String, String> q) throws JSONException {
		if (path.equals("/item")) {
			JSONObject v = find(q.get("id"));
			if (v == null || !v.has("wireless"))
				return null;
			boolean transcoded = v.optBoolean("transcoded", true);
			return new JSONObject().put("itemid", v.getString("id")).put("title", v.getString("title"))
					.put("tags", v.getString("tags")).put("description", v.getString("description"))
					.put("picurl", thumbUrl(v)).put("totaltime", v.getInt("seconds") * 1000)
					.put("fluency_transcode", transcoded ? 1 : 0)
					.put("fluency_url", transcoded ? "http://vod.tudou.com/play/" + v.getString("id") + ".mp4" : "");
		}
		List<JSONObject> list;
		if (path.equals("/hot"))
			list = where("hot", true);
		else if (path.equals("/channel"))
			list = where("wireless", q.get("key"));
		else if (path.equals("/search"))
			list = matching(where("wireless", null), q.get("kw"));
		else
			return null;
		int p = number(q.get("page"), 1);
		JSONArray items = new JSONArray();
		for (JSONObject v : page(list, p, pageSize))
			items.put(new JSONObject().put("itemid", v.getString("id")).put("title", v.getString("title"))
					.put("picurl", thumbUrl(v)).put("totaltime", v.getInt("seconds") * 1000));
		return new JSONObject().put("pagecount", pageCount(list, pageSize)).put("page", p).put("items", items);
	}

	// ---- the classic API and the play-info pages of classic and HD ----

	private static String playInfo(JSONObject v) {
		StringBuilder sb = new StringBuilder("<video id=\"" + v.optString("id") + "\">");
		JSONArray formats = v.optJSONArray("formats");
		for (int i = 0; formats != null && i < formats.length(); i++)
			sb.append("<f w=\"").append(i).append("\">http://vod.tudou.com/play/").append(v.optString("id"))
					.append('.').append(formats.optString(i)).append("</f>");
		return sb.append("</video>").toString();
	}

	private Object classic(String path, Map<String, String> q) throws JSONException {
		if (path.equals("/playinfo")) {
			JSONObject v = find(q.get("id"));
			return v == null || !v.has("classic") ? null : playInfo(v);
		}
		List<JSONObject> list;
		if (path.equals("/channel")) {
			int id = number(q.get("id"), -1);
			list = id == 0 ? where("classic", null) : where("classic", id);
		} else if (path.equals("/search"))
			list = matching(where("classic", null), q.get("kw"));
		else
			return null;
		int p = number(q.get("page"), 1);
		JSONArray items = new JSONArray();
		for (JSONObject v : page(list, p, pageSize))
			items.put(new JSONObject().put("id", v.getString("id")).put("title", v.getString("title"))
					.put("description", v.getString("description")).put("channel", v.getInt("classic"))
					.put("totalTime", v.getInt("seconds") * 1000).put("picUrl", thumbUrl(v))
					.put("ownerNickname", v.getString("author")));
		return new JSONArray().put(new JSONObject().put("page", p))
				.put(new JSONArray().put(pageCount(list, pageSize)).put(items));
	}

	// ---- the HD section ----

	private JSONArray hdItems(List<JSONObject> list) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject v : list)
			items.put(new JSONObject().put("itemId", v.getString("id")).put("title", v.getString("title"))
					.put("summary", v.getString("description"))
					.put("category", new JSONArray().put(v.getInt("hd") / 100 * 100).put(v.getInt("hd")))
					.put("totalTime", v.getInt("seconds") * 1000).put("picUrl", thumbUrl(v))
					.put("albumTitle", v.getString("albumTitle")).put("albumId", v.getInt("album"))
					.put("honoredGuest", v.getString("guest")));
		return items;
	}

	private Object hd(String path, Map<String, String> q) throws JSONException {
		int p = number(q.get("page"), 1);
		JSONArray body = new JSONArray().put(new JSONObject().put("page", p));
		if (path.startsWith("/list/")) {
			List<JSONObject> list = where("lists", path.substring("/list/".length()));
			return list.isEmpty() ? null : body.put(hdItems(list));
		} else if (path.equals("/playinfo")) {
			JSONObject v = find(q.get("id"));
			return v == null || !v.has("hd") ? null : playInfo(v);
		}
		List<JSONObject> list;
		if (path.equals("/channel"))
			list = where("hd", number(q.get("code"), -1));
		else if (path.equals("/album"))
			list = where("album", number(q.get("id"), -1));
		else if (path.equals("/search"))
			list = matching(where("hd", null), q.get("kw"));
		else
			return null;
		JSONArray items = hdItems(page(list, p, pageSize));
		if (path.equals("/search"))
			return body.put(new JSONArray().put(pageCount(list, pageSize)).put(items));
		JSONArray videos = new JSONArray().put(new JSONObject().put("videos", items));
		if (path.equals("/album"))
			return body.put(videos);
		return body.put(new JSONArray().put(pageCount(list, pageSize)).put(videos));
	}

	// ---- YouTube ----

	private Object feed(String path, Map<String, String> q) {
		List<JSONObject> list;
		if (path.startsWith("/feeds/api/standardfeeds/"))
			list = where("feeds", path.substring(path.lastIndexOf('/') + 1));
		else if (path.equals("/feeds/api/videos"))
			list = matching(where("feeds", null), q.get("q"));
		else
			return null;
		int start = number(q.get("start-index"), 1);
		int max = number(q.get("max-results"), 25);
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/'"
				+ " xmlns:gd='http://schemas.google.com/g/2005' xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n"
				+ "<id>http://gdata.youtube.com" + path + "</id>\n<title type='text'>" + path.substring(path.lastIndexOf('/') + 1)
				+ "</title>\n<openSearch:totalResults>" + list.size() + "</openSearch:totalResults>\n"
				+ "<openSearch:startIndex>" + start + "</openSearch:startIndex>\n<openSearch:itemsPerPage>" + max
				+ "</openSearch:itemsPerPage>\n");
		for (JSONObject v : list.subList(Math.min(start - 1, list.size()), Math.min(start - 1 + max, list.size()))) {
			String id = v.optString("id");
			String category = v.optString("category").replace("&", "&amp;");
			sb.append("<entry>\n<id>http://gdata.youtube.com/feeds/api/videos/").append(id).append("</id>\n")
					.append("<title type='text'>").append(v.optString("title")).append("</title>\n")
					.append("<content type='text'>").append(v.optString("description")).append("</content>\n")
					.append("<link rel='alternate' type='text/html' href='http://www.youtube.com/watch?v=").append(id).append("'/>\n")
					.append("<author><name>").append(v.optString("author")).append("</name></author>\n")
					.append("<media:group>\n<media:category label='").append(category)
					.append("' scheme='http://gdata.youtube.com/schemas/2007/categories.cat'>").append(category)
					.append("</media:category>\n<media:thumbnail url='").append(thumbUrl(v))
					.append("' height='90' width='120'/>\n<yt:duration seconds='").append(v.optInt("seconds"))
					.append("'/>\n</media:group>\n<gd:rating average='").append(v.optDouble("rating"))
					.append("' max='5' min='1' numRaters='12'/>\n</entry>\n");
		}
		return sb.append("</feed>\n").toString();
	}

	/** get_video_info: an encoded fmt_url_map, last, whose addresses carry a fresh token; commas only part them. */
	private synchronized Object videoInfo(String id) {
		JSONObject v = find(id);
		if (v == null || !v.has("feeds"))
			return null;
		if (!v.optBoolean("streams", true))
			return "status=fail&errorcode=150&reason=" + URLEncoder.encode("This video is no longer available", StandardCharsets.UTF_8);
		int token = tokens.getOrDefault(id, 0) + 1;
		tokens.put(id, token);
		String base = "http://v.youtube.com/videoplayback?id=" + id + "&token=" + token + "&itag=";
		String map = "34|" + base + "34," + "5|" + base + "5";
		return "status=ok&video_id=" + id + "&title=" + URLEncoder.encode(v.optString("title"), StandardCharsets.UTF_8)
				+ "&length_seconds=" + v.optInt("seconds")
				+ "&fmt_list=34%2F640x360%2C5%2F320x240&fmt_url_map=" + URLEncoder.encode(map, StandardCharsets.UTF_8);
	}

	private synchronized boolean streamAnswers(String id, String token) {
		Integer current = tokens.get(id);
		return current != null && String.valueOf(current).equals(token);
	}

	// ---- thumbnails ----

	/** A small PNG in a colour worked out from the id, so each item's picture differs. */
	private static Object thumbnail(JSONObject v) throws IOException {
		if (v == null)
			return null;
		// Every thumbnail is a flat 120x90 block of one colour, where the real image hosts serve a
		// picture from the video.
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((v.optString("id").hashCode() * 47 & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
