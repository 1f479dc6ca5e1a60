package com.jallatix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad network's entry and ad servers, on 127.0.0.1 (any free port). Its answers
 * are computed from the request, its core version and jar, and the ads of stand-in-ads.json:
 * - POST /d/: the entry service JallaTixEntryService.update posts to (core version, url and md5
 *   of the jar, switches, did, v, sid); GET /core.jar serves the jar.
 * - POST /ad {"slotToken", "displayType", "adsMaxCount"}: the token's ads, each with the url of
 *   its creative page, or {"success":false,"error":"no ad for <token>"}.
 * - GET /creative/<token>/<id>.html: a page made from that ad.
 * - GET /res/<name>: "resource <name>" (404 for names starting "missing").
 * - GET|POST /track...: answers what it got (body, else query); 500 when the query has fail=1.
 * Every request is recorded for hits(pathPrefix).
 */
public final class StandInServer {

	/** The "uswitch" the entry service answers (a test may set a bad one). */
	public volatile String uswitch = "1";

	private final String mCoreVersion;
	private final File mCoreJar;
	private final JSONObject mAds;
	private final List<String[]> mHits = new CopyOnWriteArrayList<String[]>();
	private HttpServer mServer;
	private ExecutorService mExecutor;
	private String mBaseUrl;

	public StandInServer(String coreVersion, File coreJar) {
		mCoreVersion = coreVersion;
		mCoreJar = coreJar;
		try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in-ads.json")) {
			mAds = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stand-in-ads.json", e);
		}
	}

	/** Starts the server and points JallaTixEntryService at it; returns its base url. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		System.setProperty("jallatix.entry.url", url("/d/"));
		return mBaseUrl;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public String url(String path) {
		return mBaseUrl + path;
	}

	/** What the requests to paths starting with pathPrefix carried: the body, else the query. */
	public List<String> hits(String pathPrefix) {
		List<String> result = new ArrayList<String>();
		for (String[] hit : mHits) {
			if (hit[0].startsWith(pathPrefix)) {
				result.add(hit[1]);
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String got = body.isEmpty() ? query : body;
		mHits.add(new String[] {path, got});
		int code = 200;
		String type = "application/json";
		byte[] answer;
		try {
			if (path.equals("/d/")) {
				answer = bytes(entry(new JSONObject(body)));
			} else if (path.equals("/core.jar")) {
				type = "application/java-archive";
				answer = Files.readAllBytes(mCoreJar.toPath());
			} else if (path.equals("/ad")) {
				answer = bytes(ads(new JSONObject(body)));
			} else if (path.startsWith("/creative/")) {
				type = "text/html";
				answer = bytes(creative(path.substring("/creative/".length())));
			} else if (path.startsWith("/res/") && !path.startsWith("/res/missing")) {
				type = "text/plain";
				answer = bytes("resource " + path.substring("/res/".length()));
			} else if (path.startsWith("/track")) {
				type = "text/plain";
				code = ("&" + query + "&").contains("&fail=1&") ? 500 : 200;
				answer = bytes(got);
			} else {
				answer = null;
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain";
			answer = bytes(String.valueOf(e));
		}
		if (answer == null) {
			code = 404;
			type = "text/plain";
			answer = bytes("not found: " + path);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private JSONObject entry(JSONObject request) throws Exception {
		JSONObject data = new JSONObject();
		data.put("corever", mCoreVersion);
		data.put("upurl", url("/core.jar"));
		data.put("md5", md5(Files.readAllBytes(mCoreJar.toPath())));
		data.put("uswitch", uswitch);
		for (String format : new String[] {"banner", "poster", "native", "splash"}) {
			data.put(format + "switch", 1);
		}
		// a device without an id gets one made from its uid and mid
		String did = request.optString("did", "0");
		if ("0".equals(did)) {
			did = md5(bytes(request.optString("uid") + "/" + request.optString("mid"))).substring(0, 16);
		}
		JSONObject answer = new JSONObject();
		answer.put("data", data);
		answer.put("did", did);
		answer.put("v", mCoreVersion);
		answer.put("sid", did + "-" + hits("/d/").size());
		return answer;
	}

	private JSONObject ads(JSONObject request) throws Exception {
		String token = request.optString("slotToken");
		JSONArray ads = mAds.optJSONArray(token);
		if (ads == null) {
			return new JSONObject().put("success", false).put("error", "no ad for " + token);
		}
		int max = request.optInt("adsMaxCount", ads.length());
		JSONArray content = new JSONArray();
		for (int i = 0; i < ads.length() && (max < 1 || i < max); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			ad.put("image", url(ad.getString("image")));
			ad.put("creative", url("/creative/" + token + "/" + ad.getInt("id") + ".html"));
			content.put(ad);
		}
		return new JSONObject().put("success", true).put("count", content.length()).put("adContent", content);
	}

	/** The page of "<token>/<id>.html", or null when there is no such ad. */
	private String creative(String name) throws Exception {
		String[] parts = name.split("/");
		JSONArray ads = mAds.optJSONArray(parts[0]);
		for (int i = 0; ads != null && parts.length == 2 && i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if ((ad.getInt("id") + ".html").equals(parts[1])) {
				return "<html><body style=\"width:" + ad.getInt("width") + "px;height:" + ad.getInt("height")
						+ "px\"><img src=\"" + url(ad.getString("image")) + "\"/><h1>" + ad.getString("title")
						+ "</h1><p>" + ad.optString("description") + "</p></body></html>";
			}
		}
		return null;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static byte[] bytes(Object text) {
		return text == null ? null : String.valueOf(text).getBytes(StandardCharsets.UTF_8);
	}
}
