// Plain stand-in for the game's scores server (not rebuilt): a JDK HttpServer that
// takes the library's requests in proxy form for both host names, keeps submitted
// scores in memory and answers from them and from the data files beside it.
// Run on its own: java stubs/server/scoresserver/ScoresServer.java PORT [DATA_DIR]
package scoresserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ScoresServer {

	private static class Score {
		String game, mode, name, date;
		long value;
	}

	private final List<Score> scores = new ArrayList<Score>();
	private final Path dataDir;
	private HttpServer server;

	public ScoresServer(Path dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on the port (0: any free one) of 127.0.0.1 and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		if (path.endsWith("/newsfeed.txt")) {
			body = Files.readAllBytes(dataDir.resolve("newsfeed.txt"));
		} else if (path.contains("/gameicons/")) {
			Path icon = dataDir.resolve("gameicons").resolve(Paths.get(path).getFileName().toString());
			if (!Files.isRegularFile(icon)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = Files.readAllBytes(icon);
		} else if (path.endsWith("/app_resource.php")) {
			body = resource(p).getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String resource(Map<String, String> p) throws IOException {
		String game = p.getOrDefault("g", "");
		String mode = p.getOrDefault("m", "");
		String today = LocalDate.now().toString();
		switch (p.getOrDefault("f", "")) {
		case "6":
			Score s = new Score();
			s.game = game;
			s.mode = mode;
			s.name = p.get("n");
			s.value = Long.parseLong(p.get("s"));
			s.date = today;
			scores.add(s);
			return "1";
		case "5":
			return best(game, mode, null).stream().map(x -> x.name + ":" + x.value)
					.collect(Collectors.joining("&"));
		case "2":
			List<Score> todays = best(game, mode, today);
			return todays.isEmpty() ? "" : todays.get(0).name + "###" + todays.get(0).value;
		case "3":
			return String.valueOf(scores.stream().filter(x -> x.game.equals(game)).count());
		case "7":
			return data(game, "achievements.json");
		case "8":
			return data(game, "leaderboards.json");
		default:
			return "";
		}
	}

	private List<Score> best(String game, String mode, String date) {
		return scores.stream()
				.filter(x -> x.game.equals(game) && x.mode.equals(mode) && (date == null || x.date.equals(date)))
				.sorted((a, b) -> Long.compare(b.value, a.value)).collect(Collectors.toList());
	}

	private String data(String game, String file) throws IOException {
		Path f = dataDir.resolve(game).resolve(file);
		return Files.isRegularFile(f) ? Files.readString(f).replace("\n", "").replace("\t", "") : "[]";
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String kv : s.split("&")) {
			String[] parts = kv.split("=", 2);
			map.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
		int port = new ScoresServer(data).start(Integer.parseInt(args[0]));
		System.out.println("Scores server stand-in on 127.0.0.1:" + port);
	}
}
