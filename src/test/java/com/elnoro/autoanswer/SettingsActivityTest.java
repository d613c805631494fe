/*
 * Robolectric tests for the settings screen. Each control is checked against stored or default
 * preferences, and each click or spinner choice is checked against what it writes at once. Free
 * and pro users are told apart only by the PRF_IS_PRO flag in the default SharedPreferences. Tests
 * set that flag before opening the screen, or between a pause and a resume. Spinner changes go
 * through select, which idles the main looper so the selection listener has written its value
 * before any assertion.
 */
package com.elnoro.autoanswer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.utils.util_notifications;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a fresh application, so preferences written by one test
		// never reach another.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private String key(int id) {
		return app.getString(id);
	}

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private boolean checked(SettingsActivity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private Spinner spinner(SettingsActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private void select(SettingsActivity a, int id, int pos) {
		spinner(a, id).setSelection(pos);
		// Selection listeners are posted to the main looper. Without idling, the preference would
		// still hold its old value.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void controlsShowStoredOrDefaultValuesAndStoreChangesAtOnce() {
		prefs.edit().putBoolean(key(R.string.PRF_AUTO_SILENCE_ALERT), false)
				.putBoolean(key(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), true)
				.putString(key(R.string.PRF_RING_TIME), "5").commit();
		SettingsActivity a = open();

		// Stored values show as set: drive-mode whistle on, silence alert off, ring time "5" at
		// position 5. Bluetooth drive mode appears ticked with no stored value, so its default is
		// on. Noise cancellation and speed dialer default off, sensitivity to position 1, and
		// language to position 0.
		assertTrue(checked(a, R.id.id_st_drive_mode_bt_en));
		assertTrue(checked(a, R.id.id_st_whistle_in_dm_cb));
		assertFalse(checked(a, R.id.id_st_disable_noise_cancelation_cb));
		assertFalse(checked(a, R.id.id_st_cb_sms_silence_alert));
		assertFalse(checked(a, R.id.id_st_speed_dialer));
		assertEquals(1, spinner(a, R.id.id_st_whistle_detect_sense_sp).getSelectedItemPosition());
		assertEquals(5, spinner(a, R.id.id_sp_ring_time).getSelectedItemPosition());
		assertEquals(0, spinner(a, R.id.id_st_lan_sp).getSelectedItemPosition());

		// One click flips each box and stores the new value; there is no separate save step.
		a.findViewById(R.id.id_st_drive_mode_bt_en).performClick();
		a.findViewById(R.id.id_st_whistle_in_dm_cb).performClick();
		a.findViewById(R.id.id_st_disable_noise_cancelation_cb).performClick();
		a.findViewById(R.id.id_st_cb_sms_silence_alert).performClick();
		select(a, R.id.id_st_whistle_detect_sense_sp, 2);
		select(a, R.id.id_sp_ring_time, 0);

		assertFalse(prefs.getBoolean(key(R.string.PRF_DRIVE_MODE_AUTO_BT), true));
		assertFalse(prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), true));
		assertTrue(prefs.getBoolean(key(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), false));
		assertTrue(prefs.getBoolean(key(R.string.PRF_AUTO_SILENCE_ALERT), false));
		// The sensitivity spinner stores its position as text under
		// ST_AUTO_ANSWER_WHISTLE_DETECTOR, not under a PRF_ key.
		assertEquals("2", prefs.getString(key(R.string.ST_AUTO_ANSWER_WHISTLE_DETECTOR), null));
		assertEquals("0", prefs.getString(key(R.string.PRF_RING_TIME), null));
	}

	@Test
	public void speedDialerForFreeUserOpensUpgradeAndStaysOff() {
		SettingsActivity a = open();
		// For a free user the click is undone. The box stays unticked, no preference is written,
		// UpgradeActivity opens with isItemRequest true, and no dialer notification is posted.
		a.findViewById(R.id.id_st_speed_dialer).performClick();

		assertFalse(checked(a, R.id.id_st_speed_dialer));
		assertFalse(prefs.contains(key(R.string.PRF_EN_SPEED_DIALER)));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isItemRequest", false));
		assertNull(shadowOf(notifications()).getNotification(util_notifications.DIALER_ID_NOTIFICATION_ID));
	}

	@Test
	public void speedDialerForProUserPostsAndRemovesNotification() {
		prefs.edit().putBoolean(key(R.string.PRF_IS_PRO), true).commit();
		SettingsActivity a = open();
		View box = a.findViewById(R.id.id_st_speed_dialer);

		// A pro user's first click stores true and posts the DIALER_ID_NOTIFICATION_ID
		// notification without opening any screen. The second click stores false and removes the
		// notification.
		box.performClick();
		assertTrue(prefs.getBoolean(key(R.string.PRF_EN_SPEED_DIALER), false));
		assertNotNull(shadowOf(notifications()).getNotification(util_notifications.DIALER_ID_NOTIFICATION_ID));
		assertNull(shadowOf(a).getNextStartedActivity());

		box.performClick();
		assertFalse(prefs.getBoolean(key(R.string.PRF_EN_SPEED_DIALER), true));
		assertNull(shadowOf(notifications()).getNotification(util_notifications.DIALER_ID_NOTIFICATION_ID));
	}

	@Test
	public void newLanguageShowsRestartNoteAndStoresBothKeys() {
		prefs.edit().putString(key(R.string.PRF_ST_LAN), "2").commit();
		SettingsActivity a = open();
		// Idling runs the listener fired when position 2 is restored. The dialog check that
		// follows shows the listener treats a choice equal to the stored one as no change.
		shadowOf(Looper.getMainLooper()).idle();
		// restoring the stored choice is no change: no note
		assertEquals(2, spinner(a, R.id.id_st_lan_sp).getSelectedItemPosition());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Position 3 differs from the stored "2", so the screen shows ST_LOCALE_MSG and writes "3"
		// under both PRF_ST_LAN and PRF_ST_LAN_NEW.
		select(a, R.id.id_st_lan_sp, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(key(R.string.ST_LOCALE_MSG), shadowOf(d).getMessage().toString());
		assertEquals("3", prefs.getString(key(R.string.PRF_ST_LAN), null));
		assertEquals("3", prefs.getString(key(R.string.PRF_ST_LAN_NEW), null));
	}

	@Test
	public void buttonsOpenHelpEmailWebsiteRankAndUpgrade() {
		SettingsActivity a = open();

		// Help reuses WelcomeActivity with isHelpRequest true.
		a.findViewById(R.id.id_st_btn_help).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isHelpRequest", false));

		a.findViewById(R.id.id_st_btn_email).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Support mail is a VIEW intent on a mailto URI with a fixed subject, and the website
		// opens an http VIEW intent.
		assertEquals("mailto", i.getData().getScheme());
		assertEquals("Auto Answer Support", i.getStringExtra(Intent.EXTRA_SUBJECT));

		a.findViewById(R.id.id_st_btn_website).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http", i.getData().getScheme());

		a.findViewById(R.id.id_ST_btn_rank).performClick();
		assertEquals(RankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.id_ST_btn_upgrade).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
		// The upgrade button asks for the general offer, so isItemRequest is false here, while the
		// speed dialer sends true.
		assertFalse(i.getBooleanExtra("isItemRequest", true));

		// no mail app: a note, not a crash
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.id_st_btn_email).performClick();
		assertEquals(key(R.string.ST_EMAIL_ERROR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradePanelAndInfoFollowProFlagOnResume() {
		// The screen is built through a controller so the test can pause and resume it. The pro
		// flag is read on resume, which hides the upgrade panel and switches the info text to
		// ST_INFO_PRO.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_ry_st_upgrade).getVisibility());
		assertEquals(key(R.string.ST_INFO), ((TextView) a.findViewById(R.id.id_st_info)).getText().toString());

		prefs.edit().putBoolean(key(R.string.PRF_IS_PRO), true).commit();
		c.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.id_ry_st_upgrade).getVisibility());
		assertEquals(key(R.string.ST_INFO_PRO), ((TextView) a.findViewById(R.id.id_st_info)).getText().toString());
	}

	/**
	 * Notifications are found through this manager's shadow by their id.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
