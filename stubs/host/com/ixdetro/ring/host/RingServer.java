/*
 * Stand-in for the maker's ring server (C.URL.HOST_SERVICE_VAR) and statistics server
 * (C.URL.STATISTICS_HOME_VAR), which cannot be had here. Plain JDK: every answer is computed from
 * the data set in stubs/host/data (rings.json, the audio files and one cover per category); the
 * addresses it hands out are built from the request's Host header. Statistics posts are printed
 * and kept for received(). Runs alone with `java stubs/host/com/ixdetro/ring/host/RingServer.java
 * [port]` from the project root, or in-process through new RingServer(0).
 */
package com.ixdetro.ring.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class RingServer {

	/** size of the lists on the home page */
	public static final int HOME_LIMIT = 5;

	private final HttpServer server;
	private final File data;
	private final List<Map<String, Object>> categories;
	private final List<Map<String, Object>> rings;
	private final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());

	public static void main(String[] args) throws IOException {
		RingServer server = new RingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("RingServer listening on 127.0.0.1:" + server.port());
	}

	@SuppressWarnings("unchecked")
	public RingServer(int port) throws IOException {
		data = new File(System.getProperty("ring.data", "stubs/host/data"));
		Map<String, Object> json = (Map<String, Object>) new Json(
				Files.readString(new File(data, "rings.json").toPath())).value();
		categories = (List<Map<String, Object>>) json.get("categories");
		rings = (List<Map<String, Object>>) json.get("rings");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "RingServer");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** form field "key" of each statistics post to a path ending in "/" + kind, oldest first */
	public List<String> received(String kind) {
		List<String> result = new ArrayList<>();
		synchronized (posts) {
			for (String[] post : posts) {
				if (post[0].equals(kind)) {
					result.add(post[1]);
				}
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			if ("POST".equals(exchange.getRequestMethod())) {
				String kind = path.substring(path.lastIndexOf('/') + 1);
				String key = decodeForm(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).get("key");
				posts.add(new String[] {kind, key});
				System.out.println("RingServer: " + path + " key=" + key);
				send(exchange, 200, "text/plain", "ok");
			} else if (path.startsWith("/audio/") || path.startsWith("/cover/")) {
				File file = new File(data, (path.startsWith("/audio/") ? "audio/" : "covers/")
						+ new File(path).getName());
				sendFile(exchange, file);
			} else if (path.equals("/")) {
				Map<String, Object> home = new LinkedHashMap<>();
				List<Object> cates = new ArrayList<>();
				for (Map<String, Object> category : categories) {
					cates.add(category(category, host));
				}
				home.put("category", cates);
				home.put("new", ringsJson(page(newest(rings), 0, HOME_LIMIT), host));
				home.put("hot", ringsJson(page(hottest(rings), 0, HOME_LIMIT), host));
				sendResp(exchange, home);
			} else if (path.equals("/hotsearch")) {
				sendResp(exchange, hotTags());
			} else {
				List<Map<String, Object>> list;
				if (path.equals("/new")) {
					list = newest(rings);
				} else if (path.equals("/hot")) {
					list = hottest(rings);
				} else if (path.equals("/cate")) {
					list = newest(filter(null, query.get("cid")));
				} else if (path.equals("/search")) {
					list = hottest(filter(query.get("keyword"), null));
				} else {
					send(exchange, 404, "text/plain", "not found");
					return;
				}
				int skip = parseInt(query.get("skip"), 0);
				int limit = parseInt(query.get("limit"), 50);
				Map<String, Object> msg = new LinkedHashMap<>();
				msg.put("msg", ringsJson(page(list, skip, limit), host));
				sendResp(exchange, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private List<Map<String, Object>> newest(List<Map<String, Object>> list) {
		List<Map<String, Object>> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("date"))
				.reversed());
		return sorted;
	}

	private List<Map<String, Object>> hottest(List<Map<String, Object>> list) {
		List<Map<String, Object>> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparing(
				(Map<String, Object> r) -> ((Number) r.get("listens")).longValue()).reversed());
		return sorted;
	}

	/** rings of the category cid, or whose name or a tag holds the keyword, ignoring case */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> filter(String keyword, String cid) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> ring : rings) {
			boolean match;
			if (cid != null) {
				match = cid.equals(ring.get("cid"));
			} else {
				String key = keyword == null ? "" : keyword.toLowerCase();
				match = ((String) ring.get("name")).toLowerCase().contains(key);
				for (Object tag : (List<Object>) ring.get("tags")) {
					match |= ((String) tag).toLowerCase().contains(key);
				}
			}
			if (match) {
				result.add(ring);
			}
		}
		return result;
	}

	/** the tags of all rings, the most used first */
	@SuppressWarnings("unchecked")
	private List<String> hotTags() {
		final Map<String, Integer> counts = new LinkedHashMap<>();
		for (Map<String, Object> ring : rings) {
			for (Object tag : (List<Object>) ring.get("tags")) {
				counts.merge((String) tag, 1, Integer::sum);
			}
		}
		List<String> tags = new ArrayList<>(counts.keySet());
		tags.sort((a, b) -> counts.get(b) - counts.get(a));
		return tags;
	}

	private static <T> List<T> page(List<T> list, int skip, int limit) {
		int from = Math.min(Math.max(skip, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)));
	}

	private Map<String, Object> category(Map<String, Object> category, String host) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("cid", category.get("cid"));
		json.put("name", category.get("name"));
		json.put("ename", category.get("ename"));
		json.put("coverid", host + "/cover/" + category.get("cid") + ".png");
		json.put("cateurl", host + "/cate?cid=" + category.get("cid"));
		return json;
	}

	private List<Object> ringsJson(List<Map<String, Object>> list, String host) throws Exception {
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> ring : list) {
			String name = (String) ring.get("file");
			File file = new File(data, "audio/" + name);
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			Map<String, Object> json = new LinkedHashMap<>();
			json.put("id", ring.get("id"));
			json.put("name", ring.get("name"));
			json.put("durl", host + "/audio/" + name);
			json.put("size", file.length());
			json.put("during",
					Math.round(format.getFrameLength() / format.getFormat().getFrameRate()));
			json.put("type", name.substring(name.lastIndexOf('.') + 1));
			json.put("desc", ring.get("desc"));
			json.put("napply", ring.get("applies"));
			json.put("nlisten", ring.get("listens"));
			result.add(json);
		}
		return result;
	}

	private static void sendResp(HttpExchange exchange, Object resp) throws IOException {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("resp", resp);
		send(exchange, 200, "application/json; charset=utf-8", Json.write(body));
	}

	private static void send(HttpExchange exchange, int status, String type, String text)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (InputStream in = new FileInputStream(file);
				OutputStream out = exchange.getResponseBody()) {
			in.transferTo(out);
		}
	}

	private static Map<String, String> decodeForm(String form) {
		Map<String, String> result = new LinkedHashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static int parseInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Just enough JSON for the data file and the answers: objects, arrays, strings, numbers. */
	static final class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			char c = text.charAt(at);
			// Only objects, arrays, strings and numbers are read, unlike JSON, which also has
			// true, false and null. Those words fall to the number branch below with no characters
			// taken, so Long.valueOf gets an empty string and throws NumberFormatException.
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				while (next() != '}') {
					at--;
					String key = (String) value();
					next();
					map.put(key, value());
					if (next() != ',') {
						at--;
					}
				}
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				while (next() != ']') {
					at--;
					list.add(value());
					if (next() != ',') {
						at--;
					}
				}
				return list;
			} else if (c == '"') {
				StringBuilder s = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char ch = text.charAt(at);
					if (ch == '\\') {
						ch = text.charAt(++at);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else if (ch == 'n') {
							ch = '\n';
						}
					}
					s.append(ch);
				}
				at++;
				return s.toString();
			}
			int start = at;
			while (at < text.length() && "-+.eE0123456789".indexOf(text.charAt(at)) >= 0) {
				at++;
			}
			String number = text.substring(start, at);
			// A number with an exponent but no dot, such as 1e5, goes to Long.valueOf, which
			// rejects it, although JSON allows it; one with a dot becomes a Double.
			return number.contains(".") ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
		}

		/** the next character that is not a space, consumed */
		private char next() {
			skipSpace();
			return text.charAt(at++);
		}

		private void skipSpace() {
			while (Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			if (value instanceof Map) {
				out.append('{');
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					out.append(out.length() > 1 ? "," : "").append(write(entry.getKey())).append(':')
							.append(write(entry.getValue()));
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				for (Object item : (List<?>) value) {
					out.append(out.length() > 1 ? "," : "").append(write(item));
				}
				out.append(']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < ' ') {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(value);
			}
			return out.toString();
		}
	}
}
