// Stand-in for a Play Games achievement: its catalogue entry and the player's progress on it.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mId;
	private final int mType;
	private final int mTotalSteps;
	private int mState;
	private int mCurrentSteps;

	public Achievement(String id, int type, int totalSteps, int state) {
		mId = id;
		mType = type;
		mTotalSteps = totalSteps;
		mState = state;
	}

	public String getAchievementId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public int getState() {
		return mState;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}

	/**
	 * Built from the ID here, while Play Games serves real image URIs.
	 */
	public Uri getUnlockedImageUri() {
		return Uri.parse("gms:" + mId + "/unlocked");
	}

	public Uri getRevealedImageUri() {
		return Uri.parse("gms:" + mId + "/revealed");
	}

	// adds steps to an incremental one (the total unlocks it), or without steps unlocks; false where steps don't apply
	public boolean update(int steps) {
		if (steps > 0) {
			if (mType != TYPE_INCREMENTAL) return false;
			mCurrentSteps = Math.min(mTotalSteps, mCurrentSteps + steps);
			if (mCurrentSteps < mTotalSteps) return true;
		}
		mState = STATE_UNLOCKED;
		return true;
	}
}
