/*
 * Signs a player in to Google Play services clients one at a time and reports the outcome to a
 * GameHelperListener. setup builds the requested clients with this helper as both their connection
 * and failure callback, and beginUserInitiatedSignIn connects the first unconnected one; each
 * onConnected re-enters it until all are connected. A failure that has a resolution starts that
 * screen under RC_SIGN_IN, and the host activity must pass its result to onActivityResult. setup
 * must come before sign-in, because the stored listener is called without a null check.
 */
package com.lorvibex.fuse.gameservice;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.List;

public class GameHelper
	implements
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Bit flags for setup: 3 (both bits) creates the games client, then the Plus client, and
	 * sign-in connects them in that order.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	static final int RC_SIGN_IN = 9001;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private PlusClient mPlusClient;
	/**
	 * Kept in creation order, which fixes the connection order during sign-in.
	 */
	private List<GooglePlayServicesClient> mClients = new ArrayList<>();
	private boolean mDebugLog;
	private String mDebugTag;

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public void setup(GameHelperListener listener, int clientsToUse)
	{
		mListener = listener;
		if ((clientsToUse & CLIENT_GAMES) != 0)
			mClients.add(mGamesClient = new GamesClient(mActivity, this, this));
		if ((clientsToUse & CLIENT_PLUS) != 0)
			mClients.add(mPlusClient = new PlusClient(mActivity, this, this));
	}

	public GamesClient getGamesClient()
	{
		return mGamesClient;
	}

	public PlusClient getPlusClient()
	{
		return mPlusClient;
	}

	/**
	 * Makes no listener call, so a later beginUserInitiatedSignIn reconnects every client and
	 * reports success again.
	 */
	public void signOut()
	{
		for (GooglePlayServicesClient client : mClients)
			if (client.isConnected()) client.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_SIGN_IN) return;
		// OK restarts the walk from the first unconnected client; any other result ends sign-in.
		if (resultCode == Activity.RESULT_OK) beginUserInitiatedSignIn();
		else mListener.onSignInFailed();
	}

	// connects the clients one after another; when all are connected, sign-in has succeeded
	public void beginUserInitiatedSignIn()
	{
		for (GooglePlayServicesClient client : mClients)
		{
			// Connects one client and returns. Its onConnected comes back here to move on, and an
			// empty list succeeds at once.
			if (!client.isConnected())
			{
				debugLog("connecting " + client);
				client.connect();
				return;
			}
		}
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		beginUserInitiatedSignIn();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed hasResolution:" + result.hasResolution());
		// With no resolution, or one whose screen cannot be sent, sign-in fails at once; otherwise
		// the outcome comes later through onActivityResult.
		if (result.hasResolution())
		{
			try {
				result.startResolutionForResult(mActivity, RC_SIGN_IN);
				return;
			} catch (IntentSender.SendIntentException e) {
			}
		}
		mListener.onSignInFailed();
	}

	private void debugLog(String message)
	{
		if (mDebugLog) Log.d(mDebugTag, "GameHelper: " + message);
	}
}
