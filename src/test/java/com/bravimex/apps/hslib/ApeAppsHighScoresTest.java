/*
 * Drives the high-scores library under Robolectric against the local ScoresServer, which it
 * reaches through the JDK's http proxy properties. setUp gives each test a running activity, an
 * initialised Universal Image Loader, the "aa_scores" preferences and a server on a free port;
 * tearDown undoes the loader, the server and the proxy settings. AsyncTasks run inline, but their
 * results land on the paused main looper, so tests call idle() before they assert (create() does
 * this for the constructor). Assertions read what is stored or shown: preferences, dialog rows,
 * toasts, TextViews, started intents and the "Games" log lines the Play Games stub writes.
 */
package com.bravimex.apps.hslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scoresserver.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class ApeAppsHighScoresTest {

	/**
	 * ScoresServer reads newsfeed.txt, gameicons/ and, per game, achievements.json and
	 * leaderboards.json from here.
	 */
	private static final Path DATA = Paths.get("stubs/server/data");

	private Activity activity;
	private ScoresServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run to the end at once; their onPostExecute waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// As the game does: the achievement icons load through Universal Image Loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		// Mode 0 is MODE_PRIVATE; tests seed and read this store, expecting the library to keep
		// its state under these keys.
		prefs = activity.getSharedPreferences("aa_scores", 0);
		startServer(DATA);
	}

	@After
	public void tearDown() {
		// Destroyed so the next setUp can initialise the singleton loader again with its own
		// activity.
		ImageLoader.getInstance().destroy();
		server.stop();
		// Cleared so nothing that runs later in this JVM keeps routing http requests to a stopped
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Tests may call this again with another data folder after stopping the server; start(0) picks
	 * a fresh port, which replaces the proxy port.
	 */
	private void startServer(Path data) throws Exception {
		server = new ScoresServer(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The idle() lets the constructor's reference-data fetch deliver its result before the test
	 * asserts on cache or version.
	 */
	private ApeAppsHighScores create(String platform, String gPlayId) {
		ApeAppsHighScores hs = new ApeAppsHighScores(activity, platform, "1.0", "12", gPlayId);
		idle();
		return hs;
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the name into the open "Set Username" dialog and presses Save. */
	private static void saveName(String name) {
		AlertDialog dialog = latestDialog();
		// Checking the title makes the test fail here if some other dialog is the latest one.
		assertEquals("Set Username", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static List<View> rows(AlertDialog dialog) {
		ListView list = (ListView) shadowOf(dialog).getView();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The Games stub logs "submitScore", "increment" and "unlock" lines under this tag, so this
	 * list is what reached Google Play, in order.
	 */
	private static List<String> gamesLog() {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	// Job 1: reference data

	@Test
	public void referenceDataIsFetchedAndCached() {
		create("1", "0");
		// Fresh preferences force a fetch; the stored version matches the "1.0" that create()
		// passes, and the cached JSON holds names from the data files.
		assertEquals("1.0", prefs.getString("hs_last_updated_version", null));
		assertTrue(prefs.getString("hs_achievement_cached_data", "").contains("\"Hat Trick\""));
		assertTrue(prefs.getString("hs_leaderboard_cached_data", "").contains("\"Easy\""));
	}

	@Test
	public void sameVersionWithCacheIsParsedWithoutFetch() {
		// The seeded version equals the "1.0" that create() passes, so the cache should be parsed
		// as is; had it been refetched, the leaderboard cache would hold the server's "Easy"
		// rather than "[]".
		prefs.edit().putString("hs_last_updated_version", "1.0")
				.putString("hs_leaderboard_cached_data", "[]")
				.putString("hs_achievement_cached_data", "[{\"trophyid\":\"9\",\"trophyname\":\"Cached\","
						+ "\"description\":\"From the cache.\",\"trophyicon\":\"x\",\"counter\":\"0\","
						+ "\"gplay_id\":\"g9\",\"amazon_id\":\"a9\"}]").commit();
		ApeAppsHighScores hs = create("1", "0");
		assertEquals("[]", prefs.getString("hs_leaderboard_cached_data", null));
		hs.viewAchievements();
		List<View> rows = rows(latestDialog());
		assertEquals(1, rows.size());
		assertEquals("Cached", text(rows.get(0), R.id.hs_achievement_name));
	}

	@Test
	public void failedFetchResetsVersionAndLeavesAchievementsUnavailable() {
		// With the server stopped the fetch fails; version "0.9" differs from "1.0", so a fetch is
		// attempted, and the expected reset to "0" forces a retry on the next start.
		server.stop();
		prefs.edit().putString("hs_last_updated_version", "0.9").commit();
		ApeAppsHighScores hs = create("1", "0");
		assertEquals("0", prefs.getString("hs_last_updated_version", null));
		hs.viewAchievements();
		idle();
		assertEquals("Achievements currently unavailable!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// Job 2: player name

	@Test
	public void changeUsernameStoresTrimmedName() {
		ApeAppsHighScores hs = create("1", "0");
		assertEquals("no name", hs.getUsername());
		hs.changeUsername();
		saveName("  Ann  ");
		assertEquals("Ann", hs.getUsername());
		assertEquals("Ann", prefs.getString("hs_username", null));
	}

	@Test
	public void scoreWithoutNameWaitsForNonEmptyName() {
		ApeAppsHighScores hs = create("1", "0");
		hs.submitScore("1", "50");
		saveName("   ");
		assertEquals("no name", hs.getUsername());
		assertFalse(prefs.contains("hs_username"));

		hs.changeUsername();
		saveName("Bob");
		hs.viewHighScores("1");
		idle();
		List<View> rows = rows(latestDialog());
		assertEquals(1, rows.size());
		assertEquals("Bob", text(rows.get(0), R.id.hs_score_name));
		assertEquals("50", text(rows.get(0), R.id.hs_score_value));
	}

	// Jobs 3 and 4: submit score, high scores

	@Test
	public void submittedScoresAreListedBestFirstPerMode() {
		ApeAppsHighScores hs = create("1", "0");
		hs.changeUsername();
		saveName("Ann");
		hs.submitScore("1", "120");
		hs.submitScore("2", "999");
		hs.changeUsername();
		saveName("Bob");
		hs.submitScore("1", "300");

		hs.viewHighScores("1");
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("High Scores", shadowOf(dialog).getTitle().toString());
		List<View> rows = rows(dialog);
		// Ann's mode "2" score is left out because the server filters by mode; Bob's 300 beats
		// Ann's 120, so it comes first.
		assertEquals(2, rows.size());
		assertEquals("Bob", text(rows.get(0), R.id.hs_score_name));
		assertEquals("300", text(rows.get(0), R.id.hs_score_value));
		assertEquals("Ann", text(rows.get(1), R.id.hs_score_name));
		assertEquals("120", text(rows.get(1), R.id.hs_score_value));
	}

	// Jobs 5 and 6: today's top, games played

	@Test
	public void dailyTopScoreAndGamesPlayedShowServerCounts() {
		// A seeded name lets submitScore send at once without opening the name dialog.
		prefs.edit().putString("hs_username", "Ann").commit();
		ApeAppsHighScores hs = create("1", "0");
		hs.submitScore("1", "30");
		hs.submitScore("1", "80");
		hs.submitScore("2", "500");

		TextView top = new TextView(activity);
		hs.dailyTopScoreDisplay(top, "1");
		TextView played = new TextView(activity);
		hs.gamesPlayedDisplay(played);
		idle();
		// Today's top is the best of today's mode "1" scores (80 beats 30); the games-played count
		// covers every mode of the game (3).
		assertEquals("Today's Top Score: Ann - 80", top.getText().toString());
		assertEquals("Global Levels Played: 3", played.getText().toString());
	}

	// Job 7: news line

	@Test
	public void newsLineShowsTextAndOpensLink() {
		ApeAppsHighScores hs = create("1", "0");
		TextView news = new TextView(activity);
		hs.fetchNewsFeed(news);
		idle();
		assertEquals("New levels every week: see what is new!", news.getText().toString());
		// The news file holds text###link on one line; only the text is shown, capped at one line,
		// and a click opens the link.
		assertEquals(1, news.getMaxLines());

		news.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.scores-host.example/news.html", opened.getDataString());
	}

	@Test
	public void newsLinkOpensOnlyForHttpAndFailedFetchShowsWelcome() throws Exception {
		server.stop();
		// A temp data folder with only a newsfeed.txt whose link is not http, so clicking must
		// start nothing.
		Path data = Files.createTempDirectory("news");
		Files.writeString(data.resolve("newsfeed.txt"), "Free coins###javascript:alert(1)\n");
		startServer(data);
		ApeAppsHighScores hs = create("1", "0");
		TextView news = new TextView(activity);
		hs.fetchNewsFeed(news);
		idle();
		assertEquals("Free coins", news.getText().toString());
		news.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With the server stopped the fetch fails, and the news line should fall back to the
		// welcome text.
		server.stop();
		hs.fetchNewsFeed(news);
		idle();
		assertEquals("Welcome!  Aim for the top and try to get a high score!", news.getText().toString());
	}

	// Job 8: unlock achievement

	@Test
	public void achievementUnlocksWithDateAndToast() {
		ApeAppsHighScores hs = create("1", "0");
		hs.submitAchievement("1", 0);
		idle();
		assertEquals("Achievement Unlocked:\nFirst Win", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("hs_achievement_1unlocked", false));
		// The unlock date is stored as MM/dd/yyyy, compared with today's date formatted the same
		// way.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
				prefs.getString("hs_achievement_1unlocked_date", null));
	}

	@Test
	public void counterAchievementUnlocksOnceAfterCounterCalls() {
		ApeAppsHighScores hs = create("1", "0");
		// Two calls toward a counter of three: progress 2, no unlock and no toast yet.
		hs.submitAchievement("2", 0);
		hs.submitAchievement("2", 0);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(2, prefs.getInt("hs_trophy_2_progress", 0));
		assertFalse(prefs.getBoolean("hs_achievement_2unlocked", false));

		// The third call unlocks with a single toast; the fourth must neither toast again nor push
		// progress past 3.
		hs.submitAchievement("2", 0);
		hs.submitAchievement("2", 0);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Achievement Unlocked:\nHat Trick", ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs.getInt("hs_trophy_2_progress", 0));
		hs.viewAchievements();
		// Row 1 is achievement "2", whose progress bar should show the stored count.
		View row = rows(latestDialog()).get(1);
		assertEquals(3, ((ProgressBar) row.findViewById(R.id.hs_achievement_progress)).getProgress());
	}

	// Job 9: achievements

	@Test
	public void achievementsDialogShowsLockedAndUnlockedRows() throws Exception {
		ApeAppsHighScores hs = create("1", "0");
		hs.submitAchievement("1", 0);
		hs.submitAchievement("2", 0);
		hs.viewAchievements();
		AlertDialog dialog = latestDialog();
		assertEquals("Achievements", shadowOf(dialog).getTitle().toString());
		List<View> rows = rows(dialog);

		View first = rows.get(0);
		assertEquals("First Win", text(first, R.id.hs_achievement_name));
		assertEquals("Win a level.\nUnlocked on " + new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
				text(first, R.id.hs_achievement_description));
		// An unlocked row hides its progress bar, uses the bundled drawable and keeps full alpha;
		// locked rows below get a "LOCKED: " prefix, a 1/3 bar and half alpha.
		assertEquals(View.GONE, first.findViewById(R.id.hs_achievement_progress).getVisibility());
		ImageView firstIcon = (ImageView) first.findViewById(R.id.hs_achievement_icon);
		assertEquals(R.drawable.hs_achievement, shadowOf(firstIcon.getDrawable()).getCreatedFromResId());
		assertEquals(1.0f, first.getAlpha(), 0);

		View second = rows.get(1);
		assertEquals("LOCKED: Win three levels.", text(second, R.id.hs_achievement_description));
		ProgressBar progress = (ProgressBar) second.findViewById(R.id.hs_achievement_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(3, progress.getMax());
		assertEquals(1, progress.getProgress());
		assertEquals(0.5f, second.getAlpha(), 0);
		// The .png icon comes from the server's gameicons/ through Universal Image Loader.
		ImageView secondIcon = (ImageView) second.findViewById(R.id.hs_achievement_icon);
		// Universal Image Loader fetches on its own threads and posts the result to the main
		// looper, so this polls for up to 100 × 50 ms = 5 s, idling each time.
		for (int i = 0; i < 100 && secondIcon.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(secondIcon.getDrawable());
	}

	// Jobs 10 and 11: Google Play sign-in, scores and achievements

	@Test
	public void googlePlaySignInRoutesScoresAndAchievements() {
		// Platform "2" with a Google Play id routes scores and achievements to Google Play;
		// onStart connects, and the stub client connects at once.
		ApeAppsHighScores hs = create("2", "gp1");
		hs.onStart();
		assertTrue(hs.getGoogleClient().isConnected());

		hs.submitScore("2", "500");
		hs.submitAchievement("2", 1);
		hs.submitAchievement("1", 0);
		// Mode "2" goes to the hard leaderboard, an achievement with a count of 1 becomes an
		// increment by 1, and one with 0 becomes an unlock.
		assertEquals(List.of("submitScore CgkIgplay_hard 500", "increment CgkIgplay_hattrick 1",
				"unlock CgkIgplay_first"), gamesLog());

		hs.viewHighScores("1");
		// viewHighScores is expected to launch the mode's leaderboard intent for a result, under
		// the library's request code.
		ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ApeAppsHighScores.GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES, board.requestCode);
		assertEquals("CgkIgplay_easy", board.intent.getStringExtra("leaderboard_id"));
		hs.viewAchievements();
		assertEquals(ApeAppsHighScores.GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS,
				shadowOf(activity).getNextStartedActivityForResult().requestCode);

		hs.onStop();
		assertFalse(hs.getGoogleClient().isConnected());
	}

	@Test
	public void googlePlayFailuresShowErrorsAndFallBackToServer() {
		ApeAppsHighScores hs = create("2", "gp1");
		// A cancelled sign-in result should show the sign-in failure dialog; RESULT_OK should
		// connect the client.
		hs.activityResult(Activity.RESULT_CANCELED);
		assertEquals(activity.getString(R.string.signin_failure),
				shadowOf(latestDialog()).getMessage().toString());
		hs.activityResult(Activity.RESULT_OK);
		assertTrue(hs.getGoogleClient().isConnected());

		// After a connection failure the stub helper shows "Error!", and scores are expected to
		// fall back to the server path, so with no name saved the name dialog opens and nothing
		// reaches Google Play.
		hs.onConnectionFailed(new com.google.android.gms.common.ConnectionResult(4));
		assertEquals("Error!", shadowOf(latestDialog()).getMessage().toString());
		hs.submitScore("1", "10");
		assertEquals("Set Username", shadowOf(latestDialog()).getTitle().toString());
		assertTrue(gamesLog().isEmpty());

		// After onConnectionSuspended the test expects scores to reach Google Play again.
		hs.onConnectionSuspended(1);
		hs.submitScore("1", "10");
		assertEquals(List.of("submitScore CgkIgplay_easy 10"), gamesLog());
	}
}
