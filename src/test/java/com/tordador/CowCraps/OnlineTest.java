/*
 * Runs the online screens against a game server started in a separate Java process. The JVM
 * reaches that server by using it as its HTTPS proxy and by trusting its keystore. Helpers sign
 * accounts in by feeding SignIn's web view client the pages a browser would visit, store an
 * account's id and token in the settings, make JSON calls as the other player's phone, pair two
 * accounts into a quick-join game, and open OnlineGame for one side. The server and the system
 * properties are set once for the whole class, so every test shares them.
 */
package com.tordador.CowCraps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The online jobs against the stand-in server in stubs/, reached over HTTPS through the JVM's proxy
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the operating system choose a free port, and the socket is closed so
		// that the server process can bind that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The server is run with the same java executable as the tests, straight from its source
		// file, with the port and the keystore path as arguments.
		String java = ProcessHandle.current().info().command().get();
		server = new ProcessBuilder(java, "stubs/GameServer.java", Integer.toString(port), "target/game-server.p12")
				.redirectErrorStream(true).redirectOutput(new File("target/game-server.log")).start();
		// From here on, every HTTPS connection in this JVM goes through the local server as its
		// proxy, and the server's keystore is also the trust store, so its certificate is
		// accepted.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(port));
		System.setProperty("javax.net.ssl.trustStore", "target/game-server.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// Polls the port every 100 ms for up to 30 seconds until the server accepts a connection;
		// after the deadline the last connection error is rethrown.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Holds the id and token that SignIn stored, so a later sign-in, which overwrites the
	 * settings, can be undone with use.
	 */
	static class Account {
		int id;
		String token;
	}

	static DbAdapter dba() {
		return new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/** Signs in through SignIn's web view client, given the pages that the web view would see. */
	static Account signIn(Intent intent, String name) throws Exception {
		// SignIn must first load the sign-in page. A page start with the return parameters then
		// makes the client load a follow-up URL. The test fetches that URL itself and hands the
		// redirect target back as the next page start, after which SignIn has stored the
		// credentials and finished with RESULT_OK.
		SignIn signIn = Robolectric.buildActivity(SignIn.class, intent).setup().get();
		WebView web = (WebView) signIn.findViewById(R.id.sign_in_webview);
		assertEquals("https://cowcraps.example/signin.php", shadowOf(web).getLastLoadedUrl());
		SignIn.ContainedWebViewClient client = (SignIn.ContainedWebViewClient) shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "https://cowcraps.example/signin.php?openid.mode=id_res&name=" + name, null);
		HttpURLConnection back = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so that the Location the web view would have gone to next
		// can be passed to the client by hand.
		back.setInstanceFollowRedirects(false);
		assertEquals(302, back.getResponseCode());
		client.onPageStarted(web, back.getHeaderField("Location"), null);
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		Account account = new Account();
		account.id = dba().getSettingInt("playerId");
		account.token = dba().getSetting("token");
		return account;
	}

	static Account signIn(String name) throws Exception {
		return signIn(new Intent(), name);
	}

	static void use(Account account) {
		dba().setSetting("playerId", account.id);
		dba().setSetting("token", account.token);
	}

	/** A call that the other player's phone makes. */
	static Utility.JsonCall call(String page, Account account, int gameId) {
		// Callers read the response straight after execute, so the call is used as a blocking
		// request made with the given account's credentials.
		Utility.JsonCall json = new Utility.JsonCall(page).setParam("playerId", account.id)
				.setParam("token", account.token).setParam("gameId", gameId);
		json.execute();
		return json;
	}

	static Thread joinSoon(Account account) throws InterruptedException {
		// The first quick join runs on its own thread and gets half a second to reach the server
		// and wait there, so that the next join pairs with it and its account becomes player 1.
		Thread join = new Thread(() -> call("/quick_join.php", account, 0));
		join.start();
		Thread.sleep(500);
		return join;
	}

	static int newGame(Account player1, Account player2) throws InterruptedException {
		Thread first = joinSoon(player1);
		// The second join returns the new game's id, and joining the first thread makes sure its
		// call has returned too.
		int gameId = call("/quick_join.php", player2, 0).getInt("gameId");
		first.join();
		return gameId;
	}

	/**
	 * The account's credentials are stored just before the screen is set up, so the screen plays
	 * as that account.
	 */
	static ActivityController<OnlineGame> openGame(Account account, int gameId, int playerNumber) {
		use(account);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlineGame.class);
		i.putExtra("player1Name", "Ann");
		i.putExtra("player2Name", "Bob");
		i.putExtra("gameId", gameId);
		i.putExtra("playerNumber", playerNumber);
		return Robolectric.buildActivity(OnlineGame.class, i).setup();
	}

	@Test
	public void accountSetupStoresTheTokenAndEnablesQuickPlay() throws Exception {
		NewGameMenu menu = Robolectric.setupActivity(NewGameMenu.class);
		TextView message = (TextView) menu.findViewById(R.id.account_message);
		Button quickPlay = (Button) menu.findViewById(R.id.quick_play_button);
		((Spinner) menu.findViewById(R.id.opponent_type)).setSelection(1);
		// Selecting position 1 shows the online options. No account is stored yet, so the message
		// asks for setup and quick play stays disabled.
		Host.waitUntil(() -> message.getText().toString().startsWith("Your account needs"));
		assertFalse(quickPlay.isEnabled());

		menu.findViewById(R.id.account_setup_button).performClick();
		// The menu started SignIn for a result. The test runs the sign-in itself, then hands
		// RESULT_OK back to the menu with the same intent, and the menu then reports the account
		// as set up.
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		Account ann = signIn(started.intent, "Ann");
		assertEquals(32, ann.token.length());
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, null);
		Host.waitUntil(() -> message.getText().toString().startsWith("Your account has been set up"));
		assertTrue(quickPlay.isEnabled());

		// Changing the stored token's first character makes the next menu's check report that the
		// account needs connecting again.
		dba().setSetting("token", "0" + ann.token.substring(1));
		NewGameMenu next = Robolectric.setupActivity(NewGameMenu.class);
		((Spinner) next.findViewById(R.id.opponent_type)).setSelection(1);
		Host.waitUntil(() -> ((TextView) next.findViewById(R.id.account_message)).getText().toString()
				.startsWith("Your account needs"));
		assertEquals("Connect Account", ((Button) next.findViewById(R.id.account_setup_button)).getText().toString());
	}

	@Test
	public void quickPlayRetriesUntilAnotherPlayerJoins() throws Exception {
		Account bob = signIn("Bob");
		Account ann = signIn("Ann");
		// The account signed in last is the current one. The starter's first quick join finds
		// nobody waiting, so it shows the retry button and a not-found message.
		OnlineGameStarter starter = Robolectric.setupActivity(OnlineGameStarter.class);
		View retry = starter.findViewById(R.id.retry_connect_button);
		Host.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) starter.findViewById(R.id.message)).getText().toString().startsWith("Could not find"));

		// The other account now waits as player 1, so the retry pairs with it: the current account
		// becomes player 2, and the names in the extras are in player order.
		Thread bobJoins = joinSoon(bob);
		retry.performClick();
		Host.waitUntil(starter::isFinishing);
		bobJoins.join();
		Intent game = shadowOf(starter).getNextStartedActivity();
		assertEquals(OnlineGame.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra("playerNumber", 0));
		assertEquals("Bob", game.getStringExtra("player1Name"));
		assertEquals("Ann", game.getStringExtra("player2Name"));
		assertTrue(game.getIntExtra("gameId", 0) > 0);
	}

	@Test
	public void theOpponentSeesEachRollAndBankAndLeavingForfeits() throws Exception {
		Account ann = signIn("Ann");
		Account bob = signIn("Bob");
		// Each screen stores its own account's credentials just before it is set up; player 2's
		// screen is opened first, and player 1's last.
		int gameId = newGame(ann, bob);
		ActivityController<OnlineGame> bobLeaves = openGame(bob, gameId, 2);
		OnlineGame bobsGame = bobLeaves.get();
		ActivityController<OnlineGame> annLeaves = openGame(ann, gameId, 1);
		OnlineGame annsGame = annLeaves.get();

		// The server chooses the dice, so the loop repeats until a roll scores. Each pass checks
		// that both screens play the same roll and then ends both videos.
		while (true) {
			annsGame.rollButton.performClick();
			Host.waitUntil(() -> Host.playing(annsGame.vv) && Host.playing(bobsGame.vv));
			assertEquals(annsGame.diceCombination.die1, bobsGame.diceCombination.die1);
			assertEquals(annsGame.diceCombination.die2, bobsGame.diceCombination.die2);
			Host.endVideo(annsGame.vv);
			Host.endVideo(bobsGame.vv);
			if (!annsGame.diceCombination.isCrapOut()) break;
			// A crap out passes the turn: Bob banks nothing and Ann rolls again.
			Host.waitUntil(() -> bobsGame.myTurn && !bobsGame.locked);
			// Player 2's bank of nothing hands the turn back to player 1.
			bobsGame.bankButton.performClick();
			Host.waitUntil(() -> annsGame.myTurn && !annsGame.locked);
		}
		assertTrue(annsGame.currentPoints > 0);
		// The buttons come back a few seconds after the roll, not after the countdown.
		Host.waitUntil(() -> !annsGame.locked && annsGame.bankButton.isEnabled(), 8000);
		annsGame.bankButton.performClick();
		// myTurn is set on the task's thread; the billboard changes later, on the main thread.
		Host.waitUntil(() -> bobsGame.billboard.getText().toString().equals("Your turn"));
		// Both screens agree on player 1's banked score after the bank.
		assertTrue(bobsGame.myTurn);
		assertEquals(annsGame.player1Score, bobsGame.player1Score);
		assertEquals("Your turn", bobsGame.billboard.getText().toString());

		// Pausing player 2's screen finishes it and forfeits the game, and player 1's screen then
		// reports a win by forfeit.
		bobLeaves.pause();
		assertTrue(bobsGame.isFinishing());
		Host.waitUntil(() -> annsGame.gameOver && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("You win by forfeit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The game is over, so the screen stops asking: no second result dialog, even after the
		// server's few seconds of waiting.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Idles for four seconds while counting dialogs; the count must not grow.
		long shown = System.currentTimeMillis();
		Host.waitUntil(() -> System.currentTimeMillis() > shown + 4000);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		annLeaves.pause();
	}

	@Test
	public void bankingTo100Wins() throws Exception {
		Account ann = signIn("Ann");
		Account bob = signIn("Bob");
		int gameId = newGame(ann, bob);
		// Both phones play until Ann's turn holds enough to win.
		while (true) {
			// Plays as both phones through direct calls. If the turn passed after a crap out,
			// player 2 banks to give it back. Once banked plus current points reach 100, for
			// example 80 + 20, the loop stops. A turn that holds 25 or more is banked, and player
			// 2 passes straight back.
			Utility.JsonCall roll = call("/roll.php", ann, gameId);
			if (!roll.getBoolean("yourTurn")) {
				call("/bank.php", bob, gameId);
			} else if (roll.getInt("player1Score") + roll.getInt("currentPoints") >= 100) {
				break;
			} else if (roll.getInt("currentPoints") >= 25) {
				call("/bank.php", ann, gameId);
				call("/bank.php", bob, gameId);
			}
		}
		// The screen opens in the middle of a turn whose points are already on the server, so a
		// single bank ends the game as a win.
		OnlineGame annsGame = openGame(ann, gameId, 1).get();
		annsGame.bankButton.performClick();
		Host.waitUntil(() -> annsGame.gameOver && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("You win", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
