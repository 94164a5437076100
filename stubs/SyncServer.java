/*
 * Stand-in for the notepad's sync server, which can't be had here: a small working replacement
 * written from what callaTro.SyncClient posts and reads, for Backup and Restore.
 *
 * It takes form posts of login, pwd, name and, on Backup, data. It keeps, per login and name, the
 * last data uploaded and answers "OK"; a post without data is answered "OK," and the kept data.
 * The first upload for a login fixes its password: another password, or a name with nothing kept,
 * is answered "ERROR,...". What it keeps lives in memory while it runs.
 *
 * Start: java stubs/SyncServer.java PORT (it listens on 127.0.0.1).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SyncServer {

	public static void main(String[] args) throws IOException {
		Map<String, String> passwords = new HashMap<>();
		Map<String, String> kept = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String login = form.getOrDefault("login", "");
			String password = form.getOrDefault("pwd", "");
			String key = login + "\n" + form.getOrDefault("name", "");
			String data = form.get("data");
			String answer;
			synchronized (kept) {
				if (data != null) {
					passwords.putIfAbsent(login, password);
				}
				if (!password.equals(passwords.get(login))) {
					answer = "ERROR,wrong login or password";
				} else if (data != null) {
					kept.put(key, data);
					answer = "OK";
				} else if (kept.containsKey(key)) {
					answer = "OK," + kept.get(key);
				} else {
					answer = "ERROR,no such database";
				}
			}
			byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("sync server on http://127.0.0.1:" + args[0] + "/");
	}
}
