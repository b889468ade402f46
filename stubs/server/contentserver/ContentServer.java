// Stand-in for the app's content backend (not the real one): a small plain-JDK HTTP/HTTPS server
// on 127.0.0.1:80 and :443 that answers every call the app makes from stubs/data.
package contentserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class ContentServer {
	static final String MEDIA_BASE = "http://cache.content-service.example/dynamicv2/content/";
	static volatile Content content;
	static final State state = new State();
	private static boolean started;

	/** Starts the server and keeps running; returns quietly when both ports are already taken. */
	public static void main(String[] args) throws Exception {
		if (start(false) == 0) {
			System.out.println("content server: ports 80 and 443 already in use, assuming a running server");
			return;
		}
		System.out.println("content server: listening on 127.0.0.1:80 (http) and :443 (https)");
		new CountDownLatch(1).await();
	}

	/** Starts the server once per JVM on daemon threads; a port already taken means a server runs. */
	public static synchronized void ensureStarted() {
		if (started) return;
		Throwable[] err = new Throwable[1];
		Thread t = new Thread(() -> { try { start(true); } catch (Throwable e) { err[0] = e; } }, "content-server-start");
		t.setDaemon(true); // the servers' dispatcher threads inherit it
		t.start();
		try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		if (err[0] != null) throw new IllegalStateException("content server failed to start", err[0]);
		started = true;
	}

	/** Loads the data and binds what it can; returns the number of servers started. */
	static int start(boolean daemon) throws Exception {
		content = Content.load(Path.of(System.getProperty("stubs.data", "stubs/data")));
		ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "content-server"); t.setDaemon(daemon); return t; });
		File ks = new File(System.getProperty("stubs.keystore", "target/stubs.jks"));
		HttpsServer https = null;
		if (ks.isFile()) {
			char[] pw = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(KeyStore.getInstance(ks, pw), pw);
			// The JDK's own TLS: a test sandbox may have put another provider first.
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} else System.err.println("content server: no keystore at " + ks + ", https not served");
		return bind(HttpServer.create(), 80, pool) + (https == null ? 0 : bind(https, 443, pool));
	}

	private static int bind(HttpServer s, int port, Executor pool) throws IOException {
		try {
			s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		} catch (BindException e) {
			return 0;
		}
		s.createContext("/", ContentServer::handle);
		s.setExecutor(pool);
		s.start();
		return 1;
	}

	private static void handle(HttpExchange x) {
		Resp r;
		try {
			r = route(new Req(x));
		} catch (Req.Fail e) {
			r = Resp.json(e.status, Json.m("error", e.getMessage()));
		} catch (Throwable e) {
			e.printStackTrace();
			r = Resp.json(500, Json.m("error", String.valueOf(e)));
		}
		try (x) {
			x.getResponseHeaders().set("Content-Type", r.type);
			boolean none = x.getRequestMethod().equals("HEAD") || r.body.length == 0;
			x.sendResponseHeaders(r.status, none ? -1 : r.body.length);
			if (!none) x.getResponseBody().write(r.body);
		} catch (IOException ignored) { // the client went away
		}
	}

	/** Same handlers on every host name, over http and https. */
	static Resp route(Req r) {
		String p = r.path, base = "/dynamicv2/content/";
		if (p.startsWith("/1/files/")) return Api.parseUpload(r);
		if (p.matches("/teachers/?")) return Pages.teachers();
		if (p.equals("/users/register")) return Pages.register(r);
		if (p.equals("/dynamicv2/api/mail/subscribe.php")) return Api.subscribe(r);
		if (!p.startsWith(base)) throw new Req.Fail(404, "unknown path " + p);
		String rest = p.substring(base.length());
		if (rest.startsWith("files/") && rest.endsWith(".php")) return Api.call(rest.substring(6, rest.length() - 4), r);
		if (rest.startsWith("uploads/")) return Api.uploaded(rest.substring(8));
		if (!r.method.matches("GET|HEAD")) throw new Req.Fail(405, "GET only");
		Path f = content.dir.resolve("media").resolve(rest);
		if (!rest.matches("\\w[\\w.-]*") || !Files.isRegularFile(f)) throw new Req.Fail(404, "no such file " + rest);
		try {
			return new Resp(200, mime(rest), Files.readAllBytes(f));
		} catch (IOException e) {
			throw new Req.Fail(500, e.toString());
		}
	}

	static String mime(String name) {
		String e = name.substring(name.lastIndexOf('.') + 1);
		return Map.of("png", "image/png", "jpg", "image/jpeg", "mp3", "audio/mpeg", "mp4", "video/mp4").getOrDefault(e, "application/octet-stream");
	}

	/** A request: method, path, and the parameters of the query string and of a form body. */
	static final class Req {
		/** Ends a request with a non-200 status and a JSON error body. */
		static final class Fail extends RuntimeException {
			final int status;
			Fail(int status, String m) { super(m); this.status = status; }
		}

		final String method, path;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<>();

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			path = x.getRequestURI().getRawPath();
			String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
			body = x.getRequestBody().readAllBytes();
			form(x.getRequestURI().getRawQuery());
			if (type.contains("form-urlencoded") || type.isEmpty() && path.endsWith(".php")) form(new String(body, StandardCharsets.UTF_8));
		}

		private void form(String s) {
			for (String pair : s == null ? new String[0] : s.split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty()) params.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
			}
		}

		static String dec(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				throw new Fail(400, "bad encoding: " + s);
			}
		}

		String p(String k) { return params.get(k); }

		/** A parameter, or "" when absent. */
		String opt(String k) { return params.getOrDefault(k, ""); }

		/** A parameter that must be present and non-blank. */
		String need(String k) {
			if (opt(k).isBlank()) throw new Fail(400, "missing parameter " + k);
			return opt(k).trim();
		}

		int needInt(String k, int min, int max) {
			String v = need(k);
			if (!v.matches("-?\\d{1,9}") || Integer.parseInt(v) < min || Integer.parseInt(v) > max) throw new Fail(400, "bad " + k + ": " + v);
			return Integer.parseInt(v);
		}
	}

	static final class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

		static Resp json(int status, Object v) {
			return new Resp(status, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
		}

		/** HTML with every non-ASCII character as a numeric entity, so any reader charset works. */
		static Resp html(int status, String s) {
			StringBuilder b = new StringBuilder();
			s.codePoints().forEach(c -> { if (c < 128) b.append((char) c); else b.append("&#").append(c).append(';'); });
			return new Resp(status, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
