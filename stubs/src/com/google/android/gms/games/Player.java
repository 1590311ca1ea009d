// Stand-in for a Play Games player: only the display name.
package com.google.android.gms.games;

public interface Player {
	String getDisplayName();
}
