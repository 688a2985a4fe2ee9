// A game's part, run under Robolectric as the Android host: it starts the scores
// server stand-in, calls ApeAppsHighScores and prints what the screen shows.
// Run: mvn -q -B test -Dtest=HighScoresExample
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.apps.hslib.ApeAppsHighScores;
import com.bravimex.apps.hslib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scoresserver.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoresExample {

	@Test
	public void run() throws Exception {
		// Serves reference data, the news line and icons from the stub data folder; submitted
		// scores live only in this server's memory.
		ScoresServer server = new ScoresServer(Paths.get("stubs/server/data"));
		// The JDK sends plain-http URL requests through this proxy, so they reach the local server
		// whatever host they name; start(0) binds a free port and returns it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		// The library's background tasks run at once; their results show after idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// setup() takes the activity through create, start and resume, giving the library a live
		// activity for its dialogs and toasts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		// Platform "1" with Google Play id "0" keeps everything on the scores server, as in the
		// tests; idle() lets the reference-data fetch finish.
		ApeAppsHighScores hs = new ApeAppsHighScores(activity, "1", "1.0", "12", "0");
		idle();

		hs.changeUsername();
		// Ann is saved before her scores, so submitScore sends them instead of asking for a name.
		typeName("Ann");
		hs.submitScore("1", "120");
		hs.submitScore("1", "80");
		hs.submitScore("2", "300");
		hs.changeUsername();
		typeName("Bob");
		hs.submitScore("1", "200");

		// The server sorts each mode's scores best first, so mode "1" should read Bob 200, Ann
		// 120, Ann 80, and mode "2" Ann 300.
		for (String mode : new String[] { "1", "2" }) {
			hs.viewHighScores(mode);
			idle();
			printList(R.id.hs_score_name, R.id.hs_score_value);
		}

		TextView top = new TextView(activity);
		hs.dailyTopScoreDisplay(top, "1");
		TextView played = new TextView(activity);
		hs.gamesPlayedDisplay(played);
		TextView news = new TextView(activity);
		hs.fetchNewsFeed(news);
		// One idle() delivers all three results, because each task has already run.
		idle();
		System.out.println("TextView: " + top.getText());
		System.out.println("TextView: " + played.getText());
		System.out.println("TextView: " + news.getText());

		hs.submitAchievement("1", 0);
		idle();
		// Per the tests, achievement "2" unlocks on its third call; idling after each call lets
		// each toast show as it comes.
		for (int i = 1; i <= 3; i++) {
			hs.submitAchievement("2", 0);
			idle();
		}
		System.out.println("Toasts: " + ShadowToast.shownToastCount() + ", last: "
				+ ShadowToast.getTextOfLatestToast().replace("\n", " "));

		hs.viewAchievements();
		printList(R.id.hs_achievement_name, R.id.hs_achievement_description);
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typeName(String name) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " <- " + name);
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Builds each row straight from the adapter, so the output does not depend on which rows the
	 * list has laid out.
	 */
	private static void printList(int firstId, int secondId) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		ListView list = (ListView) shadowOf(dialog).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String line = "  " + ((TextView) row.findViewById(firstId)).getText() + " | "
					+ ((TextView) row.findViewById(secondId)).getText().toString().replace("\n", " ");
			ProgressBar bar = (ProgressBar) row.findViewById(R.id.hs_achievement_progress);
			// Score rows have no progress bar, so the lookup gives null; unlocked achievement rows
			// hide theirs.
			if (bar != null && bar.getVisibility() == View.VISIBLE) {
				line += " | progress " + bar.getProgress() + "/" + bar.getMax();
			}
			System.out.println(line);
		}
	}
}
