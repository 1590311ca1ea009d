/*
 * Robolectric tests that drive gpGameServices' static calls on MainActivity against the Play
 * services stubs and check what reaches the engine. launch optionally installs the Play services
 * package and a Google account, then starts the activity; log runs pending work and reads a log
 * tag. Engine lines are comma-separated, and in these tests the fourth field is 0 on success and
 * -6 on the failures provoked.
 */
package com.lorvibex.tankriders2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.lorvibex.fuse.gameservice.gpGameServices;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The account has no nickname, so the name is the text before @. The id is any digits because
	 * the games stub derives it from a hash.
	 */
	private static final String LOGIN = "6,0,2,0,id:\\d+&name:ann&email:ann@example.com";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * The com.google.android.gms package is what the stubbed availability check looks for. setup()
	 * drives the activity to resume, so the service exists before any call.
	 */
	private MainActivity launch(boolean playServices, String account) {
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		if (account != null) addAccount(account, null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	/**
	 * Uses the com.google type the stub clients search, and they sign in with the first such
	 * account. A non-null nickname becomes the Plus profile's nickname.
	 */
	private static void addAccount(String name, String nickname) {
		Account account = new Account(name, "com.google");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(manager).addAccount(account);
		manager.setUserData(account, "nickname", nickname);
	}

	// delivers what was sent, then reads one tag's log; tag Fuse holds what the engine was told
	private static List<String> log(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowLog keeps every line since the test began, so tests index past earlier lines, e.g.
		// get(1) after one login.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
	}

	/**
	 * Checks the login line first, so later indexes into the Fuse log start at 1.
	 */
	private MainActivity loggedIn() {
		gpGameServices.Login(launch(true, "ann@example.com"));
		assertTrue(log("Fuse").get(0).matches(LOGIN));
		return activity;
	}

	@Test
	public void startsAndLogsIn() {
		loggedIn();
	}

	/**
	 * Bobby is the account's nickname, so it wins over the text before @.
	 */
	@Test
	public void loginNamesThePlayerByNickname() {
		addAccount("bob@example.com", "Bobby");
		gpGameServices.Login(launch(true, null));
		assertTrue(log("Fuse").get(0).matches("6,0,2,0,id:\\d+&name:Bobby&email:bob@example.com"));
	}

	/**
	 * With no account, connect fails with an add-account screen under 9001, and cancelling it
	 * reports failure. A second Login starts the screen again. An account added while it is open
	 * lets RESULT_OK reconnect and log the login after the failure line.
	 */
	@Test
	public void signInNeedsThePlayerToAddAnAccount() {
		gpGameServices.Login(launch(true, null));
		log("Fuse");
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
		assertEquals(9001, screen.requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.intent.getAction());
		shadow.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("6,0,2,-6,signed in failed"), log("Fuse"));

		gpGameServices.Login(activity);
		log("Fuse");
		addAccount("ann@example.com", null);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(log("Fuse").get(1).matches(LOGIN));
	}

	/**
	 * Logout followed by Login must produce a second login line.
	 */
	@Test
	public void logoutThenLoginTellsTheEngineAgain() {
		gpGameServices.Logout(loggedIn());
		gpGameServices.Login(activity);
		assertTrue(log("Fuse").get(1).matches(LOGIN));
	}

	/**
	 * An achievement sent before login yields only the login line, with no achievement result.
	 */
	@Test
	public void requestBeforeLoginSignsInInstead() {
		gpGameServices.SubmitAchievement(launch(true, "ann@example.com"), "first_win", 0);
		List<String> told = log("Fuse");
		assertTrue(told.size() == 1 && told.get(0).matches(LOGIN));
	}

	@Test
	public void submitScoreReachesTheLeaderboard() {
		gpGameServices.SubmitScore(loggedIn(), "distance", 1200);
		// Score results are logged under this tag, not sent to the engine; 1200 is a new best
		// because the stub starts with no scores.
		assertTrue(log("gpGameServices").contains("onScoreSubmitted status:0 result:leaderboard:distance score:1200 newBest:true"));
	}

	/**
	 * first_win unlocks (0) and tanks_destroyed reaches 3 of 10 (0). first_win given 2 steps is
	 * refused as it is not incremental (-6), and an unknown ID is refused (-6).
	 */
	@Test
	public void submitAchievementUnlocksOrAddsSteps() {
		gpGameServices.SubmitAchievement(loggedIn(), "first_win", 0);
		gpGameServices.SubmitAchievement(activity, "tanks_destroyed", 3);
		gpGameServices.SubmitAchievement(activity, "first_win", 2);
		gpGameServices.SubmitAchievement(activity, "no_such", 0);
		assertEquals(List.of("6,5,53,0,first_win", "6,5,53,0,tanks_destroyed", "6,5,53,-6,first_win", "6,5,53,-6,no_such"),
				log("Fuse").subList(1, 5));
	}

	@Test
	public void loadAchievementsTellsTheirState() {
		gpGameServices.SubmitAchievement(loggedIn(), "secret_route", 0);
		gpGameServices.SubmitAchievement(activity, "tanks_destroyed", 4);
		gpGameServices.LoadAchievements(activity);
		// The list follows the stub's catalogue order. secret_route starts hidden but now shows as
		// unlocked with its unlocked image, and tanks_destroyed shows 4 of 10.
		assertEquals("6,5,54,0,Achievements"
				+ ",name:first_win&url:gms:first_win/revealed&hidden:false&unlocked:false&currentsteps:0&totalsteps:0"
				+ ",name:tanks_destroyed&url:gms:tanks_destroyed/revealed&hidden:false&unlocked:false&currentsteps:4&totalsteps:10"
				+ ",name:secret_route&url:gms:secret_route/unlocked&hidden:false&unlocked:true&currentsteps:0&totalsteps:0",
				log("Fuse").get(3));
	}

	@Test
	public void showScreensStartForTheirRequestCodes() {
		gpGameServices.ShowLeaderboards(loggedIn(), "distance");
		gpGameServices.ShowAchievements(activity);
		log("Fuse");
		// Achievements (9877), opened second, is read first; the leaderboard screen (9876) carries
		// its ID as an extra.
		assertEquals(9877, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9876, leaderboard.requestCode);
		assertEquals("distance", leaderboard.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void withoutPlayServicesOrAfterDestroyNothingHappens() {
		// Without the package nothing is logged. After destroy, Login neither logs nor starts the
		// add-account screen, which the missing account would otherwise bring up.
		gpGameServices.Login(launch(false, "ann@example.com"));
		assertTrue(log("Fuse").isEmpty());

		launch(true, null);
		controller.destroy();
		log("Fuse");
		gpGameServices.Login(activity);
		assertTrue(log("Fuse").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
