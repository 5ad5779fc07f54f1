/*
 * Stand-in for the Cow Craps game server and its sign-in provider, for running and testing the
 * app on this machine. It is not the real server: players, tokens and games live in memory only.
 *
 *   java stubs/GameServer.java PORT TRUSTSTORE
 *
 * The app keeps calling https://cowcraps.example; the JVM that runs it reaches the stand-in through
 * PORT as its HTTPS proxy (-Dhttps.proxyHost=localhost -Dhttps.proxyPort=PORT) and trusts the
 * stand-in's own certificate, which it writes to TRUSTSTORE
 * (-Djavax.net.ssl.trustStore=TRUSTSTORE -Djavax.net.ssl.trustStorePassword=changeit).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the game over HTTPS and reaches it through a plain proxy port. main starts an HttpsServer
 * on a free loopback port, using a key pair generated by keytool whose certificate it also writes
 * to the trust store; each connection on the proxy port goes to tunnel, which reads the CONNECT
 * request up to its blank line, answers 200 and copies bytes both ways. handle sends signin.php
 * requests to a name form that redirects with the player's id, checks the token on every other
 * request, and sends quick_join.php to quickJoin, which pairs two waiting players into a Game.
 * roll, bank, forfeit and wait_for_opponent call the Game's synchronized methods, which update the
 * scores and turn, add a Move snapshot and wake any waitForOpponent call that is waiting for the
 * other player's next move. The static maps of players, tokens and games are read and written
 * under the GameServer class lock, and each answer is JSON built by hand from a Move.
 */
public class GameServer {
	static final int POINTS_FOR_GAME = 100;
	static final long JOIN_WAIT_MS = 3000;
	static final long OPPONENT_WAIT_MS = 3000;

	// Die positions as the app numbers them: standing, leaning, on its back, on its side.
	static final int STANDING = 1, LEANING = 2, BACK = 4, SIDE = 8;
	// Points for each sum of two positions; both dice on their sides scores 1 unless it craps out.
	static final Map<Integer, Integer> POINTS = Map.of(SIDE + SIDE, 1, STANDING + SIDE, 8,
			BACK + SIDE, 5, LEANING + SIDE, 10, STANDING + STANDING, 30, LEANING + LEANING, 40,
			BACK + BACK, 20, STANDING + LEANING, 18, STANDING + BACK, 13, BACK + LEANING, 15);

	static final Random random = new SecureRandom();
	static final Map<String, Integer> playerIdsByName = new HashMap<>();
	static final Map<Integer, String> playerNames = new HashMap<>();
	static final Map<Integer, String> tokens = new HashMap<>();
	static final Map<Integer, Game> games = new HashMap<>();
	static Integer waitingPlayerId;
	static Game joinedGame;

	/** The state after one move, as the players are told it. */
	static class Move {
		int by, d1, d2, player1Score, player2Score, currentPoints, turn, winner;
		boolean freshRoll, isCrapOut, forfeit, gameOver;
	}

	static class Game {
		final int id;
		final int[] playerIds;
		final int[] scores = new int[2];
		final int[] seen = { -1, -1 };
		final List<Move> moves = new ArrayList<>();
		int currentPoints, turn, winner;
		boolean forfeit, gameOver;

		Game(int id, int player1Id, int player2Id) {
			this.id = id;
			playerIds = new int[] { player1Id, player2Id };
		}

		int indexOf(int playerId) {
			return playerIds[0] == playerId ? 0 : playerIds[1] == playerId ? 1 : -1;
		}

		synchronized Move roll(int p) {
			if (gameOver || turn != p) return state(p);
			int d1 = position(), d2 = position();
			boolean crapOut = d1 + d2 == SIDE + SIDE && random.nextDouble() < .5;
			if (crapOut) {
				currentPoints = 0;
				turn = 1 - p;
			} else {
				currentPoints += POINTS.get(d1 + d2);
			}
			Move m = record(p);
			m.freshRoll = true;
			m.d1 = d1;
			m.d2 = d2;
			m.isCrapOut = crapOut;
			return m;
		}

