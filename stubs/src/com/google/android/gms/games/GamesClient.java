// Stand-in for Play Games' client: the signed-in account is the player; scores and achievements are kept in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	private static final int STATUS_ACHIEVEMENT_REFUSED = 3000;

	private final List<Achievement> mAchievements = Arrays.asList(
			new Achievement("first_win", Achievement.TYPE_STANDARD, 0, Achievement.STATE_REVEALED),
			new Achievement("tanks_destroyed", Achievement.TYPE_INCREMENTAL, 10, Achievement.STATE_REVEALED),
			new Achievement("secret_route", Achievement.TYPE_STANDARD, 0, Achievement.STATE_HIDDEN));
	private final Map<String, Long> mBestScores = new HashMap<>();

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public String getCurrentAccountName() {
		return mAccount.name;
	}

	public String getCurrentPlayerId() {
		// Derived from the account name's hash masked to 0..4294967295, while Play Games issues
		// player IDs from its servers.
		return Long.toString(mAccount.name.hashCode() & 0xffffffffL);
	}

	public Player getCurrentPlayer() {
		// Play Games takes the display name from the player's profile, not the account name.
		String displayName = mAccount.name.split("@")[0];
		return () -> displayName;
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score) {
		boolean newBest = score > mBestScores.getOrDefault(leaderboardId, Long.MIN_VALUE);
		if (newBest) mBestScores.put(leaderboardId, score);
		// Listeners run before this method returns here; Play Games calls them asynchronously.
		listener.onScoreSubmitted(STATUS_OK, new SubmitScoreResult(leaderboardId, score, newBest));
	}

	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String id) {
		updateAchievement(listener, id, 0);
	}

	public void incrementAchievementImmediate(OnAchievementUpdatedListener listener, String id, int steps) {
		updateAchievement(listener, id, steps);
	}

	public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
		listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(mAchievements));
	}

	public Intent getAchievementsIntent() {
		return new Intent("gms.games.SHOW_ACHIEVEMENTS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	private void updateAchievement(OnAchievementUpdatedListener listener, String id, int steps) {
		for (Achievement achievement : mAchievements) {
			if (achievement.getAchievementId().equals(id) && achievement.update(steps)) {
				listener.onAchievementUpdated(STATUS_OK, id);
				return;
			}
		}
		listener.onAchievementUpdated(STATUS_ACHIEVEMENT_REFUSED, id);
	}
}
