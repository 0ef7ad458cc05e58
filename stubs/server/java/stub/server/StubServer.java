// Stand-in for the outside servers the app names: the remove-ads plug-in's https noads endpoint
// (ads-plugin.example), the image host of the poses and the ads, and the two ad libraries' policy, ads,
// impression, click, logs and promotion endpoints. It binds 127.0.0.1:80 and :443; stubs/server/hosts points
// those names here, stubs/server/data.json holds what it answers (the ads file: policy and ads of each type).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	// Status of the noads endpoint: 200 answers the package list, tests set 304 or 500 for the other branches
	public static volatile int noadsStatus = 200;
	// HTTP status of the policy endpoints; the "status" that the logs and promotion endpoints answer
	public static volatile int policyStatus = 200;
	public static volatile int logsStatus = 0;
	public static volatile int promotionStatus = 0;
	private static final List<String> REQUESTS = new ArrayList<>();
	private static final List<JSONObject> EVENTS = new ArrayList<>();
	private static final List<String> INSTALLS = new ArrayList<>();
	private static JSONObject data;

	// Starts both servers once; the key is the trust store the client is given (javax.net.ssl.trustStore)
	public static synchronized void start() {
		if (data != null) {
			return;
		}
		try {
			data = new JSONObject(Files.readString(Path.of("stubs/server/data.json")));
			char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/api/noads/", StubServer::noads);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", StubServer::image);
			http.createContext("/api/1/policy/get_policy.json", StubServer::policy);
			http.createContext("/api/1/ads/get_ads.json", StubServer::ads);
			http.createContext("/impr", ex -> send(ex, record(ex) == null ? 404 : 200, null, null));
			http.createContext("/click", StubServer::click);
			http.createContext("/track/1/logs", StubServer::logs);
			http.createContext("/stats/", StubServer::stats);
			Executor pool = Executors.newCachedThreadPool();
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.setExecutor(pool);
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// The request lines received so far, "METHOD host path?query"
	public static synchronized List<String> requests() {
		return new ArrayList<>(REQUESTS);
	}

	// The events the logs endpoints received, and the bodies the promotion endpoint received
	public static synchronized List<JSONObject> events() {
		return new ArrayList<>(EVENTS);
	}

	public static synchronized List<String> installs() {
		return new ArrayList<>(INSTALLS);
	}

	private static synchronized URI record(HttpExchange ex) {
		REQUESTS.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI());
		return ex.getRequestURI();
	}

	// Image host: a PNG of the size data.json lists for the path, filled in a colour of its own, with the word
	// listed after the size (a skip button's), else 404
	private static void image(HttpExchange ex) throws IOException {
		String path = record(ex).getPath();
		JSONArray size = data.optJSONObject("images").optJSONArray(path);
		byte[] body = null;
		if (size != null) {
			BufferedImage image = new BufferedImage(size.optInt(0), size.optInt(1), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.getHSBColor((path.hashCode() * 0x85EBCA6B >>> 24) / 256f, 0.8f, 0.55f));
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			graphics.setColor(Color.WHITE);
			graphics.drawString(size.optString(2), 1, image.getHeight() - 3);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		}
		send(ex, body == null ? 404 : 200, "image/png", body);
	}

	// GET https://ads-plugin.example/api/noads/: the promoted package names, or noadsStatus with no body
	private static void noads(HttpExchange ex) throws IOException {
		record(ex);
		int code = noadsStatus;
		byte[] body = data.optJSONArray("noads").toString().getBytes(StandardCharsets.UTF_8);
		send(ex, code, "application/json", code == 200 ? body : null);
	}

	// POST /api/1/policy/get_policy.json: the policy entries whose ad_type bit the form's ad_type mask sets
	private static void policy(HttpExchange ex) throws IOException {
		int mask = Integer.parseInt(form(ex).get("ad_type"));
		JSONArray specs = new JSONArray();
		for (JSONObject spec : list("policy")) {
			if ((spec.optInt("ad_type") & mask) != 0) {
				specs.put(spec);
			}
		}
		int code = policyStatus;
		send(ex, code, "application/json", code == 200 ? specs.toString().getBytes(StandardCharsets.UTF_8) : null);
	}

	// POST /api/1/ads/get_ads.json: the ads of the form's ad_type, except the asking app's own; [0] when the
	// ad named by check_ad_id is still among them
	private static void ads(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		JSONArray ads = new JSONArray();
		for (JSONObject ad : list("ads")) {
			if (String.valueOf(ad.optInt("ad_type")).equals(form.get("ad_type")) && !ad.optString("pn").equals(form.get("pn"))) {
				if (String.valueOf(ad.optInt("id")).equals(form.get("check_ad_id"))) {
					ads = new JSONArray().put(0);
					break;
				}
				ads.put(ad);
			}
		}
		send(ex, 200, "application/json", ads.toString().getBytes(StandardCharsets.UTF_8));
	}

	// GET /click?id=N&...: 301 to the target of ad N
	private static void click(HttpExchange ex) throws IOException {
		String id = params(record(ex).getRawQuery()).get("id");
		for (JSONObject ad : list("ads")) {
			if (String.valueOf(ad.optInt("id")).equals(id)) {
				ex.getResponseHeaders().set("Location", ad.optString("target_url"));
				send(ex, 301, null, null);
				return;
			}
		}
		send(ex, 404, null, null);
	}

	// POST /track/1/logs: keeps the events of {"header":..,"body":[..]} and answers logsStatus
	private static void logs(HttpExchange ex) throws IOException {
		JSONArray body;
		try {
			body = new JSONObject(body(ex)).optJSONArray("body");
		} catch (JSONException e) {
			body = null;
		}
		synchronized (StubServer.class) {
			for (int i = 0; body != null && i < body.length(); i++) {
				EVENTS.add(body.optJSONObject(i));
			}
		}
		String answer = "{\"status\":" + logsStatus + ",\"data\":\"\"}";
		send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	// POST /stats/promotion_install: keeps the referrer body and answers promotionStatus; /stats/install: 200
	private static void stats(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/stats/promotion_install")) {
			send(ex, record(ex) == null ? 404 : 200, null, null);
			return;
		}
		String referrer = body(ex);
		synchronized (StubServer.class) {
			INSTALLS.add(referrer);
		}
		String answer = "{\"status\":" + promotionStatus + "}";
		send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static List<JSONObject> list(String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = data.optJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static String body(HttpExchange ex) throws IOException {
		record(ex);
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		return params(body(ex));
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (body != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
