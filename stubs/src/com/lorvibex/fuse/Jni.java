// Stand-in for the engine's native side: the log mask is the property fuse.logmask; events go to the log, tag Fuse.
package com.lorvibex.fuse;

import android.util.Log;

public class Jni {
	public static boolean IsLogging(int mask) {
		return (Integer.getInteger("fuse.logmask", 0) & mask) != 0;
	}

	public static void OnEventMessage(int a, int b, int c, int d, String message) {
		Log.i("Fuse", a + "," + b + "," + c + "," + d + "," + message);
	}
}
