// Stand-in for Play Games' score result: says the leaderboard, the score and whether it is the player's new best.
package com.google.android.gms.games.leaderboard;

public class SubmitScoreResult {
	private final String mDescription;

	public SubmitScoreResult(String leaderboardId, long score, boolean newBest) {
		mDescription = "leaderboard:" + leaderboardId + " score:" + score + " newBest:" + newBest;
	}

	@Override
	public String toString() {
		return mDescription;
	}
}
