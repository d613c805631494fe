/*
 * Robolectric tests for the home screen and the screens it leads to: the first-run splash and
 * welcome flow, the toggles, the ad banner, sharing, the locale and the rank prompt. Each test
 * builds activities with a launcher intent through launch(). It then reads what they stored in the
 * default SharedPreferences, or inspects the next intent started through the activity's shadow.
 * setUp resets the static creation counter and marks the first run done, so repeated launches
 * count from zero and skip the first-run redirect unless a test removes that key.
 */
package com.elnoro.autoanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnoro.autoanswer.drivemode.DriveModeActivity;
import com.elnoro.autoanswer.service.ScreenStateUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context m_Context;
	private SharedPreferences m_Prefs;

	@Before
	public void setUp() throws Exception {
		// counts creations for the life of the process, that is across tests
		java.lang.reflect.Field counter = MainActivity.class.getDeclaredField("p_UpgradeCounter");
		counter.setAccessible(true);
		// The null target works only because the field is static. If the field is renamed or made
		// non-static, getDeclaredField or setInt throws and every test fails in setUp.
		counter.setInt(null, 0);
		m_Context = RuntimeEnvironment.getApplication();
		m_Prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		// Without this, the first launch redirects to FirstActivity, and that redirect would be
		// the next started activity in every other test.
		m_Prefs.edit().putBoolean(key(R.string.PRF_FIRST_RUN), false).commit();
	}

	/**
	 * Preference keys are string resources, so they are resolved through the context rather than
	 * written as literals.
	 */
	private String key(int id) {
		return m_Context.getString(id);
	}

	private ActivityController<MainActivity> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	private Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// start, and null once none remain.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeScreenRestoresTogglesAndOpensItsScreens() {
		m_Prefs.edit().putBoolean(key(R.string.PRF_AUTO_ANSWER), true).putBoolean(key(R.string.PRF_AUTO_SMS), true)
				.putString(key(R.string.PRF_AUTO_SMS_TEXT_NOTIF), "{No time limit}").commit();
		MainActivity a = launch().get();

		assertTrue(((ToggleButton) a.findViewById(R.id.id_tgl_enable_auto_answer)).isChecked());
		assertTrue(((ToggleButton) a.findViewById(R.id.id_tgl_auto_sms)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_rel_auto_sms_params).getVisibility());
		assertEquals("{No time limit}", ((TextView) a.findViewById(R.id.id_txt_auto_sms_params)).getText().toString());
		// Creating the home screen also starts the ScreenStateUpdate service. No activity follows,
		// because the first run is marked done and this is only the first creation since the
		// counter reset.
		assertEquals(ScreenStateUpdate.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertNull(next(a));

		a.findViewById(R.id.id_btn_drive_mode).performClick();
		assertEquals(DriveModeActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.id_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.id_img_auto_sms_edit).performClick();
		assertEquals(AutoSMSActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void firstRunShowsSplashWelcomeAndWhistleQuestionOnce() throws Exception {
		m_Prefs.edit().remove(key(R.string.PRF_FIRST_RUN)).commit();
		// With the key removed, the first launch redirects to FirstActivity. The second launch
		// starts nothing, so the redirect happens once.
		assertEquals(FirstActivity.class.getName(), next(launch().get()).getComponent().getClassName());
		assertNull(next(launch().get()));

		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertNull(next(first));
		// The splash starts WelcomeActivity only after a wait. The test sleeps 2.5 seconds of real
		// time, so that wait must stay shorter or the assertion reads null.
		Thread.sleep(2500);
		assertEquals(WelcomeActivity.class.getName(), next(first).getComponent().getClassName());
		assertTrue(first.isFinishing());

		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.get().findViewById(R.id.id_welcome_go).performClick();
		assertTrue(welcome.get().isFinishing());
		// The start is read after pause, stop and destroy. The help test uses the same teardown to
		// show that its variant starts nothing.
		welcome.pause().stop().destroy();
		assertEquals(WelcomeWhistleActivity.class.getName(), next(welcome.get()).getComponent().getClassName());

		WelcomeWhistleActivity whistle = Robolectric.buildActivity(WelcomeWhistleActivity.class).setup().get();
		// Opening the whistle question writes ring time "3" before any choice is made. Picking
		// position 5 stores "5", so the stored value is the spinner position as text.
		assertEquals("3", m_Prefs.getString(key(R.string.PRF_RING_TIME), null));
		((Spinner) whistle.findViewById(R.id.id_sp_ring_time)).setSelection(5);
		// The spinner's selection listener runs through the main looper, so the looper must be
		// idled before the preference is read.
		ShadowLooper.idleMainLooper();
		assertEquals("5", m_Prefs.getString(key(R.string.PRF_RING_TIME), null));
		// Yes stores auto answer on and No stores it off, each at the moment of the click.
		whistle.findViewById(R.id.id_dis_sms_yes).performClick();
		assertTrue(m_Prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER), false));
		whistle.findViewById(R.id.id_dis_sms_no).performClick();
		assertFalse(m_Prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER), true));
	}

	@Test
	public void welcomeAsHelpShowsCloseAndOpensNothingAfter() {
		// The isHelpRequest extra switches the welcome screen to help mode: its go button reads
		// BTN_CLOSE, and destroying it starts nothing.
		Intent i = new Intent(m_Context, WelcomeActivity.class).putExtra("isHelpRequest", true);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, i).setup();
		assertEquals(m_Context.getString(R.string.BTN_CLOSE),
				((TextView) welcome.get().findViewById(R.id.id_welcome_go)).getText().toString());
		welcome.pause().stop().destroy();
		assertNull(next(welcome.get()));
	}

	@Test
	public void autoAnswerToggleStoresItsState() {
		MainActivity a = launch().get();
		View toggle = a.findViewById(R.id.id_tgl_enable_auto_answer);
		toggle.performClick();
		assertTrue(m_Prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER), false));
		toggle.performClick();
		assertFalse(m_Prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER), true));
	}

	@Test
	public void bannerShowsForFreeUsersOnlyWhileResumed() {
		ActivityController<MainActivity> c = launch();
		LinearLayout ads = (LinearLayout) c.get().findViewById(R.id.id_ly_ads);
		// A free user gets exactly one child in the ads container, a TextView reading "Ad". It is
		// removed on stop and added again on resume, so the banner exists only while the screen is
		// in the foreground.
		assertEquals(1, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
		assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());

		c.pause().stop();
		assertEquals(0, ads.getChildCount());
		c.restart().start().resume();
		assertEquals(1, ads.getChildCount());

		// The pro flag is read again on resume, so setting it while the activity lives is enough
		// to drop the banner on the next cycle.
		m_Prefs.edit().putBoolean(key(R.string.PRF_IS_PRO), true).commit();
		c.pause().stop().restart().start().resume();
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void shareSendsTextWithTheStoreLink() {
		MainActivity a = launch().get();
		a.findViewById(R.id.id_share).performClick();
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(a.getString(R.string.SHARE_CAPTION), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body starts with two blank lines, then the share text, another blank line, and the
		// store install link last.
		assertEquals("\n\n" + a.getString(R.string.SHARE_BODY) + "\n\n" + a.getString(R.string.google_play_install_path),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storedLanguageBecomesTheLocale() {
		// the system default, en_US here, gives its language alone
		assertEquals("en", launch().get().getResources().getConfiguration().locale.getLanguage());
		// A stored "3" under the language key makes the next created activity use Russian, so the
		// locale is taken from the stored choice at creation.
		m_Prefs.edit().putString(key(R.string.PRF_ST_LAN), "3").commit();
		MainActivity a = launch().get();
		assertEquals("ru", a.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void rankPromptOpensOnFourthCreationAndStopsAfterSecondShowing() {
		// With the counter reset, creations one to three start nothing and the fourth opens
		// RankActivity.
		for (int i = 1; i <= 3; i++)
			assertNull(next(launch().get()));
		assertEquals(RankActivity.class.getName(), next(launch().get()).getComponent().getClassName());

		// first showing starts the count again, the second one ends the prompts
		Robolectric.buildActivity(RankActivity.class).setup();
		assertEquals("1", m_Prefs.getString(key(R.string.PRF_RANK_COUNT), null));
		assertTrue(m_Prefs.getBoolean(key(R.string.PRF_RANK_SHOW), true));
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		assertFalse(m_Prefs.getBoolean(key(R.string.PRF_RANK_SHOW), true));
		// Later only closes the screen; the prompt was already disabled when it was shown.
		rank.findViewById(R.id.Later).performClick();
		assertTrue(rank.isFinishing());

		// Even with the count set to "4", a disabled prompt means the home screen opens nothing.
		m_Prefs.edit().putString(key(R.string.PRF_RANK_COUNT), "4").commit();
		assertNull(next(launch().get()));
	}

	/**
	 * Opens a RankActivity and checks a radio button unless radioId is 0. It then presses Rank and
	 * asserts that the screen closes with the prompt disabled, returning the activity so the
	 * caller can read what it started.
	 */
	private RankActivity rankWith(int radioId) {
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		if (radioId != 0)
			((RadioGroup) rank.findViewById(R.id.RankGroup)).check(radioId);
		rank.findViewById(R.id.Rank).performClick();
		assertTrue(rank.isFinishing());
		assertFalse(m_Prefs.getBoolean(key(R.string.PRF_RANK_SHOW), true));
		return rank;
	}

	@Test
	public void rankOpensTheStoreThenTheInstallLinkThenAnErrorOrThanks() {
		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// which drives the rank screen into its error path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String sRank = m_Context.getString(R.string.google_play_rank_path);
		String sInstall = m_Context.getString(R.string.google_play_install_path);

		// With no choice made, Rank thanks the user and starts nothing.
		assertNull(next(rankWith(0)));
		assertEquals(m_Context.getString(R.string.RANK_THANKS), ShadowToast.getTextOfLatestToast());

		// radio1 with nothing able to open the rank link shows the error toast.
		rankWith(R.id.radio1);
		assertEquals(m_Context.getString(R.string.RANK_ERROR), ShadowToast.getTextOfLatestToast());

		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.browser";
		store.activityInfo.name = "store.browser.View";
		// A handler is registered for the install link only, so radio0 now opens that link.
		shadowOf(m_Context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(sInstall)), store);
		assertEquals(Uri.parse(sInstall), next(rankWith(R.id.radio0)).getData());

		// Once the rank link also resolves, radio1 opens it instead of showing the error toast.
		shadowOf(m_Context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(sRank)), store);
		assertEquals(Uri.parse(sRank), next(rankWith(R.id.radio1)).getData());
	}
}
