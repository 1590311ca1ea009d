/*
 * Creates the game service for this activity and broadcasts its activity results and its
 * destruction on a custom action, with a type extra saying which. The request and result codes
 * travel as extras.
 */
package com.lorvibex.tankriders2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvibex.fuse.gameservice.gpGameServices;

public class MainActivity extends Activity {
	private static final String CUSTOM_INTENT = "com.lorvibex.fuse.custom.message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is not stored here; the activity keeps no reference to it.
		new gpGameServices(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sendBroadcast(new Intent(CUSTOM_INTENT).putExtra("type", "activityResult")
				.putExtra("requestCode", requestCode).putExtra("resultCode", resultCode));
	}

	@Override
	protected void onDestroy() {
		// Sent before super.onDestroy, while the activity is still alive.
		sendBroadcast(new Intent(CUSTOM_INTENT).putExtra("type", "destroy"));
		super.onDestroy();
	}
}
