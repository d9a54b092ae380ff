/*
 * Stand-in for the app's API server, which can't be had: the 13 methods the app calls, each
 * computing its answer from api-data.json and the device's own follows, deletions and visits
 * (kept in memory per imei), plus placeholder images, a plain page per site and message link,
 * and the update download. Host and port come from the app's config.properties.
 */
package com.evlerio.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Handles every request on one HttpServer context by path prefix: /zyb/api/ bodies are parsed as
 * JSON and passed through call(), whose reply is wrapped as code, msg and data, with ApiError
 * codes or BAD_REQUEST in place of data on failure; /stub/ goes to stubControl; /img/ gets a PNG
 * coloured from the path's hash; /download/ gets fixed bytes; other paths get htmlPage or a 404.
 * The follows, deleted and visits maps are shared by all calls and keyed by the request's imei, or
 * by "" when it has none, and the reply's follow flag is "0" for a followed site and "1"
 * otherwise. start() must run before the static controls, which POST to the configured host and
 * port and so reach whichever instance holds that port; when binding fails, server stays null and
 * main reports the port as in use.
 */
public class ApiServer implements HttpHandler {
	private static final String SUCCESS = "000000";
	private static final String BAD_REQUEST = "100001";
	private static final String MISSING_FIELD = "100002";
	private static final String NOT_FOUND = "100003";
	private static final String UNKNOWN_METHOD = "100004";
	private static final String API = "/zyb/api/";

	private static HttpServer server;

	/** http://server_ip:server_port/ */
	private final String base;
	private final JsonObject data;
	private JsonObject updateInfo;
	/** per imei: followed site ids (in follow order), deleted message ids, visit counts */
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> deleted = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, Integer>> visits = new HashMap<String, Map<String, Integer>>();

