/*
 * Stand-in for the company's content server (AppPreferences.SERVER_BASE_URL), which can't be had
 * here. It serves, on 127.0.0.1, what the app asks of it, from its folder (stubs/server):
 * - response.php?type=T&id=N: the file data/<module table>/T-N.json;
 * - response.php?type=app_update_datetime&id=4&datetime=E: [{"TableName", "FKID"}] for each
 *   module whose files changed after epoch second E;
 * - any other file name under the server's folders: files/<name> (the photos).
 * What it doesn't hold gets 404 and no body. proxyHere() points the JVM's http:// requests at it,
 * so the app's server URLs stay as they are.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ContentServer {

	private final File folder;
	private final HttpServer server;

	public ContentServer(File folder) throws IOException {
		this.folder = folder;
		// Port 0 lets the system pick a free port, read back in proxyHere(); binding to loopback
		// means only this machine can connect.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Only the http.* properties are set, so https requests still go out directly; every http host
	 * lands here, whatever its name.
	 */
	public void proxyHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// Only the last path segment counts: /a/b/x.jpg and /x.jpg both read files/x.jpg, while
		// the path / gives "" and a 404.
		String name = new File(exchange.getRequestURI().getPath()).getName();
		byte[] body = null;
		if (name.equals("response.php")) {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				// Limit 2 keeps any later '=' inside the value; a bare key maps to "", and a
				// repeated key keeps its last value.
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			body = answer(query.get("type"), query.get("id"), query.get("datetime"));
		} else {
			File file = new File(folder, "files/" + name);
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// An empty file gives length 0, which HttpServer takes as chunked; the body still ends
			// with no bytes.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private byte[] answer(String type, String id, String datetime) throws IOException {
		File[] tables = new File(folder, "data").listFiles();
		if ("app_update_datetime".equals(type)) {
			// No datetime counts as 0, so every file modified after the epoch is listed.
			long since = datetime == null || datetime.isEmpty() ? 0 : Long.parseLong(datetime);
			// The set drops repeats in first-seen order: T-5.json and U-5.json in one table give a
			// single entry with FKID 5.
			Set<String> updated = new LinkedHashSet<>();
			for (File table : tables) {
				for (File file : table.listFiles()) {
					String fileName = file.getName();
					// Milliseconds are cut to seconds and compared strictly: a file changed at
					// 1000999 ms counts as 1000, which is not after E=1000.
					if (fileName.endsWith(".json") && file.lastModified() / 1000 > since) {
						// The text after the last '-', less ".json": news-12.json gives "12".
						String fkid = fileName.substring(fileName.lastIndexOf('-') + 1, fileName.length() - 5);
						updated.add("{\"TableName\":\"" + table.getName() + "\",\"FKID\":\"" + fkid + "\"}");
					}
				}
			}
			return ("[" + String.join(",", updated) + "]").getBytes(StandardCharsets.UTF_8);
		}
		// Tables are tried in listFiles() order, which is not defined, so a name held by two
		// tables may come from either; finding none gives null, which handle() answers with 404.
		for (File table : tables) {
			File file = new File(table, type + "-" + id + ".json");
			if (file.isFile())
				return Files.readAllBytes(file.toPath());
		}
		return null;
	}
}
