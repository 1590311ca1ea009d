/*
 * Bridges the game's native side to Google Play game services through broadcasts. Static senders
 * such as Login and SubmitScore pack each request into an intent with a "type" extra. The receiver
 * registered in the constructor picks it up in onReceive and runs it on the GameHelper or
 * GamesClient. Sign-in outcomes and achievement results come back through listener callbacks,
 * which build a result string and pass it to Jni.OnEventMessage. Requests other than Login and
 * Logout run only after onSignInSucceeded has set m_bLogin and captured the client; a second
 * action carries host activity lifecycle and activity results.
 */
package com.lorvibex.fuse.gameservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.plus.PlusClient;
import com.lorvibex.fuse.Jni;

/**
 * Serves both as the receiver for requests and as the listener given to every GamesClient call, so
 * every asynchronous result returns to this one object.
 */
public class gpGameServices extends BroadcastReceiver
	implements
	GameHelper.GameHelperListener,
	OnAchievementUpdatedListener,
	OnAchievementsLoadedListener,
	OnScoreSubmittedListener {
	private static final String LOG_TAG = "gpGameServices";
	/**
	 * Shared by the static senders and the receiver's filter; only intents with this action are
	 * dispatched as game service requests.
	 */
	private static final String GPGS_INTENT = "com.lorvibex.fuse.gameservice.intent.action.message";

	/**
	 * The State_ constants fill the third and fourth arguments of Jni.OnEventMessage: one names
	 * the operation (login, submit or load achievement), the other its outcome.
	 */
	static final int State_Succeeded = 0;
	static final int State_Cancelled = 1;
	static final int State_Login = 2;
	static final int State_Failed = -6;
	static final int State_SubmitAchievement = 53;
	static final int State_LoadAchievement = 54;
	
	/**
	 * Evaluated once at class load; it gates all logging here and is also handed to the helper's
	 * debug log.
	 */
	private static boolean mDebug = Jni.IsLogging(16384);
	
	/**
	 * True only between a handled onSignInSucceeded and a Logout, sign-in failure or destroy; it
	 * decides whether a request runs or triggers a sign-in.
	 */
	private boolean m_bLogin = false;
	/**
	 * Set once in the constructor; while false, every GPGS_INTENT request is silently ignored,
	 * though custom messages are still handled.
	 */
	private boolean m_bSupported = false;
	private GameHelper mHelper = null;

	/**
	 * Captured on sign-in; the submit, load and show methods use it and are only reached while
	 * m_bLogin is true.
	 */
	private GamesClient mClient;
	private PlusClient mPlusClient;
	private String mName = null;
	private String mEmail;
	private String mUID;
	private Activity mContext;

	/**
	 * Registers for both actions first, so requests broadcast right after construction reach this
	 * object; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. It then checks
	 * Play services availability and sets up the helper with this object as its listener.
	 */
	public gpGameServices(Activity context) 
	{
		mContext = context;
		if (mDebug) Log.d(LOG_TAG, "gpGameServices create");
        context.registerReceiver(this, new IntentFilter(GPGS_INTENT), Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(this, new IntentFilter("com.lorvibex.fuse.custom.message"), Context.RECEIVER_NOT_EXPORTED);
		
		m_bSupported = 
			(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext ) == ConnectionResult.SUCCESS);
		
		if (mDebug) Log.d(LOG_TAG, "isGooglePlayServicesAvailable"+m_bSupported);
		
		mHelper = new GameHelper(mContext);
		mHelper.enableDebugLog(mDebug, LOG_TAG);
		mHelper.setup(this, 3);
	}
	
	/**
	 * The static senders need only a Context and never touch an instance, so nothing happens
	 * unless a registered instance receives the broadcast.
	 */
	public static void Login(Context c)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "Login");
        c.sendBroadcast(i);		
	}
	
	public static void Logout(Context c)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "Logout");
        c.sendBroadcast(i);		
	}
	
	/**
	 * The score travels as an int extra; onReceive widens it to long for the leaderboard call.
	 */
	public static void SubmitScore(Context c, String id, int score)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "SubmitScore");
        i.putExtra("id", id);
        i.putExtra("score", score);
        c.sendBroadcast(i);	
	}

	/**
	 * Here score is a step count: a positive value increments the achievement, while zero or a
	 * negative value unlocks it outright.
	 */
	public static void SubmitAchievement(Context c, String id, int score)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "SubmitAchievement");
        i.putExtra("id", id);
        i.putExtra("score", score);
        c.sendBroadcast(i);	
	}

	public static void LoadAchievements(Context c)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "LoadAchievements");
        c.sendBroadcast(i);	
	}
	
	public static void ShowLeaderboards(Context c, String id)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "ShowLeaderboard");
        i.putExtra("id", id);
        c.sendBroadcast(i);	
	}
	
	public static void ShowAchievements(Context c)
	{
        final Intent i = new Intent();
        i.setAction(GPGS_INTENT);
        i.putExtra("type", "ShowAchievements");
        c.sendBroadcast(i);	
	}

	/**
	 * Clearing the flag makes the next non-login request start a fresh user-initiated sign-in; the
	 * failure is also reported to the native side.
	 */
	@Override
	public void onSignInFailed() {
		m_bLogin = false;
        Jni.OnEventMessage(6, 0, State_Login, State_Failed
        		, "signed in failed");
	}

	@Override
	public void onSignInSucceeded() {
		// Repeated success callbacks while already signed in do nothing, so the native side gets
		// one login report per sign-in.
		if (!m_bLogin)
		{
			mClient = mHelper.getGamesClient();
			mPlusClient = mHelper.getPlusClient();
			// Prefers the Plus nickname and falls back to the games player's display name when
			// there is no Plus person or nickname.
			if (mPlusClient != null && mPlusClient.getCurrentPerson() != null)
				mName = mPlusClient.getCurrentPerson().getNickname();
			if (mName == null)	
			{
				if (mDebug) Log.d(LOG_TAG, "Nickname not found, why? "+(mPlusClient != null ? mPlusClient.getCurrentPerson() : null));
				mName = mClient.getCurrentPlayer().getDisplayName();
			}
			mEmail = mClient.getCurrentAccountName();
			mUID = mClient.getCurrentPlayerId();
			m_bLogin = true;

			String retString;
			// For player id 42 and name Ann the string starts "id:42&name:Ann&email:", followed by
			// the account name.
			retString = "id:";retString += mUID;
			retString += "&name:";retString += mName;
			retString += "&email:";retString += mEmail;
			Jni.OnEventMessage(6, 0, State_Login, State_Succeeded, retString);

			if (mDebug) Log.d(LOG_TAG, "onSignInSucceeded name:"+mName+" plus:"+mPlusClient);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        if (mDebug) Log.i(LOG_TAG, "onReceive intent = " + intent);
        if (intent == null)
                return;
        if (intent.getAction().equals(GPGS_INTENT))
        {
			if (m_bSupported)
			{
		        String type = intent.getStringExtra("type"); 
		        // Login and Logout are checked before the sign-in gate, so they run in either
		        // state.
		        if (type.equals("Login"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "Login");
		        	mHelper.beginUserInitiatedSignIn();
		        }
		        else if (type.equals("Logout"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "Logout");
		        	mHelper.signOut();
		        	m_bLogin = false;
		        }
		        // any other request needs a signed-in client first
		        else if (!m_bLogin)
		        {
		        	// The triggering request is not queued; once sign-in succeeds, the caller has
		        	// to send it again.
		        	if (mDebug) Log.i(LOG_TAG, "Force Login:"+type);
		        	mHelper.beginUserInitiatedSignIn();
		        }
		        else if (type.equals("SubmitScore"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "SubmitScore");
		        	String id = intent.getStringExtra("id");
		        	// getIntExtra yields 0 when the extra is absent.
		        	long score =intent.getIntExtra("score", 0);
		        	submitScoreGPGS(id, score);
		        }
		        else if (type.equals("SubmitAchievement"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "SubmitAchievement");
		        	String id = intent.getStringExtra("id");
		        	int score =intent.getIntExtra("score", 0);
		        	submitAchievementGPGS(id, score);
		        }
		        else if (type.equals("LoadAchievements"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "LoadAchievements");
		        	loadAchievementsGPGS();
		        }
		        else if (type.equals("ShowLeaderboard"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "ShowLeaderboard");
		        	String id = intent.getStringExtra("id");
		        	showLeaderboardGPGS(id);
		        }
		        else if (type.equals("ShowAchievements"))
		        {
		        	if (mDebug) Log.i(LOG_TAG, "ShowAchievements");
		        	showAchievementsGPGS();
		        }
			}
        }
        else if (intent.getAction().equals("com.lorvibex.fuse.custom.message"))
        {
        	// Messages about the host activity: "start" and "stop" are accepted but change
        	// nothing.
        	String type = intent.getStringExtra("type");
        	if (type.equals("start") || type.equals("stop"))
        	{
        	}
        	else if (type.equals("destroy"))
        	{
        		// One registration object covers both actions, so unregistering stops delivery of
        		// requests and lifecycle messages alike.
        		mHelper = null;
                mContext.unregisterReceiver(this);
        		m_bLogin = false;
        	}
        	else if (type.equals("activityResult"))
        	{
        		// Only results for the helper's sign-in request code are forwarded, with this
        		// broadcast intent passed as the result data; results from the leaderboard and
        		// achievement screens are ignored.
        		int requestCode = intent.getIntExtra("requestCode", 0);
                int resultCode = intent.getIntExtra("resultCode", 0);
                // sign-in request code
                if (requestCode == GameHelper.RC_SIGN_IN)
                {
                	// After destroy the helper is null, so a late sign-in result only leaves the
                	// flag cleared.
                	if (mHelper != null)
                		mHelper.onActivityResult(requestCode, resultCode, intent);
                	else
                		m_bLogin = false;
                }
        	}
        }
	}

	
	/**
	 * Returns true whenever a helper exists, without looking at sign-in state.
	 */
	private boolean loginGPGS ()
	{
		if (mHelper != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The outcome arrives in onScoreSubmitted, which only logs it, so the native side gets no
	 * report for scores.
	 */
	private void submitScoreGPGS(String id, long score)
	{
		if (mDebug) Log.i(LOG_TAG, "submitScoreGPGS id:"+id+" score:"+score);
		//This is only for leaderbords.
		mClient.submitScoreImmediate(this, id, score);
	}
	
	/**
	 * Example: a count of 3 adds three steps, and a count of 0 unlocks directly; either outcome
	 * comes back through onAchievementUpdated.
	 */
	private void submitAchievementGPGS(String id, int count)
	{
		if (mDebug) Log.i(LOG_TAG, "submitAchievementGPGS id:"+id+" count:"+count);
		if (count > 0) mClient.incrementAchievementImmediate(this, id, count);
		else  mClient.unlockAchievementImmediate(this, id);
	}
	/**
	 * Results arrive asynchronously in onAchievementsLoaded.
	 */
	private void loadAchievementsGPGS()
	{
		mClient.loadAchievements(this, false);
	}
	
	private void showAchievementsGPGS()
	{
		// The screen's result returns through the host activity, and only sign-in results are
		// forwarded back here.
		mContext.startActivityForResult(
				mClient.getAchievementsIntent(), 9877);		
	}
	
	private void showLeaderboardGPGS(String id)
	{
        if (mDebug) Log.i(LOG_TAG, "showLeaderboardGPGS id:"+id);
		mContext.startActivityForResult(
				mClient.getLeaderboardIntent(id), 9876);		
	}

	@Override
	public void onScoreSubmitted(int statusCode, SubmitScoreResult result) {
        if (mDebug) Log.i(LOG_TAG, "onScoreSubmitted status:"+statusCode+" result:"+result);
	}

	@Override
	public void onAchievementUpdated(int statusCode, String achievementId) {
        if (mDebug) Log.i(LOG_TAG, "onAchievementUpdated status:"+statusCode+" id:"+achievementId);
                // Any status other than STATUS_OK counts as failure; the achievement id is sent
                // either way so the native side can match the report.
                if (statusCode == GamesClient.STATUS_OK) {
                	Jni.OnEventMessage(6, 5, State_SubmitAchievement, State_Succeeded, achievementId);
                }
                else
                	Jni.OnEventMessage(6, 5, State_SubmitAchievement, State_Failed, achievementId);
	}

	@Override
	public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
        // On success this builds "Achievements" followed by one comma-led entry per achievement.
        // Example: one unlocked incremental achievement at 5 of 10 steps gives
        // "Achievements,name:<id>&url:<unlocked
        // image>&hidden:false&unlocked:true&currentsteps:5&totalsteps:10".
        if (mDebug) Log.i(LOG_TAG, "onAchievementsLoaded status:"+statusCode+" count" + buffer.getCount());
                if (statusCode == GamesClient.STATUS_OK) {
        			String RetString = "Achievements";
                        for (int i=0; i < buffer.getCount(); i++) {
                        	Achievement ach = buffer.get(i);
                        	RetString += ",name:";
                            RetString += ach.getAchievementId();
                            RetString += "&url:";
                            // Unlocked entries use the unlocked image; revealed and hidden ones
                            // use the revealed image.
                            RetString += (ach.getState() == 
                            		Achievement.STATE_UNLOCKED) ? ach.getUnlockedImageUri() : ach.getRevealedImageUri();
                            RetString += "&hidden:";
                            RetString += (ach.getState() == Achievement.STATE_HIDDEN ) ?  "true" : "false";
                            RetString += "&unlocked:";
                            RetString += (ach.getState() == Achievement.STATE_UNLOCKED ) ?  "true" : "false";
                            if (ach.getType() == Achievement.TYPE_INCREMENTAL)
                            {
                                 RetString += "&currentsteps:";
                                 RetString += ach.getCurrentSteps();
                                 RetString +=  "&totalsteps:";
                                 RetString += ach.getTotalSteps();
                            }
                            else
                            {
                                 // Non-incremental achievements report 0 of 0 steps, so every
                                 // entry carries the same keys.
                                 RetString += "&currentsteps:";
                                 RetString +=  "0";
                                 RetString +=  "&totalsteps:";
                                 RetString +=  "0";                   	
                            }
                        }
                        if (mDebug) Log.i(LOG_TAG, "onAchievementsLoaded retstring:"+RetString);
                        Jni.OnEventMessage(6, 5, State_LoadAchievement, State_Succeeded, RetString);
                }
                else
                {
                        // On failure the native side gets State_Failed with a fixed message and no
                        // achievement data.
                        Jni.OnEventMessage(6, 5, State_LoadAchievement, State_Failed, "inte bra");
                }
                // The buffer is closed on both paths, after its data has been copied into the
                // string.
                buffer.close();		
	}
}