	private ApiServer(String base) throws IOException {
		this.base = base;
		InputStream in = ApiServer.class.getResourceAsStream("api-data.json");
		try {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		updateInfo = data.getAsJsonObject("updateInfo");
	}

	public static void main(String[] args) {
		start();
		String at = config().getProperty("server_ip") + ":" + config().getProperty("server_port");
		System.out.println(server != null ? "API stand-in on http://" + at + "/" : "port in use: " + at);
	}

	/**
	 * Starts the server once. When the port is already taken (the stand-in started by an earlier
	 * Robolectric sandbox, whose copy of this class is another one), that one keeps serving.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Properties p = config();
		String ip = p.getProperty("server_ip");
		int port = Integer.parseInt(p.getProperty("server_port"));
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(ip, port), 0);
			s.createContext("/", new ApiServer("http://" + ip + ":" + port + "/"));
			s.start();
			server = s;
		} catch (BindException e) {
			server = null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Forgets every device's follows, deletions and visits and restores the update info. */
	public static void reset() {
		control("reset", "{}");
	}

	/** Replaces the update info that getAppInitData and getUpdateInfo hand out. */
	public static void setUpdateInfo(String lastVersion, String forceUpdate) {
		JsonObject o = new JsonObject();
		o.addProperty("lastVersion", lastVersion);
		o.addProperty("forceUpdate", forceUpdate);
		control("updateInfo", o.toString());
	}

	/** How many visits (doVisit) the server has recorded for the site, over all devices. */
	public static int visits(String siteId) {
		return Integer.parseInt(control("visits", siteId));
	}

	/** Test controls go over HTTP, so they reach the running server whichever class loader started it. */
	private static String control(String what, String body) {
		Properties p = config();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + p.getProperty("server_ip") + ":"
					+ p.getProperty("server_port") + "/stub/" + what).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (c.getResponseCode() != 200) {
				throw new IllegalStateException("stub control " + what + ": " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return reply;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Properties config() {
		Properties p = new Properties();
		try {
			InputStream in = ApiServer.class.getResourceAsStream("/config.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return p;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API)) {
				send(ex, 200, "application/json;charset=utf-8", api(path.substring(API.length()), body(ex)));
			} else if (path.startsWith("/stub/")) {
				send(ex, 200, "text/plain", stubControl(path.substring(6), body(ex)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive",
						"stand-in update package".getBytes(StandardCharsets.UTF_8));
			} else {
				String html = htmlPage(path);
				if (html == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			ex.close();
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String stubControl(String what, String body) {
		if (what.equals("reset")) {
			follows.clear();
			deleted.clear();
			visits.clear();
			updateInfo = data.getAsJsonObject("updateInfo");
		} else if (what.equals("updateInfo")) {
			JsonObject o = data.getAsJsonObject("updateInfo").deepCopy();
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			updateInfo = o;
		} else if (what.equals("visits")) {
			int n = 0;
			for (Map<String, Integer> counts : visits.values()) {
				Integer c = counts.get(body);
				n += c == null ? 0 : c;
			}
			return String.valueOf(n);
		}
		return "";
	}

	/** A bad request: its code and message go back to the app. */
	private static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private byte[] api(String method, String body) {
		JsonObject reply = new JsonObject();
		try {
			JsonObject req = JsonParser.parseString(body).getAsJsonObject();
			String imei = optional(req, "imei");
			JsonObject answer = call(method, req, imei == null ? "" : imei);
			reply.addProperty("code", SUCCESS);
			reply.addProperty("msg", "成功");
			reply.add("data", answer);
		} catch (ApiError e) {
			reply.addProperty("code", e.code);
			reply.addProperty("msg", e.getMessage());
		} catch (RuntimeException e) {
			// unparsable JSON, or a field of the wrong kind
			reply.addProperty("code", BAD_REQUEST);
			reply.addProperty("msg", "请求格式错误");
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JsonObject call(String method, JsonObject req, String device) throws ApiError {
		JsonObject out = new JsonObject();
		if (method.equals("init/public/getAppInitData")) {
			JsonArray carrousels = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("carrousels")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("adLink", base + c.get("adLink").getAsString());
				carrousels.add(c);
			}
			out.add("carrousels", carrousels);
			out.add("recGovSites", recommended("01", device));
			out.add("recEnterSites", recommended("02", device));
			out.add("updateInfo", updateInfo());
			out.add("keys", data.get("keys"));
			out.addProperty("lastUpdateTime", lastUpdateTime(device));
		} else if (method.equals("keyWord/public/getKeys")) {
			JsonArray keys = data.getAsJsonArray("keys");
			int number = number(req, "number", keys.size());
			JsonArray some = new JsonArray();
			for (int i = 0; i < keys.size() && i < number; i++) {
				some.add(keys.get(i));
			}
			out.add("keys", some);
		} else if (method.equals("message/public/getPresses")) {
			List<JsonObject> presses = presses(device);
			JsonArray page = new JsonArray();
			for (JsonObject p : page(presses, req)) {
				JsonObject press = new JsonObject();
				String id = p.get("id").getAsString();
				press.addProperty("id", id);
				press.add("messageTitle", p.get("messageTitle"));
				press.addProperty("messageLink", base + "msg/" + id + ".html");
				press.addProperty("messageImage", "msg/" + id + ".png");
				press.add("siteName", site(p.get("siteId").getAsString()).get("name"));
				press.add("createDate", p.get("createDate"));
				page.add(press);
			}
			out.add("presses", page);
			out.addProperty("holeCount", String.valueOf(presses.size()));
			out.addProperty("lastUpdateTime", lastUpdateTime(device));
		} else if (method.equals("message/public/deletePress")) {
			// the app sends the ids as one string "[id,id]"
			String ids = required(req, "pressIds").replaceAll("[\\[\\]\" ]", "");
			Set<String> gone = set(deleted, device);
			for (String id : ids.split(",")) {
				if (press(id) == null) {
					throw new ApiError(NOT_FOUND, "消息不存在：" + id);
				}
				gone.add(id);
			}
		} else if (method.equals("attention/public/followSite")) {
			String siteId = existingSite(req);
			set(follows, device).add(siteId);
			out.addProperty("lastUpdateTime", lastUpdateTime(device));
		} else if (method.equals("attention/public/unfollowSite")) {
			set(follows, device).remove(existingSite(req));
		} else if (method.equals("attention/public/getFollowSite")) {
			JsonArray sites = new JsonArray();
			for (String id : set(follows, device)) {
				sites.add(reply(site(id), device));
			}
			out.add("sites", sites);
		} else if (method.equals("sitevisit/public/doVisit")) {
			String siteId = existingSite(req);
			Map<String, Integer> counts = visits.get(device);
			if (counts == null) {
				counts = new HashMap<String, Integer>();
				visits.put(device, counts);
			}
			Integer n = counts.get(siteId);
			counts.put(siteId, n == null ? 1 : n + 1);
		} else if (method.equals("versions/public/getUpdateInfo")) {
			out.add("updateInfo", updateInfo());
		} else if (method.equals("site/public/querySites")) {
			String key = optional(req, "key");
			String type = optional(req, "type");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : sites()) {
				boolean typeOk = type == null || type.equals("00") || type.equals(s.get("type").getAsString());
				boolean keyOk = key == null || s.get("name").getAsString().contains(key)
						|| s.get("categoryName").getAsString().contains(key)
						|| s.get("address").getAsString().contains(key);
				if (typeOk && keyOk) {
					found.add(s);
				}
			}
			pageOfSites(out, found, req, device);
		} else if (method.equals("site/public/querySitesByCategoryCode")) {
			pageOfSites(out, inCategory(required(req, "categoryCode")), req, device);
		} else if (method.equals("site/public/queryNearbySites")) {
			final double lon = coordinate(req, "longitude");
			final double lat = coordinate(req, "latitude");
			String code = optional(req, "categoryCode");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : code == null ? sites() : inCategory(code)) {
				JsonObject near = s.deepCopy();
				near.addProperty("distace", Math.round(distance(lon, lat,
						s.get("longitude").getAsDouble(), s.get("latitude").getAsDouble())));
				found.add(near);
			}
			Collections.sort(found, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(a.get("distace").getAsDouble(), b.get("distace").getAsDouble());
				}
			});
			pageOfSites(out, found, req, device);
		} else if (method.equals("site/public/querySitesByIds")) {
			JsonElement ids = req.get("siteIds");
			if (ids == null || !ids.isJsonArray()) {
				throw new ApiError(MISSING_FIELD, "缺少参数：siteIds");
			}
			JsonArray sites = new JsonArray();
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject s = site(id.getAsString());
				if (s != null) {
					sites.add(reply(s, device));
				}
			}
			out.add("sites", sites);
		} else {
			throw new ApiError(UNKNOWN_METHOD, "未知接口：" + method);
		}
		return out;
	}

	private JsonObject updateInfo() {
		JsonObject o = updateInfo.deepCopy();
		o.addProperty("download", base + o.get("download").getAsString());
		return o;
	}

	private List<JsonObject> sites() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("sites")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject site(String id) {
		for (JsonObject s : sites()) {
			if (s.get("id").getAsString().equals(id)) {
				return s;
			}
		}
		return null;
	}

	private String existingSite(JsonObject req) throws ApiError {
		String siteId = required(req, "siteId");
		if (site(siteId) == null) {
			throw new ApiError(NOT_FOUND, "站点不存在：" + siteId);
		}
		return siteId;
	}

	private List<JsonObject> inCategory(String code) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject s : sites()) {
			if (s.get("categoryCode").getAsString().startsWith(code)) {
				found.add(s);
			}
		}
		return found;
	}

	private JsonArray recommended(String type, String device) {
		JsonArray list = new JsonArray();
		for (JsonObject s : sites()) {
			if (s.get("type").getAsString().equals(type) && s.has("rec")) {
				list.add(reply(s, device));
			}
		}
		return list;
	}

	/** The site as the app's Site bean has it, with logo and page paths and the device's follow flag. */
	private JsonObject reply(JsonObject s, String device) {
		JsonObject site = s.deepCopy();
		String id = site.get("id").getAsString();
		site.remove("type");
		site.remove("categoryCode");
		site.remove("rec");
		site.addProperty("logo", "logo/" + id + ".png");
		site.addProperty("page", id + ".html");
		site.addProperty("follow", set(follows, device).contains(id) ? "0" : "1");
		return site;
	}

	private void pageOfSites(JsonObject out, List<JsonObject> found, JsonObject req, String device) throws ApiError {
		JsonArray sites = new JsonArray();
		for (JsonObject s : page(found, req)) {
			sites.add(reply(s, device));
		}
		out.add("sites", sites);
		out.addProperty("total", String.valueOf(found.size()));
	}

	private static <T> List<T> page(List<T> all, JsonObject req) throws ApiError {
		int pageNo = number(req, "pageNo", 1);
		int pageSize = number(req, "pageSize", 12);
		if (pageNo < 1 || pageSize < 1) {
			throw new ApiError(BAD_REQUEST, "分页参数错误");
		}
		int from = Math.min((pageNo - 1) * pageSize, all.size());
		return all.subList(from, Math.min(from + pageSize, all.size()));
	}

	/** The messages this device has not deleted, newest first. */
	private List<JsonObject> presses(String device) {
		Set<String> gone = set(deleted, device);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("presses")) {
			if (!gone.contains(e.getAsJsonObject().get("id").getAsString())) {
				list.add(e.getAsJsonObject());
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString());
			}
		});
		return list;
	}

	private JsonObject press(String id) {
		for (JsonElement e : data.getAsJsonArray("presses")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String lastUpdateTime(String device) {
		List<JsonObject> presses = presses(device);
		return presses.isEmpty() ? null : presses.get(0).get("createDate").getAsString();
	}

	private static Set<String> set(Map<String, Set<String>> map, String device) {
		Set<String> set = map.get(device);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(device, set);
		}
		return set;
	}

	private static String optional(JsonObject req, String name) {
		JsonElement e = req.get(name);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
	}

	private static String required(JsonObject req, String name) throws ApiError {
		String value = optional(req, name);
		if (value == null) {
			throw new ApiError(MISSING_FIELD, "缺少参数：" + name);
		}
		return value;
	}

	private static int number(JsonObject req, String name, int otherwise) throws ApiError {
		String value = optional(req, name);
		try {
			return value == null ? otherwise : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ApiError(BAD_REQUEST, "参数格式错误：" + name);
		}
	}

	private static double coordinate(JsonObject req, String name) throws ApiError {
		try {
			return Double.parseDouble(required(req, name));
		} catch (NumberFormatException e) {
			throw new ApiError(BAD_REQUEST, "参数格式错误：" + name);
		}
	}

	/** Great-circle distance in metres. */
	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A plain page for /site/<id>.html and /msg/<id>.html, or null. */
	private String htmlPage(String path) {
		String id = path.replaceAll("^/(site|msg)/|\\.html$", "");
		if (path.startsWith("/site/") && site(id) != null) {
			JsonObject s = site(id);
			return html(s.get("name").getAsString(), s.get("categoryName").getAsString() + "<br>"
					+ s.get("address").getAsString() + "<br>" + s.get("phone").getAsString());
		} else if (path.startsWith("/msg/") && press(id) != null) {
			JsonObject p = press(id);
			return html(p.get("messageTitle").getAsString(), site(p.get("siteId").getAsString()).get("name").getAsString()
					+ " " + p.get("createDate").getAsString());
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + body + "</p></body></html>";
	}

	/** A 64x64 PNG of one colour taken from the hash. */
	private static byte[] png(int hash) throws IOException {
		int size = 64;
		byte[] rgb = { (byte) (64 + (hash & 0x7f)), (byte) (64 + (hash >> 8 & 0x7f)), (byte) (64 + (hash >> 16 & 0x7f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < size; y++) {
			z.write(0);
			for (int x = 0; x < size; x++) {
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		writeInt(out, body.length);
		out.write(t);
		out.write(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
