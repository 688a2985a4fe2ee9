package com.bravimex.apps.hslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApeAppsHighScores implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final int GOOGLE_PLAY_GAMES_RESPONSE = 9001;
	public static final int GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES = 9002;
	public static final int GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS = 9003;

	private SharedPreferences appPreferences;
	private String username;
	private String gameId = "0";
	private boolean submitScoreAfterName = false;
	private String pendingMode = "0";
	private String pendingScore = "0";
	private boolean googlePlaySignedIn = false;
	private String currentPlatform;
	private String appVersion;
	// Google Play Cloud Services
	private GoogleApiClient mGoogleApiClient;
	private volatile ArrayList<NativeLeaderboard> gameLeaderboards;
	private volatile ArrayList<NativeAchievement> gameAchievements;
	private String gPlayGameId;
	private String tmpAchievementName = "";
	// Activity reference (context)
	private Activity activity;

	public ApeAppsHighScores(Activity ctx, String platform, String version,
			String apeApps_GameId, String gPlayId) {

		activity = ctx;
		gameId = apeApps_GameId;
		currentPlatform = platform;
		appVersion = version;
		gPlayGameId = gPlayId;
		
		appPreferences = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);
		username = appPreferences.getString("hs_username", "no name");

		// Grab the server references from local storage if available; update everything
		// if there is a new version!
		String oldVersionNumber = appPreferences.getString(
				"hs_last_updated_version", "0");

		if (!oldVersionNumber.contentEquals(appVersion)) {
			// Version has changed...grab updated data.
			new leaderboardReferenceUpdater().execute();
		} else {
			// Check for local references; if they're empty fetch them.
			String leaderboardData, achievementData;

			leaderboardData = appPreferences
					.getString("hs_leaderboard_cached_data", "0");
			achievementData = appPreferences.getString("hs_achievement_cached_data", "0");

			if (leaderboardData.contentEquals("0") || achievementData.contentEquals("0")) {
				// Failed local data; refetch references.
				new leaderboardReferenceUpdater().execute();
			} else {
				// Parse the local data.
				parseAchievementReferenceData(achievementData);
				parseLeaderboardReferenceData(leaderboardData);
			}

		}
		
		if (currentPlatform.contentEquals("2") && !gPlayGameId.contentEquals("0")) {

			// Initialize the Google Play Games Client.
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES).build();
		} 
	}

	/**
	 * Allows you to retrieve a reference to the Google Play
	 * Games Client. Return null if one is not initialized.
	 */
	public GoogleApiClient getGoogleClient() {
		return mGoogleApiClient;
	}

	/**
	 * Retrieve the username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Connects to Google Play for the leaderboards and achievements API.
	 */
	public void onStart() {
		if (currentPlatform.contentEquals("2") && !gPlayGameId.contentEquals("0")) {
			// This is a Google Play build, so connect.
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Disconnects from Google Play (if connected) for the
	 * leaderboards and achievements API.
	 */
	public void onStop() {
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * Activity result method for Google Play.
	 *
	 */
	public void activityResult(int responseCode) {
        if (responseCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
            BaseGameUtils.showActivityResultError(activity,
                    GOOGLE_PLAY_GAMES_RESPONSE, responseCode,
                    R.string.signin_failure);
        }
	}	
	
	/**
	 * Launches a dialog to allow the user to change their
	 * peronal username as used on the high scores server.
	 */
	public void changeUsername() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Set Username");
		builder.setMessage("Choose a username for the High Scores server.");

		final EditText input = new EditText(activity);

		if (username.length() > 0 && !username.contentEquals("no name")) {
			input.setText(username);
		}

		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint("username");

		builder.setView(input);

		builder.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String tmp = input.getText().toString().trim();

						if (tmp.length() == 0) {
							// Don't accept empty usernames.
						} else {

							// Save the username.
							username = tmp;
							SharedPreferences.Editor editor = appPreferences
									.edit();
							editor.putString("hs_username", tmp);
							editor.commit();
							dialog.dismiss();

							if (submitScoreAfterName) {
								submitScore(pendingMode, pendingScore);
							}

							submitScoreAfterName = false;
						}
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog ad = builder.create();
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * Shows the high scores for the specified game mode.
	 */
	public void viewHighScores(String mode) {

		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {
			// Launch the Google Play high scores UI.
			Log.d("ApeAppsHighScores", "Launching Google Play High Scores...");
			activity.startActivityForResult(Games.Leaderboards
					.getLeaderboardIntent(mGoogleApiClient,
							getLeaderboardReference(mode)),
							GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES);
		} else {
			// Use native scores.
			ListView readout = new ListView(activity);
			new scoresFetcher().execute(readout, mode, "0");
		}
	}

	/**
	 * Shows the global achievements for the game.
	 */
	public void viewAchievements() {

		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {
			// Launch the Google Play achievements UI.
			Log.d("ApeAppsHighScores", "Launching Google Play Achievements...");
			activity.startActivityForResult(Games.Achievements
					.getAchievementsIntent(mGoogleApiClient),
					GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS);
		} else {
			// Use native achievements.
			showNativeAchievements();
		}

	}

	/**
	 * Submits the specified achievement with progress if available.
	 */
	public void submitAchievement(String achId, int progress) {

		// If this is a Google Play game and we're signed in, use Google Play.
		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {
			Log.d("ApeAppsHighScores",
					"Submitting achievement to Google Play...");

			// Increment the achievement if progress is given; unlock it otherwise.
			if (progress > 0) {
				Games.Achievements.increment(mGoogleApiClient,
						getAchievementReference(achId), progress);
			} else {
				Games.Achievements.unlock(mGoogleApiClient,
						getAchievementReference(achId));
			}
		} else {
			// Otherwise, run native high scores.
			unlockNativeAchievement(achId);
		}
	}

	/**
	 * Submits a score to the leaderboard from the specified mode ID.
	 */
	public void submitScore(String mode, String score) {

		// This is a Google Play game and we're signed in, so try the Google Play route.
		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {
			Log.d("ApeAppsHighScores", "Submitting score to Google Play...");
			Games.Leaderboards.submitScore(mGoogleApiClient,
					getLeaderboardReference(mode), Long.parseLong(score));
		} else {
			// No Google Play...use the native scores server.
			if (username.length() == 0 || username.contentEquals("no name")) {
				// No username is set! Ask the user to choose a name first.
				submitScoreAfterName = true;
				pendingMode = mode;
				pendingScore = score;

				changeUsername();
			} else {
				// There is a name to use, so submit the score.
				new scoreSubmitter().execute(mode, score);
			}

		}
	}

	private String getLeaderboardReference(String mode) {

		String returnMode = mode;

		// If Google Play controls are enabled and we're signed in,
		// return the GPlay leaderboard ID.
		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {

			if (gameLeaderboards == null) {
				// Play Games reference failed. Return 0 ID.
				returnMode = "0";
			} else {
				for (NativeLeaderboard nl : gameLeaderboards) {
					if (nl.modeId.contentEquals(mode)) {
						returnMode = nl.modeGplayId;
					}
				}
			}
		}

		return returnMode;
	}

	private String getAchievementReference(String achId) {

		String returnMode = achId;

		// If Google Play controls are enabled and we're signed in,
		// return the GPlay achievement ID.
		if (currentPlatform.contentEquals("2") && googlePlaySignedIn) {

			if (gameAchievements == null) {
				// Play Games reference failed. Return 0 ID.
				returnMode = "0";
			} else {
				for (NativeAchievement ach : gameAchievements) {
					if (ach.achId.contentEquals(achId)) {
						returnMode = ach.achGplayId;
					}
				}
			}
		}

		return returnMode;
	}

	private String getQuery(List<Pair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Pair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode((String) pair.first, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode((String) pair.second, "UTF-8"));
		}

		return result.toString();
	}

	public void dailyTopScoreDisplay(TextView readout, String mode) {
		new fetchDailyTopScore().execute(mode, readout);
	}

	public void gamesPlayedDisplay(TextView readout) {
		new fetchGamesPlayed().execute(readout);
	}

	public void fetchNewsFeed(TextView readout) {
		new newsFeedFetcher().execute(readout);
	}

	private class fetchGamesPlayed extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;

		@Override
		protected String doInBackground(Object... params) {
			String result = null;

			readoutTextView = (TextView) params[0];

			HttpURLConnection conn = null;
			try {
				String updateURL = "http://www.scores-host.example/highscores/app_resource.php?f=3";

				URL url = new URL(updateURL);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Write the POST parameters here
				List<Pair> nameValuePairs = new ArrayList<Pair>();

				nameValuePairs.add(new Pair("g", gameId));

				// Pass the parameters to the output stream.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();

				// Now connect and read the response in...
				conn.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();

			} catch (Exception e) {
				result = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;

		}

		protected void onPostExecute(String result) {

			if (result != null) {
				if (activity != null) {
					if (readoutTextView != null) {
						readoutTextView.setText("Global Levels Played: "
								+ result);
					}
				}
			}

		}

	}

	private class fetchDailyTopScore extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;

		@Override
		protected String doInBackground(Object... params) {
			String result = null;

			readoutTextView = (TextView) params[1];

			HttpURLConnection conn = null;
			try {
				String updateURL = "http://www.scores-host.example/highscores/app_resource.php?f=2";

				URL url = new URL(updateURL);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Write the POST parameters here
				List<Pair> nameValuePairs = new ArrayList<Pair>();

				nameValuePairs.add(new Pair("g", gameId));
				nameValuePairs.add(new Pair("m", (String) params[0]));

				// Pass the parameters to the output stream.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();

				// Now connect and read the response in...
				conn.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();

			} catch (Exception e) {
				result = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;

		}

		protected void onPostExecute(String result) {

			if (result != null) {
				if (activity != null) {
					if (readoutTextView != null) {
						readoutTextView.setText("Today's Top Score: "
								+ result.replace("###", " - "));
					}
				}
			}

		}

	}

	public void onConnectionFailed(ConnectionResult result) {
		
		googlePlaySignedIn = false;
		
        Log.d("ApeAppsHighScores", "gPlay Connection Failed: " + result.toString());

        if (!BaseGameUtils.resolveConnectionFailure(activity, mGoogleApiClient,
                result, GOOGLE_PLAY_GAMES_RESPONSE, "Error!")) {
            // The failure could not be resolved; nothing more to do.
            return;
        }
	}

	public void onConnected(Bundle connectionHint) {
		googlePlaySignedIn = true;
		// Connected to Google Play! Update the UI or do something!
		Log.d("ApeAppsHighScores", "Signed in to Google Play.");
	}

	public void onConnectionSuspended(int cause) {
		// Something unusual happened...
		Log.d("ApeAppsHighScores", "gPlay Connection Suspended: " + cause);
		googlePlaySignedIn = false;
		mGoogleApiClient.connect();
	}

	private class newsFeedFetcher extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;

		@Override
		protected String doInBackground(Object... params) {
			String result;

			readoutTextView = (TextView) params[0];
			result = "Welcome!  Aim for the top and try to get a high score!";

			URLConnection conn = null;
			try {
				URL url = new URL(
						"http://www.scores-host.example/highscores/newsfeed.txt");
				conn = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();
			} catch (Exception e) {
				// Problem fetching news...
			} finally {
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}

			return result;
		}

		protected void onPostExecute(final String result) {
			if (result == null) {
				// Empty news feed; nothing to show.
				return;
			}

			String readout = result;

			if (result.contains("###")) {
				readout = result.split("###")[0];
			}

			if (activity != null) {
				if (readoutTextView != null) {
					readoutTextView.setText(readout);
					readoutTextView
							.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					readoutTextView.setMarqueeRepeatLimit(-1);
					readoutTextView.setMaxLines(1);
					readoutTextView.setFocusableInTouchMode(true);
					readoutTextView.setHorizontallyScrolling(true);
					readoutTextView.setSingleLine(true);
					readoutTextView.setSelected(true);

					if (result.contains("###")) {
						readoutTextView
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View view) {
										String url = result.split("###")[1];
										Uri uri = Uri.parse(url.trim());
										String scheme = uri.getScheme();
										if (scheme == null
												|| !(scheme.equalsIgnoreCase("http")
														|| scheme.equalsIgnoreCase("https"))) {
											return;
										}
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setData(uri);
										activity
												.startActivity(intent);
									}

								});
					}
				}
			}
		}
	}

	private class leaderboardReferenceUpdater extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {

			String result = "fail";
			Log.d("AAHS", "Fetching achievements...");
			SharedPreferences.Editor editor = appPreferences.edit();
			String data;
			HttpURLConnection conn = null, conn1 = null;

			try {
				// Fetch achievements from the scores server.
				String updateURL = "http://www.scores-host.example/highscores/app_resource.php?f=7&g="
						+ gameId;
				URL url = new URL(updateURL);
				conn = (HttpURLConnection) url
						.openConnection();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				data = in.readLine();
				in.close();
				editor.putString("hs_achievement_cached_data", data);
				parseAchievementReferenceData(data);
				conn.disconnect();
	

			
				// Fetch leaderboards from the scores server.
				updateURL = "http://scores-host.example/highscores/app_resource.php?f=8&g="
						+ gameId;
				URL url1 = new URL(updateURL);
				conn1 = (HttpURLConnection) url1
						.openConnection();

				BufferedReader in1 = new BufferedReader(
						new InputStreamReader(conn1.getInputStream()));
				data = in1.readLine();
				in1.close();
				editor.putString("hs_leaderboard_cached_data", data);
				parseLeaderboardReferenceData(data);				
				
				// Updates were successful; set the last updated version to the current version.
				editor.putString("hs_last_updated_version", appVersion);
				editor.apply();
				
				result = "pass";			

			} catch (Exception e) {
				// Error!
				
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (conn1 != null) {
					conn1.disconnect();
				}
			}

			return result;
		}

		protected void onPostExecute(String result) {
			
			if (result.contentEquals("pass")) {
				Log.d("ApeAppsHighScores",
						"Leaderboard and Achievement Reference Updated Successfully.");				
			} else {
				// Updates failed! Clear the last updated value so that it will attempt to 
				// refresh the update next time this class is called.
				SharedPreferences.Editor editor = appPreferences.edit();				
				editor.putString("hs_last_updated_version", "0");
				editor.commit();
				
				Log.e("ApeAppsHighScores", "Leaderboard and Achievement Reference Update Failed!");
			}
		}
	}

	private class scoreSubmitter extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			Log.d("ApeAppsHighScores",
					"Submitting score to the scores server...");

			pendingScore = params[1];
			String result = null;

			HttpURLConnection conn = null;
			try {
				String updateURL = "http://www.scores-host.example/highscores/app_resource.php?f=6";

				URL url = new URL(updateURL);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Write the POST parameters here
				List<Pair> nameValuePairs = new ArrayList<Pair>();

				nameValuePairs.add(new Pair("g", gameId));
				nameValuePairs.add(new Pair("m", params[0]));
				nameValuePairs.add(new Pair("s", params[1]));
				nameValuePairs.add(new Pair("n", username));

				// Pass the parameters to the output stream.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();

				// Now connect and read the response in...
				conn.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();

			} catch (Exception e) {
				result = "fail";
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;

		}

		protected void onPostExecute(String result) {
			if ("fail".equals(result)) {
				// The score did not reach the server; let the player know.
				Toast.makeText(activity, "Unable to submit score!",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private class scoresFetcher extends AsyncTask<Object, Void, String> {
		private ListView lvScoresList;

		@Override
		protected String doInBackground(Object... params) {
			String result = "fail";

			lvScoresList = (ListView) params[0];

			HttpURLConnection conn = null;
			try {
				String updateURL = "http://www.scores-host.example/highscores/app_resource.php?f=5";

				URL url = new URL(updateURL);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Write the POST parameters here
				List<Pair> nameValuePairs = new ArrayList<Pair>();

				nameValuePairs.add(new Pair("g", gameId));
				nameValuePairs.add(new Pair("m", (String) params[1]));
				nameValuePairs.add(new Pair("i", (String) params[2]));
				
				// Pass the parameters to the output stream.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();

				// Now connect and read the response in...
				conn.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();

			} catch (Exception e) {
				result = "fail";
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return result;
		}

		protected void onPostExecute(String result) {
			// parse the scores for display...
			
			if (activity != null) {
				if (lvScoresList != null) {

					if (result != null && !result.contentEquals("fail")) {
						String[] scoreslist = result.split("&");
						NativeScore ns;
						String[] scoreParts;
						ArrayList<NativeScore> theListing = new ArrayList<NativeScore>();

						for (String s : scoreslist) {
							scoreParts = s.split(":");
							if (scoreParts.length > 1) {
								ns = new NativeScore();
								ns.nsName = scoreParts[0].trim();
								ns.nsScore = scoreParts[1].trim();

								theListing.add(ns);
							}
						}

						lvScoresList.setAdapter(new ScoresAdapter(
								theListing, activity));

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("High Scores");

						builder.setView(lvScoresList);

						builder.setNegativeButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});

						builder.show();
					}
				}
			}
		}
	}

	public class ScoresAdapter extends BaseAdapter {
		private ArrayList<NativeScore> data;
		Context context;

		ScoresAdapter(ArrayList<NativeScore> data, Context context) {
			this.data = data;
			this.context = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.native_score, null);
			}

			NativeScore ns = data.get(position);

			// Text Views
			TextView tvName = v.findViewById(R.id.hs_score_name);
			TextView tvScore = v.findViewById(R.id.hs_score_value);

			// Set the text
			tvName.setText(ns.nsName);
			tvScore.setText(ns.nsScore);

			return v;
		}

	}

	private class NativeScore {
		public String nsName;
		public String nsScore;
	}

	private class NativeLeaderboard {
		public String modeId;
		public String modeName;
		public String modeIcon;
		public String modeGplayId;
		public String modeAmazonId;
	}

	private class NativeAchievement {
		public String achId;
		public String achName;
		public String achIcon;
		public String achDescription;
		public String achGplayId;
		public String achAmazonId;
		public int achCounter;
		public String achUnlockDate;
		public int achProgress;
		public boolean achUnlocked;
	}

	private void parseLeaderboardReferenceData(String data) {
		// Fill a new list and publish it whole: the update runs off the UI thread.
		ArrayList<NativeLeaderboard> leaderboards = new ArrayList<NativeLeaderboard>();

		try {
			JSONArray ja = new JSONArray(data);

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				NativeLeaderboard nl = new NativeLeaderboard();

				nl.modeId = jo.getString("gamemode");
				nl.modeName = jo.getString("modename");
				nl.modeIcon = jo.getString("modeicon");

				nl.modeGplayId = jo.getString("gplay_id");
				nl.modeAmazonId = jo.getString("amazon_id");

				leaderboards.add(nl);
			}

		} catch (Exception e) {
			// Keep whatever leaderboards were parsed before the error.

		}
		gameLeaderboards = leaderboards;
	}

	private void parseAchievementReferenceData(String data) {
		// Fill a new list and publish it whole: the update runs off the UI thread.
		ArrayList<NativeAchievement> achievements = new ArrayList<NativeAchievement>();

		try {
			JSONArray ja = new JSONArray(data);

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				NativeAchievement ach = new NativeAchievement();

				ach.achId = jo.getString("trophyid");

				// Check to see if the local preferences file already has this
				// achievement unlocked or if incremental progress
				// exists..grab
				// the data if available.
				boolean unlocked = appPreferences.getBoolean(
						"hs_achievement_" + ach.achId + "unlocked", false);
				String unlockedDate = "";
				int progress = appPreferences.getInt("hs_trophy_" + ach.achId
						+ "_progress", 0);

				if (unlocked == true) {
					unlockedDate = appPreferences.getString("hs_achievement_"
							+ ach.achId + "unlocked_date", "Unlocked");
				}

				ach.achCounter = Integer.parseInt(jo.getString("counter"));
				ach.achDescription = jo.getString("description");
				ach.achIcon = jo.getString("trophyicon");
				ach.achName = jo.getString("trophyname");

				ach.achGplayId = jo.getString("gplay_id");
				ach.achAmazonId = jo.getString("amazon_id");
				ach.achProgress = progress;
				ach.achUnlockDate = unlockedDate;
				ach.achUnlocked = unlocked;

				achievements.add(ach);
			}

		} catch (Exception e) {
			// Keep whatever achievements were parsed before the error.

		}
		gameAchievements = achievements;
	}	
	private void showNativeAchievements() {
		if (gameAchievements == null) {
			// No achivements fetched...show error on
			// the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							activity,
							"Achievements currently unavailable!",
							Toast.LENGTH_LONG).show();
				}
			});

		} else {
			// We got achievement data - lets a build a pretty
			// achievement
			// screen for the user!
			ListView lvAchievementsList = new ListView(activity);

			lvAchievementsList.setAdapter(new NativeAchievementAdapter(
					gameAchievements, activity));

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Achievements");

			builder.setView(lvAchievementsList);

			builder.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();

		}
	}

	public class NativeAchievementAdapter extends BaseAdapter {
		private ArrayList<NativeAchievement> data;
		Context context;

		NativeAchievementAdapter(ArrayList<NativeAchievement> data,
				Context context) {
			this.data = data;
			this.context = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.native_achievement, null);
			}

			NativeAchievement ach = data.get(position);

			// Text Views
			TextView tvName = v.findViewById(R.id.hs_achievement_name);
			TextView tvDescription = v.findViewById(R.id.hs_achievement_description);

			// Image Views
			ImageView ivIcon = v.findViewById(R.id.hs_achievement_icon);

			// Progress Bar
			ProgressBar pbProgress = v.findViewById(R.id.hs_achievement_progress);

			if (ach.achCounter == 0) {
				// No counter exists for this achievement, hide the
				// progress
				// bar.
				pbProgress.setVisibility(View.GONE);
			} else {
				pbProgress.setVisibility(View.VISIBLE);
				pbProgress.setMax(ach.achCounter);
				pbProgress.setProgress(ach.achProgress);
			}

			// Download the achievement image if need be.
			if (ach.achIcon.contains(".png")) {
				ImageLoader.getInstance().displayImage(
						"http://www.scores-host.example/highscores/gameicons/"
								+ ach.achIcon, ivIcon);

			} else {
				ivIcon.setImageResource(R.drawable.hs_achievement);
			}

			// Make this element translucent if the achievement hasn't
			// been
			// unlocked yet
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				if (ach.achUnlocked == true) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
			}

			// Set the text
			tvName.setText(ach.achName);
			if (ach.achUnlocked == true) {
				tvDescription.setText(ach.achDescription + "\nUnlocked on "
						+ ach.achUnlockDate);
			} else {
				tvDescription.setText("LOCKED: " + ach.achDescription);
			}

			return v;
		}

	}

	@SuppressLint("SimpleDateFormat") 
	private void unlockNativeAchievement(String achId) {
		// Check to see if user already has this achievement unlocked.
		if (gameAchievements == null) {
			// Achievements are unavailable, don't do anything.
			
		} else {
			// Grab the achievement based off the achId from the set of
			// achievements.
			for (NativeAchievement ach : gameAchievements) {
				if (ach.achId.contentEquals(achId)) {
					// Achievement found; check to see if its unlocked,
					// if not, unlock it.
					if (ach.achUnlocked == false) {
						// This is a locked achievements; time to unlock
						// it!
						// Check to see if incremental progress is used
						// for this achievement..
						// if so, increment, and check again.

						int progress = ach.achProgress;
						int counter = ach.achCounter;
						SharedPreferences.Editor editor = appPreferences
								.edit();

						if (counter > 0) {
							// Increment progress for incremental goals.
							progress++;
							editor.putInt("hs_trophy_" + achId + "_progress",
									progress);
							ach.achProgress = progress;

							if (progress < counter) {
								// Not done yet. Store it for future
								// incrementing.
								editor.commit();

								return;
							}
						}

						// We got the unlock!
						tmpAchievementName = ach.achName;

						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM/dd/yyyy");
						Date dt = new Date();
						String dateString = sdf.format(dt);

						ach.achUnlockDate = dateString;
						ach.achUnlocked = true;

						editor.putString("hs_achievement_" + achId
								+ "unlocked_date", dateString);
						editor.putBoolean("hs_achievement_" + achId
								+ "unlocked", true);

						editor.commit();

						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										activity,
										"Achievement Unlocked:\n"
												+ tmpAchievementName,
										Toast.LENGTH_LONG).show();
							}
						});

						// Keep checking the remaining achievements.
						continue;
					} else {
						// Already unlocked, return out of the
						// function.
						return;
					}
				}
			}
		}
	}
}
