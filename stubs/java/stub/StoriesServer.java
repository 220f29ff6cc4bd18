package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's stories web service, which can't be reached here: answers the form posts
 * to /truyen_ngan/android_ty.php and serves the story images, on 127.0.0.1:80. Categories and
 * stories come from stubs/stories.txt; votes, shares and reads are kept per device in memory.
 */
public class StoriesServer {
	private final List<String[]> types = new ArrayList<String[]>();
	private final Map<String, String[]> stories = new LinkedHashMap<String, String[]>();
	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	private final Map<String, Integer> shares = new HashMap<String, Integer>();
	private final Map<String, Set<String>> readBy = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> votedBy = new HashMap<String, Set<String>>();

	// story fields: id, category ids, vote, date_edit, intro_img, title, content
	private static final int TYPES = 1, VOTE = 2, DATE = 3, IMG = 4, TITLE = 5, CONTENT = 6;

	/**
	 * Starts a server with fresh data on 127.0.0.1:80, stopping the one started before, which may
	 * belong to another Robolectric sandbox of this JVM (the system properties are shared by all).
	 */
	public static synchronized void start() throws IOException {
		Object previous = System.getProperties().get(StoriesServer.class.getName());
		if (previous instanceof HttpServer) {
			((HttpServer) previous).stop(0);
		}
		StoriesServer stories = new StoriesServer();
		stories.load();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", stories::handle);
		server.start();
		System.getProperties().put(StoriesServer.class.getName(), server);
	}

	private void load() throws IOException {
		for (String line : Files.readAllLines(new File("stubs/stories.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("type")) {
				types.add(Arrays.copyOfRange(f, 1, 4));
			} else if (f[0].equals("story")) {
				String[] story = Arrays.copyOfRange(f, 1, 8);
				stories.put(story[0], story);
				votes.put(story[0], Integer.parseInt(story[VOTE]));
			}
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String reply = answer(form);
				send(exchange, reply == null ? 404 : 200, reply == null ? "" : reply, "application/json; charset=utf-8");
			} else {
				String path = exchange.getRequestURI().getPath();
				File image = new File("stubs/images", path.substring(path.lastIndexOf('/') + 1));
				if (image.isFile()) {
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					exchange.sendResponseHeaders(200, image.length());
					exchange.getResponseBody().write(Files.readAllBytes(image.toPath()));
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, e.toString(), "text/plain; charset=utf-8");
		} finally {
			exchange.close();
		}
	}

	private String answer(Map<String, String> form) throws JSONException {
		String type = form.getOrDefault("type", "");
		String device = form.getOrDefault("device", "");
		String[] story = stories.get(form.get("truyenid"));
		switch (type) {
		case "theloai": {
			JSONArray out = new JSONArray();
			for (String[] t : types) {
				out.put(new JSONObject().put("id", Long.parseLong(t[0])).put("title", t[2]).put("lang", t[1]));
			}
			return out.toString();
		}
		case "listtruyen":
			return listStories(form, device).toString();
		case "gettruyen": {
			if (story == null) return null;
			set(readBy, device).add(story[0]);
			return toJson(story, device).put("types", new JSONArray(Arrays.asList(story[TYPES].split(",")))).toString();
		}
		case "vote": {
			if (story == null) return null;
			if (set(votedBy, device).add(story[0])) {
				votes.put(story[0], votes.get(story[0]) + 1);
			}
			return Integer.toString(votes.get(story[0]));
		}
		case "shareFace": {
			if (story == null) return null;
			shares.merge(story[0], 1, Integer::sum);
			return Integer.toString(shares.get(story[0]));
		}
		default:
			return null;
		}
	}

	private JSONObject listStories(Map<String, String> form, String device) throws JSONException {
		String category = form.getOrDefault("theloai_id", "");
		String maxDate = form.getOrDefault("max_date", "");
		boolean hideRead = "1".equals(form.get("hide_read_story"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] s : stories.values()) {
			if (Arrays.asList(s[TYPES].split(",")).contains(category)
					&& (maxDate.isEmpty() || s[DATE].compareTo(maxDate) > 0)
					&& !(hideRead && set(readBy, device).contains(s[0]))) {
				found.add(s);
			}
		}
		Comparator<String[]> byVote = Comparator.comparing(s -> votes.get(s[0]));
		Comparator<String[]> byTitle = Comparator.comparing(s -> s[TITLE]);
		Comparator<String[]> byDate = Comparator.comparing(s -> s[DATE]);
		switch (form.getOrDefault("order", "")) {
		case "vote_z_a": found.sort(byVote.reversed()); break;
		case "vote_a_z": found.sort(byVote); break;
		case "title_a_z": found.sort(byTitle); break;
		case "title_z_a": found.sort(byTitle.reversed()); break;
		case "date_a_z": found.sort(byDate); break;
		default: found.sort(byDate.reversed());
		}
		int from = Math.min(Integer.parseInt(form.getOrDefault("limit", "0")), found.size());
		int to = Math.min(from + Integer.parseInt(form.getOrDefault("count", "15")), found.size());
		JSONArray page = new JSONArray();
		for (String[] s : found.subList(from, to)) {
			page.put(toJson(s, device).put("id", Long.parseLong(s[0])).put("date_edit", s[DATE]));
		}
		return new JSONObject().put("stories", page).put("max_stories", found.size());
	}

	private JSONObject toJson(String[] story, String device) throws JSONException {
		return new JSONObject().put("title", story[TITLE]).put("intro_img", story[IMG]).put("content", story[CONTENT])
				.put("vote", votes.get(story[0])).put("is_voted", set(votedBy, device).contains(story[0]) ? 1 : 0);
	}

	private static Set<String> set(Map<String, Set<String>> map, String device) {
		return map.computeIfAbsent(device, d -> new HashSet<String>());
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, String body, String contentType) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}
}
