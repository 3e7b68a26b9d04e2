// Stand-in for the game's server: one small HTTPS server on 127.0.0.1:443 for every host the app
// names (a hosts file points them here). It speaks the app's encrypted protocol (Util), keeps
// accounts in memory, and serves the files of the folder it is started with: the OBB download
// (main.<versionCode>.<package>.obb or .zip, with Range), fileList.x, appList.x and, if present,
// platformList.txt (else the list is this server's own base URL). A rename.txt there adds
// "rename": {"from": <its text>} to the download's answer (an old OBB to rename, not download).
// Start: GameServer.start(folder) from code, or `java ... com.mt.platform.server.GameServer FOLDER`.
package com.mt.platform.server;

import com.mt.platform.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	private static HttpsServer server;
	private static File folder;
	private static final Map<String, String[]> users = new HashMap<>();

	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		System.out.println("Game server stand-in on https://127.0.0.1:443, serving " + folder.getAbsolutePath());
	}

	public static synchronized void start(File dir) throws Exception {
		folder = dir;
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", GameServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
			if (exchange.getRequestMethod().equals("POST")) {
				JSONObject reply = null;
				if (path.startsWith("/user/mobile/")) {
					reply = account(path.substring("/user/mobile/".length()), request(exchange));
				} else if (path.matches("/dl/[^/]+/link_downloader\\.php")) {
					reply = download(base + path.substring(0, path.lastIndexOf('/') + 1));
				}
				if (reply == null) {
					send(exchange, 404, new byte[0]);
				} else {
					send(exchange, 200, encryptReply(reply).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile()) {
				serveFile(exchange, file);
			} else if (path.endsWith("/platformList.txt")) {
				send(exchange, 200, base.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static JSONObject request(HttpExchange exchange) throws Exception {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("body=")) {
				JSONObject body = new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
				return new JSONObject(Util.decrypt(body.getString("content")));
			}
		}
		return new JSONObject();
	}

	private static synchronized JSONObject account(String action, JSONObject request) throws Exception {
		String email = request.optString("email");
		String[] user = users.get(email);
		switch (action) {
		case "register.php":
			if (user != null) {
				return answer("101", "Email sudah terdaftar", null);
			}
			users.put(email, new String[] { request.optString("password"), UUID.randomUUID().toString() });
			return answer("000", "Registrasi berhasil", null);
		case "login.php":
			if (user == null && "g+".equals(request.optString("type"))) {
				user = new String[] { null, UUID.randomUUID().toString() };
				users.put(email, user);
			} else if (user == null || !request.optString("password").equals(user[0])) {
				return answer("102", "Email atau password salah", null);
			}
			return answer("000", "Login berhasil", new JSONObject().put("uniqueId", user[1]).put("token", UUID.randomUUID().toString()));
		case "forget_password.php":
			if (user == null) {
				return answer("103", "Email tidak terdaftar", null);
			}
			return answer("000", "Petunjuk ganti password telah dikirim ke " + email, null);
		case "change_password.php":
			if (user == null || !request.optString("oldPassword").equals(user[0])) {
				return answer("102", "Email atau password salah", null);
			}
			user[0] = request.optString("newPassword");
			return answer("000", "Password berhasil diganti", null);
		default:
			return null;
		}
	}

	private static JSONObject download(String link) throws Exception {
		JSONObject content = new JSONObject();
		File[] list = folder.listFiles((dir, name) -> name.startsWith("main.") && (name.endsWith(".obb") || name.endsWith(".zip")));
		if (list != null && list.length > 0) {
			File file = list[0];
			JSONArray files = new JSONArray();
			if (file.getName().endsWith(".zip")) {
				try (ZipFile zip = new ZipFile(file)) {
					for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
						ZipEntry entry = entries.nextElement();
						files.put(new JSONObject().put(entry.getName(), entry.getSize()));
					}
				}
			} else {
				files.put(new JSONObject().put(file.getName(), file.length()));
			}
			JSONObject version = new JSONObject().put("link", link + file.getName()).put("name", file.getName()).put("files", files);
			File rename = new File(folder, "rename.txt");
			if (rename.isFile()) {
				version.put("rename", new JSONObject().put("from", Files.readString(rename.toPath()).trim()));
			}
			content.put("v" + file.getName().split("\\.")[1], version);
		}
		return answer("000", "OK", content);
	}

	private static JSONObject answer(String result, String msg, JSONObject content) throws Exception {
		return new JSONObject().put("result", result).put("msg", msg).put("content", content == null ? new JSONObject() : content);
	}

	private static String encryptReply(JSONObject reply) throws Exception {
		String timestamp = Util.GetGMT7datetimeAsString();
		String content = Util.encrypt(reply.put("timestamp", timestamp).toString());
		return Util.encrypt(new JSONObject().put("h", Util.get_MD5(content + "-" + timestamp)).put("content", content).toString());
	}

	private static void serveFile(HttpExchange exchange, File file) throws Exception {
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
		}
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length() - from);
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skip(from);
			in.transferTo(out);
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
