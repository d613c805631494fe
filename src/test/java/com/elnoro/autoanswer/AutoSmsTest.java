/*
 * Robolectric tests that drive the auto SMS feature through its screens, receivers and services,
 * and check the stored preferences, notifications, alarms and sent messages. Helpers set and read
 * the default shared preferences by string resource key. They idle the main looper after each
 * click or broadcast, so queued work runs before the asserts, and they run ServiceSendSMS for one
 * number. Static fields shared with the app are reset after each test.
 */
package com.elnoro.autoanswer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.*;

import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.db.TextMessageDbHelper;
import com.elnoro.autoanswer.drivemode.*;
import com.elnoro.autoanswer.service.*;
import com.elnoro.autoanswer.utils.util_notifications;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.util.Arrays;

/**
 * Robolectric gives each test a new application with fresh preferences and databases.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSmsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's contacts: only 5551234, named Ann. */
	public static class Contacts extends ContentProvider {
		/**
		 * The cursor from the latest query, kept so a test can check that it was closed.
		 */
		static MatrixCursor last;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = last = new MatrixCursor(new String[] { "_id", "number", "display_name" });
			// Any Uri whose last path segment is not 5551234 gets an empty cursor, so every other
			// number counts as unknown.
			if (u.getLastPathSegment().equals("5551234")) c.addRow(new Object[] { 1, "5551234", "Ann" });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Static fields outlive the application that Robolectric rebuilds, so they are cleared here.
	 */
	@After public void tearDown() {
		PhoneCallReceiver.p_bIsRinging = false;
		ContactsActivity.m_List_items = null;
	}

	private String s(int id) { return app.getString(id); }
	private SharedPreferences prefs() { return android.preference.PreferenceManager.getDefaultSharedPreferences(app); }
	/**
	 * A Boolean is stored as one; any other value is cast to String.
	 */
	private void set(int key, Object v) {
		// commit writes at once, so the code under test reads the value without waiting.
		if (v instanceof Boolean) prefs().edit().putBoolean(s(key), (Boolean) v).commit();
		else prefs().edit().putString(s(key), (String) v).commit();
	}
	private boolean autoSms() { return prefs().getBoolean(s(R.string.PRF_AUTO_SMS), false); }
	private Notification notif(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
	/**
	 * Runs the tasks queued on the main looper, such as broadcast deliveries and posted clicks.
	 */
	private void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	private void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }
	private AutoSMSActivity setupScreen() { AutoSMSActivity a = Robolectric.setupActivity(AutoSMSActivity.class); idle(); return a; }
	private Spinner spinner(Activity a, int id) { return (Spinner) a.findViewById(id); }
	private void select(Activity a, int id, int pos) { spinner(a, id).setSelection(pos); idle(); }

	/**
	 * Sends each state in turn as a phone state broadcast from 5551234, idling after each so it is
	 * handled before the next.
	 */
	private void call(String... states) {
		for (String st : states) {
			Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			i.putExtra(TelephonyManager.EXTRA_STATE, st);
			i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
			app.sendBroadcast(i);
			idle();
		}
	}
	/** Runs ServiceSendSMS for a missed call from number; returns the text sent, or null. */
	private String sendFor(String number) {
		// a SIM's subscription: the default one asks the phone's SMS service, which is missing here
		org.robolectric.util.ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so that a null result means this run sent nothing, rather than showing an
		// earlier text.
		sms.clearLastSentTextMessageParams();
		// Creates and starts the service with the number as its Number extra.
		Robolectric.buildService(ServiceSendSMS.class, new Intent().putExtra("Number", number)).create().startCommand(0, 1);
		return sms.getLastSentTextMessageParams() == null ? null : sms.getLastSentTextMessageParams().getText();
	}

	@Test public void confirmStoresTheRuleAndPostsItsNotification() {
		TextMessageDbHelper db = new TextMessageDbHelper(app);
		db.insertDefaultValues();
		db.UpdateItem("2", "stale"); // a free user's list is rewritten from the string resources
		AutoSMSActivity a = setupScreen();
		Spinner msgs = spinner(a, R.id.id_spinner_sms);
		assertEquals(5, msgs.getCount());
		// Position 2 shows the resource text again, so opening the screen replaced the stale row.
		assertEquals(s(R.string.DEFAULT_SMS_3), msgs.getItemAtPosition(2));
		select(a, R.id.id_spinner_sms, 2);
		click(a, R.id.id_edit_msg_update);

		assertTrue(autoSms() && a.isFinishing());
		// Contact type "0" and message index "2" are both stored as strings.
		assertEquals("0", prefs().getString(s(R.string.PRF_AUTO_SMS_CONTACT_TYPE), null));
		assertEquals("2", prefs().getString(s(R.string.PRF_AUTO_SMS_TEXT_MSG), null));
		// Notification title and text, joined by a newline.
		String sNotif = "{No time limit}\nAuto SMS to: All incoming calls";
		assertEquals(sNotif, prefs().getString(s(R.string.PRF_AUTO_SMS_TEXT_NOTIF), null));
		assertEquals(sNotif, shadowOf(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID)).getContentTitle()
				+ "\n" + shadowOf(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID)).getContentText());
	}

	@Test public void freeUserIsSentToUpgradeForPaidOptions() {
		AutoSMSActivity a = setupScreen();
		select(a, R.id.id_sms_contact_type, 1);
		// Choosing contact type 1 as a free user opens UpgradeActivity as an item request, and the
		// spinner goes back to position 0.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isItemRequest", false));
		assertEquals(0, spinner(a, R.id.id_sms_contact_type).getSelectedItemPosition());

		// The edit icon is a paid option too.
		click(a, R.id.id_img_msg_edit);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isItemRequest", false));
	}

	@Test public void confirmWithoutAContactSavesNothing() {
		set(R.string.PRF_IS_PRO, true);
		set(R.string.PRF_AUTO_SMS_CONTACT_TYPE, "3");
		AutoSMSActivity a = setupScreen();
		// Type 3 needs a picked contact; with none, Confirm shows SMS_CONTACT_EMPTY and stores,
		// finishes and posts nothing.
		click(a, R.id.id_edit_msg_update);
		assertEquals(s(R.string.SMS_CONTACT_EMPTY), ShadowToast.getTextOfLatestToast());
		assertFalse(autoSms() || a.isFinishing());
		assertNull(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID));
		assertFalse(prefs().contains(s(R.string.PRF_AUTO_SMS_TEXT_MSG)));
	}

	@Test public void pickedContactFillsTheFieldAndIsStored() {
		set(R.string.PRF_IS_PRO, true);
		AutoSMSActivity a = setupScreen();
		select(a, R.id.id_sms_contact_type, 3);
		click(a, R.id.id_sms_to_unic_number);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertFalse(pick.getBooleanExtra("IsDial", true));

		PContact ann = new PContact();
		ann.name = "Ann";
		ann.number = "5551234";
		// The picker's static list is set directly; tearDown clears it again.
		ContactsActivity.m_List_items = Arrays.asList(ann);
		ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		ListView list = (ListView) c.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		// Hands the picker's result code and intent to the screen as an activity result.
		shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("Ann", ((TextView) a.findViewById(R.id.id_sms_to_unic_number)).getText().toString());

		click(a, R.id.id_edit_msg_update);
		// Confirm stores type "3" and the picked name.
		assertEquals("3", prefs().getString(s(R.string.PRF_AUTO_SMS_CONTACT_TYPE), null));
		assertEquals("Ann", prefs().getString(s(R.string.PRF_AUTO_SMS_CONTACT_NAME), null));
	}

	@Test public void timedRuleEndsWhenItsAlarmFires() {
		AutoSMSActivity a = setupScreen();
		click(a, R.id.id_tgl_sms_set_time);
		// the present minute has begun, so it ends tomorrow, not at once
		TimePicker end = (TimePicker) a.findViewById(R.id.id_pick_time);
		java.util.Calendar now = java.util.Calendar.getInstance();
		end.setCurrentHour(now.get(java.util.Calendar.HOUR_OF_DAY));
		end.setCurrentMinute(now.get(java.util.Calendar.MINUTE));
		click(a, R.id.id_edit_msg_update);
		assertTrue(autoSms());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm lies in the future, and its trigger time, as a decimal string, is the stored
		// end time.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(Long.toString(alarm.getTriggerAtMs()), prefs().getString(s(R.string.PRF_AUTO_SMS_END_TIME), null));
		assertEquals(AutoSMSbyTimeReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Firing the alarm runs AutoSMSbyTimeReceiver: the rule is off, its notification is gone
		// and the end notification is posted.
		alarms.fireAlarm(alarm);
		idle();
		assertFalse(autoSms());
		assertNull(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID));
		assertEquals(s(R.string.SMS_END_NOT), shadowOf(notif(util_notifications.AUTO_SMS_END_NOTIFICATION_ID)).getContentTitle());
	}

	@Test public void editedMessageIsListedAndSent() {
		set(R.string.PRF_IS_PRO, true);
		// A controller is kept so the screen can be paused and resumed later.
		ActivityController<AutoSMSActivity> ac = Robolectric.buildActivity(AutoSMSActivity.class).setup();
		idle();
		select(ac.get(), R.id.id_spinner_sms, 1);
		click(ac.get(), R.id.id_img_msg_edit);
		Intent i = shadowOf(ac.get()).getNextStartedActivity();
		// MSG_Idx is the spinner position as a string, the row id that TextMessageDbHelper uses.
		assertEquals("1", i.getStringExtra("MSG_Idx"));

		EditSMSActivity e = Robolectric.buildActivity(EditSMSActivity.class, i).setup().get();
		EditText t = (EditText) e.findViewById(R.id.id_edit_txt_msg);
		assertEquals(s(R.string.DEFAULT_SMS_2), t.getText().toString());
		click(e, R.id.id_edit_sms_clear);
		click(e, R.id.id_edit_msg_save);
		// Saving an empty text keeps the editor open.
		assertFalse(e.isFinishing());
		t.setText("Back at five");
		click(e, R.id.id_edit_msg_save);
		assertTrue(e.isFinishing());

		// Pausing and resuming must reload the spinner with the edited row.
		ac.pause().resume();
		assertEquals("Back at five", spinner(ac.get(), R.id.id_spinner_sms).getItemAtPosition(1));
		click(ac.get(), R.id.id_edit_msg_update);
		// A pro user's text goes out as written, without the app_sms suffix.
		assertEquals("Back at five", sendFor("5551234"));
	}

	@Test public void missedCallSendsTheTextButAnAnsweredCallDoesNot() {
		click(setupScreen(), R.id.id_edit_msg_update);
		ShadowApplication sa = shadowOf(app);
		// Cleared so only services started by the calls below are inspected.
		sa.clearStartedServices();
		// Ringing, answered, then idle: no ServiceSendSMS may start.
		call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
		for (Intent i; (i = sa.getNextStartedService()) != null; )
			assertNotEquals(ServiceSendSMS.class.getName(), i.getComponent().getClassName());

		// Ringing straight to idle is a missed call.
		call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
		Intent i;
		// Skips other started services; if ServiceSendSMS never started, the null it reaches fails
		// the test with an exception.
		while (!(i = sa.getNextStartedService()).getComponent().getClassName().equals(ServiceSendSMS.class.getName())) { }
		assertEquals("5551234", i.getStringExtra("Number"));
		// A free user's text is the message followed by app_sms.
		assertEquals(s(R.string.DEFAULT_SMS_1) + s(R.string.app_sms), sendFor(i.getStringExtra("Number")));
		// The sent text is also recorded in the sent box with the caller's number.
		ShadowContentResolver.InsertStatement ins = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://sms/sent", ins.getUri().toString());
		assertEquals("5551234", ins.getContentValues().getAsString("address"));
	}

	@Test public void contactTypeDecidesWhoGetsTheText() {
		// Registers the fake provider under the contacts authority, so only 5551234 counts as a
		// known contact.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TextMessageDbHelper db = new TextMessageDbHelper(app);
		db.insertDefaultValues();
		set(R.string.PRF_IS_PRO, true);
		// Type 1 texts known numbers only, type 2 only unknown ones, and type 3 only the number
		// whose contact name equals PRF_AUTO_SMS_CONTACT_NAME.
		String sText = s(R.string.DEFAULT_SMS_1);
		set(R.string.PRF_AUTO_SMS_CONTACT_TYPE, "1");
		assertEquals(sText, sendFor("5551234"));
		// The contact lookup closed its cursor.
		assertTrue(Contacts.last.isClosed());
		assertNull(sendFor("5550000"));
		set(R.string.PRF_AUTO_SMS_CONTACT_TYPE, "2");
		assertNull(sendFor("5551234"));
		assertEquals(sText, sendFor("5550000"));
		set(R.string.PRF_AUTO_SMS_CONTACT_TYPE, "3");
		set(R.string.PRF_AUTO_SMS_CONTACT_NAME, "Ann");
		assertEquals(sText, sendFor("5551234"));
		set(R.string.PRF_AUTO_SMS_CONTACT_NAME, "Bob");
		assertNull(sendFor("5551234"));

		set(R.string.PRF_IS_PRO, false);
		set(R.string.PRF_AUTO_SMS_CONTACT_TYPE, "0");
		// 150 copies of 'a': the char array starts as zero chars, and each one is replaced.
		String sLong = new String(new char[150]).replace('\0', 'a');
		db.UpdateItem("0", sLong);
		// A free user's 150-character text is sent unchanged, without the app_sms suffix that the
		// short default text gets.
		assertEquals(sLong, sendFor("5550000"));
	}

	@Test public void screenOnAsksToEndAnUntimedRule() {
		set(R.string.PRF_AUTO_SMS, true);
		util_notifications.showGeneralNotification(app, "t", "m", R.drawable.ic_auto_sms_man_ind, util_notifications.AUTO_SMS_NOTIFICATION_ID);
		// Creating the service lets it register ScreenReceiver, which turns the screen on
		// broadcast into a service start.
		ServiceController<ScreenStateUpdate> sc = Robolectric.buildService(ScreenStateUpdate.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("screen_state", false));
		// With no end time stored, the service opens AlertAutoSMSDialogActivity.
		sc.withIntent(started).startCommand(0, 1);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertAutoSMSDialogActivity.class.getName(), ask.getComponent().getClassName());

		// No keeps the rule; Yes ends it and removes its notification.
		click(Robolectric.buildActivity(AlertAutoSMSDialogActivity.class, ask).setup().get(), R.id.id_dis_sms_no);
		assertTrue(autoSms());
		click(Robolectric.buildActivity(AlertAutoSMSDialogActivity.class, ask).setup().get(), R.id.id_dis_sms_yes);
		assertFalse(autoSms());
		assertNull(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Screen off reaches the service as screen_state false.
		assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("screen_state", true));
	}

	@Test public void vibrateOffersAutoSmsWhileItIsOff() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		// With auto SMS off, vibrate mode opens AutoSMSDialogActivity.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoSMSDialogActivity.class.getName(), ask.getComponent().getClassName());

		AutoSMSDialogActivity d = Robolectric.buildActivity(AutoSMSDialogActivity.class, ask).setup().get();
		click(d, R.id.id_en_sms_yes);
		// Yes opens AutoSMSActivity; No just finishes.
		assertEquals(AutoSMSActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d = Robolectric.buildActivity(AutoSMSDialogActivity.class, ask).setup().get();
		click(d, R.id.id_en_sms_no);
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test public void homeToggleOffEndsTheRule() {
		set(R.string.PRF_AUTO_SMS_TIME_ALERT, true);
		set(R.string.PRF_AUTO_SMS, true);
		util_notifications.showGeneralNotification(app, "t", "m", R.drawable.ic_auto_sms_man_ind, util_notifications.AUTO_SMS_NOTIFICATION_ID);
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		ToggleButton tgl = (ToggleButton) m.findViewById(R.id.id_tgl_auto_sms);
		// The home toggle starts checked while PRF_AUTO_SMS is true.
		assertTrue(tgl.isChecked());
		click(m, R.id.id_tgl_auto_sms);
		// getBoolean defaults to true here, so this passes only when the time alert flag was
		// written as false, not merely removed.
		assertFalse(autoSms() || prefs().getBoolean(s(R.string.PRF_AUTO_SMS_TIME_ALERT), true));
		assertNull(notif(util_notifications.AUTO_SMS_NOTIFICATION_ID));
	}
}
