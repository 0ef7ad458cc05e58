// Stand-in for the outside servers the app names: the remove-ads plug-in's https noads endpoint
// (ads-plugin.example) and the image host of the poses (img.poses.example). It binds 127.0.0.1:80 and :443;
// stubs/server/hosts points those names here, stubs/server/data.json holds what it answers.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	// Status of the noads endpoint: 200 answers the package list, tests set 304 or 500 for the other branches
	public static volatile int noadsStatus = 200;
	private static final List<String> REQUESTS = new ArrayList<>();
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

	private static synchronized URI record(HttpExchange ex) {
		REQUESTS.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI());
		return ex.getRequestURI();
	}

	// Image host: a plain PNG of the size data.json lists for the path, else 404
	private static void image(HttpExchange ex) throws IOException {
		JSONArray size = data.optJSONObject("images").optJSONArray(record(ex).getPath());
		byte[] body = null;
		if (size != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size.optInt(0), size.optInt(1), BufferedImage.TYPE_INT_RGB), "png", png);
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
