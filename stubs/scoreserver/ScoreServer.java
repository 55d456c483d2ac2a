// Stand-in for the games' score server, which is not rebuilt here: a plain server that a run starts
// on this machine (java ScoreServer PORT) and reaches through the JVM's http.proxyHost and
// http.proxyPort, so that the app's server URL stays as it is.
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the scores posted to /ME/messagease/callbackV7.php in memory and answers each with its
 * percent (the share of the scores of the same game and level whose value is below it) and
 * mapScoreStatus (1 when it is the best so far); /ME/messagease/globalScoresV7.php?gameNo=N lists
 * the top scores of game N with their nicknames.
 */
public class ScoreServer {
	/** The form field that holds the score of each game; the timed game (1) ranks lower first. */
	private static final String[] VALUE_FIELD = { "wpm", "number_of_milliSeconds", "total_score", "total_score" };
	private static final int TOP_SCORES = 10;

	private final List<Map<String, String>> scores = new ArrayList<Map<String, String>>();

	public static HttpServer start(int port) throws IOException {
		ScoreServer scoreServer = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ME/messagease/callbackV7.php", scoreServer::receiveScore);
		server.createContext("/ME/messagease/globalScoresV7.php", scoreServer::listTopScores);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("score server on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static long value(Map<String, String> score) {
		return Long.parseLong(score.get(VALUE_FIELD[Integer.parseInt(score.get("gameNo"))]));
	}

	private synchronized void receiveScore(HttpExchange exchange) throws IOException {
		Map<String, String> score = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean timed = score.get("gameNo").equals("1");
		long value = value(score);
		scores.add(score);
		int sameGameAndLevel = 0, below = 0, best = 1;
		for (Map<String, String> other : scores) {
			if (other.get("gameNo").equals(score.get("gameNo")) && other.get("gameLevel").equals(score.get("gameLevel"))) {
				sameGameAndLevel++;
				below += value(other) < value ? 1 : 0;
				best = (timed ? value(other) < value : value(other) > value) ? 0 : best;
			}
		}
		int percent = Math.max(1, 100 * below / sameGameAndLevel);
		reply(exchange, "application/json", "{\"percent\": " + percent + ", \"mapScoreStatus\": " + best + "}");
	}

	private synchronized void listTopScores(HttpExchange exchange) throws IOException {
		String gameNo = parse(String.valueOf(exchange.getRequestURI().getQuery())).get("gameNo");
		List<Map<String, String>> top = new ArrayList<Map<String, String>>();
		for (Map<String, String> score : scores) {
			if (score.get("gameNo").equals(gameNo)) {
				top.add(score);
			}
		}
		Comparator<Map<String, String>> ranking = Comparator.comparingLong(ScoreServer::value);
		top.sort("1".equals(gameNo) ? ranking : ranking.reversed());
		StringBuilder page = new StringBuilder("<html><body><h3>Top scores</h3><ol>");
		for (Map<String, String> score : top.subList(0, Math.min(TOP_SCORES, top.size()))) {
			page.append("<li>").append(score.get("userName")).append(": ")
					.append(value(score)).append(" (level ").append(score.get("gameLevel")).append(")</li>");
		}
		reply(exchange, "text/html", page.append("</ol></body></html>").toString());
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
