// Stand-in for a Google Play services client's connection: signs in with the device's first Google account.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	protected final Context mContext;
	protected Account mAccount;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;

	protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mFailedListener.onConnectionFailed(new ConnectionResult(new Intent(Settings.ACTION_ADD_ACCOUNT)));
			return;
		}
		mAccount = accounts[0];
		// Callbacks run synchronously inside connect here, while Play services connects
		// asynchronously.
		mCallbacks.onConnected(null);
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	public void disconnect() {
		mAccount = null;
	}
}