		synchronized Move bank(int p) {
			if (gameOver || turn != p) return state(p);
			scores[p] += currentPoints;
			if (scores[p] >= POINTS_FOR_GAME) {
				gameOver = true;
				winner = playerIds[p];
			} else {
				currentPoints = 0;
				turn = 1 - p;
			}
			return record(p);
		}

		synchronized Move forfeit(int p) {
			if (gameOver) return state(p);
			gameOver = true;
			forfeit = true;
			winner = playerIds[1 - p];
			return record(p);
		}

		/** The opponent's next move that p has not seen, waiting a while for one, even once the game is over. */
		synchronized Move waitForOpponent(int p) throws InterruptedException {
			long end = System.currentTimeMillis() + OPPONENT_WAIT_MS;
			while (true) {
				for (int i = seen[p] + 1; i < moves.size(); i++) {
					if (moves.get(i).by != p) {
						seen[p] = i;
						return moves.get(i);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) return state(p);
				wait(left);
			}
		}

		Move record(int p) {
			Move m = state(p);
			moves.add(m);
			notifyAll();
			return m;
		}

		Move state(int p) {
			Move m = new Move();
			m.by = p;
			m.player1Score = scores[0];
			m.player2Score = scores[1];
			m.currentPoints = currentPoints;
			m.turn = turn;
			m.winner = winner;
			m.forfeit = forfeit;
			m.gameOver = gameOver;
			return m;
		}
	}

	static int position() {
		double r = random.nextDouble();
		return r < .6 ? SIDE : r < .84 ? BACK : r < .94 ? STANDING : LEANING;
	}

