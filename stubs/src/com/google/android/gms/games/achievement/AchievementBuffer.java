// Stand-in for Play Games' achievement buffer: the achievements loaded.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer extends ArrayList<Achievement> {
	public AchievementBuffer(List<Achievement> achievements) {
		super(achievements);
	}

	public int getCount() {
		return size();
	}

	public void close() {
		clear();
	}
}