	public static void main(String[] args) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(args[1]))));
		ExecutorService threads = Executors.newCachedThreadPool();
		server.setExecutor(threads);
		server.createContext("/", GameServer::handle);
		server.start();
		try (ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("GameServer on port " + proxy.getLocalPort());
			while (true) {
				Socket client = proxy.accept();
				threads.execute(() -> tunnel(client, server.getAddress().getPort(), threads));
			}
		}
	}

	/** Its own certificate for cowcraps.example, made with the JDK's keytool, and a trust store for it. */
	static SSLContext sslContext(Path trustStore) throws Exception {
		char[] password = "changeit".toCharArray();
		Path keys = Files.createTempFile("game-server", ".p12");
		Files.delete(keys);
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", keys.toString(), "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA",
				"-dname", "CN=cowcraps.example", "-ext", "SAN=dns:cowcraps.example", "-validity", "30")
				.inheritIO().start().waitFor();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys.toFile())) {
			keyStore.load(in, password);
		}
		Files.delete(keys);
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("cowcraps.example", keyStore.getCertificate("server"));
		try (OutputStream out = new FileOutputStream(trustStore.toFile())) {
			trust.store(out, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		return ssl;
	}

	/** Answers the proxy's CONNECT, then carries the encrypted bytes both ways to the HTTPS server. */
	static void tunnel(Socket client, int serverPort, ExecutorService threads) {
		try (client; Socket server = new Socket("127.0.0.1", serverPort)) {
			InputStream in = client.getInputStream();
			for (int last = 0; last != 0x0d0a0d0a; ) {
				int b = in.read();
				if (b < 0) return;
				last = last << 8 | b;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			threads.execute(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// the other side closed
				}
			});
			server.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/signin.php")) signIn(exchange, q);
			else send(exchange, 200, "application/json", answer(path, q));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	static String answer(String path, Map<String, String> q) throws InterruptedException {
		int playerId = parseInt(q.get("playerId"));
		boolean valid;
		synchronized (GameServer.class) {
			valid = tokens.containsKey(playerId) && tokens.get(playerId).equals(q.get("token"));
		}
		if (path.endsWith("/validate.php")) return "{\"valid\":" + valid + "}";
		if (!valid) return "{}";
		if (path.endsWith("/quick_join.php")) return quickJoin(playerId);
		Game game;
		synchronized (GameServer.class) {
			game = games.get(parseInt(q.get("gameId")));
		}
		int p = game == null ? -1 : game.indexOf(playerId);
		if (p < 0) return "{}";
		Move m;
		if (path.endsWith("/roll.php")) m = game.roll(p);
		else if (path.endsWith("/bank.php")) m = game.bank(p);
		else if (path.endsWith("/forfeit.php")) m = game.forfeit(p);
		else if (path.endsWith("/wait_for_opponent.php")) m = game.waitForOpponent(p);
		else return "{}";
		return "{\"player1Score\":" + m.player1Score + ",\"player2Score\":" + m.player2Score
				+ ",\"currentPoints\":" + m.currentPoints + ",\"yourTurn\":" + (m.turn == p)
				+ ",\"winner\":" + m.winner + ",\"forfeit\":" + m.forfeit + ",\"gameOver\":" + m.gameOver
				+ ",\"d1\":" + m.d1 + ",\"d2\":" + m.d2 + ",\"isCrapOut\":" + m.isCrapOut
				+ ",\"freshRoll\":" + m.freshRoll + "}";
	}

	/** The first player to ask waits a while for a second, who joins as player 2. */
	static synchronized String quickJoin(int playerId) throws InterruptedException {
		Game game;
		if (waitingPlayerId != null && waitingPlayerId != playerId) {
			game = new Game(games.size() + 1, waitingPlayerId, playerId);
			games.put(game.id, game);
			waitingPlayerId = null;
			joinedGame = game;
			GameServer.class.notifyAll();
		} else {
			waitingPlayerId = playerId;
			joinedGame = null;
			long end = System.currentTimeMillis() + JOIN_WAIT_MS;
			while (joinedGame == null && System.currentTimeMillis() < end) {
				GameServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			game = joinedGame;
			if (game == null || game.playerIds[0] != playerId) {
				waitingPlayerId = null;
				return "{\"success\":false}";
			}
		}
		return "{\"success\":true,\"gameId\":" + game.id + ",\"playerNumber\":" + (game.indexOf(playerId) + 1)
				+ ",\"player1Name\":\"" + playerNames.get(game.playerIds[0])
				+ "\",\"player2Name\":\"" + playerNames.get(game.playerIds[1]) + "\"}";
	}

	/**
	 * Stands in for the sign-in provider: a page asks for a name and comes back with openid.mode;
	 * the app then adds authProvided and its new token, which is stored for that player.
	 */
	static void signIn(HttpExchange exchange, Map<String, String> q) throws IOException {
		if (q.containsKey("authProvided") && q.containsKey("newToken") && q.containsKey("name")) {
			int id;
			synchronized (GameServer.class) {
				String name = q.get("name").replaceAll("[^A-Za-z0-9_]", "");
				id = playerIdsByName.computeIfAbsent(name, n -> playerIdsByName.size() + 1);
				playerNames.put(id, name);
				tokens.put(id, q.get("newToken"));
			}
			exchange.getResponseHeaders().add("Location", "http://null/player_id/" + id);
			send(exchange, 302, "text/plain", "");
		} else if (q.containsKey("openid.mode")) {
			send(exchange, 200, "text/html", "<html><body>Signing in...</body></html>");
		} else {
			send(exchange, 200, "text/html", "<html><body><form action=\"/signin.php\">"
					+ "<input type=\"hidden\" name=\"openid.mode\" value=\"id_res\">"
					+ "Player name: <input name=\"name\"> <input type=\"submit\" value=\"Sign in\">"
					+ "</form></body></html>");
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, status == 302 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (status != 302) out.write(bytes);
		}
	}
}
