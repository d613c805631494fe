/*
 * Robolectric tests for drive mode: the slot grid of apps and contacts, its edit mode, the contact
 * and app pickers, the wake lock tied to charging, the Bluetooth and missed-call broadcasts, the
 * speed dialer and the stack widget. FakeProvider serves both the contacts and call-log
 * authorities from PEOPLE and CALLS, so every lookup, search and favourites count sees the same
 * three people. setUp resets the activities' static state, makes AsyncTasks run inline and
 * installs one launchable app, NAV. It stores NAV in app slot 0 and Ann in contact slot 0 through
 * DBSqlHelper, which the tests then read back.
 */
package com.elnoro.autoanswer.drivemode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.android.vending.billing.StoreBilling;
import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.db.DBSqlHelper;
import com.elnoro.autoanswer.stackwidget.*;
import com.elnoro.autoanswer.utils.util_ApplicationsManager;
import com.elnoro.autoanswer.utils.util_notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {
	static final String NAV = "com.example.nav";
	// contacts: id, name, number, a nameless one sorted first; the call log holds its number and Bob most often
	static final String[][] PEOPLE = { { "3", null, "333" }, { "1", "Ann", "111" }, { "2", "Bob", "222" } };
	static final String[] CALLS = { "333", "222", "222", "111" };

	/**
	 * The call_log authority returns a single number column holding CALLS in order. Any other URI
	 * returns contact rows filtered by one key: the last path segment for phone_lookup, otherwise
	 * the first selection argument. A null key returns all rows. The key matches either an id or a
	 * number, so both "1" and "111" give Ann.
	 */
	public static class FakeProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			if (uri.getAuthority().equals("call_log")) {
				MatrixCursor c = new MatrixCursor(new String[] { "number" });
				for (String n : CALLS) c.addRow(new Object[] { n });
				return c;
			}
			String key = uri.getPath().startsWith("/phone_lookup") ? uri.getLastPathSegment() : args == null ? null : args[0];
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "photo_uri", "data1" });
			for (String[] p : PEOPLE)
				if (key == null || key.equals(p[0]) || key.equals(p[2])) c.addRow(new Object[] { p[0], p[1], "1", null, p[2] });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * JUnit makes a new instance per test, so each test gets its own helper on the fresh
	 * application, and tearDown closes it.
	 */
	Application app = RuntimeEnvironment.getApplication();
	DBSqlHelper db = new DBSqlHelper(app);

	@Before
	public void setUp() throws Exception {
		// These statics keep values between activities. Clearing them stops one test's drive-mode
		// flags or cached contact and app lists from reaching the next.
		DriveModeActivity.pb_DriveModeEn = false;
		DriveModeActivity.pb_ForceScreenOn = false;
		ContactsActivity.m_List_items = null;
		AppsListActivity.appsList = null;
		// drive mode, which opens the app picker, hands it the context
		util_ApplicationsManager.SetContext(app);
		// Runs each AsyncTask on the calling thread, so picker lists have loaded once the looper
		// is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(FakeProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(FakeProvider.class, "call_log");
		// A sticky battery broadcast with EXTRA_PLUGGED 0 means any screen reading the battery
		// state finds the phone unplugged.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		pref(R.string.PRF_DRIVE_MODE_FIRST_RUN, false);
		pref(R.string.PRF_DRIVE_MODE_APPS_FIRST_EDIT, false);
		install(NAV, "Nav", ApplicationInfo.FLAG_HAS_CODE);
		// Database index 0 appears as id_Item1 and id_Contact1, so view names run one above the
		// index; clicking id_Item2 in edit mode writes index 1.
		db.ConnectAppToItem(0, NAV, "Nav");
		db.ConnectContactToItem(0, "111", "Ann", null);
	}

	@After
	public void tearDown() { db.close(); }

	void pref(int key, boolean val) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), val).commit();
	}

	/**
	 * Registers a package whose activity pkg.Main answers MAIN with the LAUNCHER category, so
	 * launcher queries find it. The flags decide whether it counts as a system app.
	 */
	void install(String pkg, String label, int flags) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager spm = shadowOf(app.getPackageManager());
		spm.installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		spm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(cn, f);
	}

	<T extends Activity> T start(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Runs everything queued on the main looper, such as broadcast receivers and posted work.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

	/**
	 * Slots are found by resource name, so a test can address any slot, such as id_Contact10, by
	 * building its name as a string.
	 */
	static View slot(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", "com.elnoro.autoanswer"));
	}

	/**
	 * Used for starts from activities, receivers and pending intents alike; each call removes one
	 * intent.
	 */
	Intent next() { return shadowOf(app).getNextStartedActivity(); }

	/**
	 * Presses the positive button of the newest alert dialog, then idles so the work its handler
	 * posts has run.
	 */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void driveModeLaunchesAppsCallsContactsAndAsksBeforeLeaving() {
		DriveModeActivity a = start(DriveModeActivity.class, null);
		// the free slots 1-9 fill the first three columns, three to a column
		assertSame(((ViewGroup) a.findViewById(R.id.id_contact_items_group)).getChildAt(2), slot(a, "id_Contact9").getParent());
		// Switching to apps shows the app layout and hides the contact one.
		click(a, R.id.id_AppsSelect);
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_layout_apps).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.id_layout_contacts).getVisibility());
		// A filled slot launches its package, while an empty slot outside edit mode only shows a
		// hint toast.
		slot(a, "id_Item1").performClick();
		assertEquals(NAV, next().getComponent().getPackageName());
		slot(a, "id_Item2").performClick();
		assertEquals(app.getString(R.string.CLICK_APP_ITEM), ShadowToast.getTextOfLatestToast());
		click(a, R.id.id_ContactsSelect);
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_layout_contacts).getVisibility());
		// A filled contact slot places a direct ACTION_CALL to the stored number rather than
		// opening the dialer.
		slot(a, "id_Contact1").performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:111", call.getDataString());
		slot(a, "id_Contact2").performClick();
		assertEquals(app.getString(R.string.CLICK_CONTACT_ITEM), ShadowToast.getTextOfLatestToast());
		click(a, R.id.id_btn_dial);
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		// The contact button opens the picker with IsDial true, so a tap there calls the contact
		// instead of returning it.
		click(a, R.id.id_btn_contact);
		Intent pick = next();
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("IsDial", false));
		// Back is consumed and only asks; the activity finishes after the positive button.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		yes();
		assertTrue(a.isFinishing());
	}

	@Test
	public void editModePicksSwapsAndDeletesSlots() {
		DriveModeActivity a = start(DriveModeActivity.class, null);
		ShadowActivity sa = shadowOf(a);
		// In edit mode a slot opens a picker instead of launching. The picker's result is written
		// straight to the database at the index of the slot clicked.
		click(a, R.id.id_btn_edit);
		click(a, R.id.id_AppsSelect);
		slot(a, "id_Item2").performClick();
		Intent pick = sa.getNextStartedActivity();
		assertEquals(AppsListActivity.class.getName(), pick.getComponent().getClassName());
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", NAV));
		assertEquals(NAV, db.GetAppItem("1"));
		click(a, R.id.id_ContactsSelect);
		slot(a, "id_Contact2").performClick();
		pick = sa.getNextStartedActivity();
		// From edit mode the contact picker is asked to return a contact, not to dial.
		assertFalse(pick.getBooleanExtra("IsDial", true));
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("number", "222").putExtra("name", "Bob"));
		assertEquals("Bob", db.GetContacts().get(1).name);
		// No image extra was sent, so the stored image is null.
		assertNull(db.GetContacts().get(1).image);
		// long press Ann, tap Bob: the two change places
		slot(a, "id_Contact1").performLongClick();
		slot(a, "id_Contact2").performClick();
		assertEquals("222", db.GetContacts().get(0).number);
		assertEquals("Ann", db.GetContacts().get(1).name);
		// The swap updates both the database rows and the names shown in the slots.
		assertEquals("Ann", ((TextView) slot(a, "id_Contact2").findViewById(R.id.id_contact_name)).getText().toString());
		// the picker's delete answers "null"
		slot(a, "id_Contact1").performClick();
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("number", "null").putExtra("name", "null").putExtra("image", "null"));
		// A deleted slot stores the literal string "null", not a null value.
		assertEquals("null", db.GetContacts().get(0).number);
	}

	@Test
	public void favouritesFillSlotsAndLockedSlotsAskForUpgrade() {
		// One recent task pointing at NAV gives the app favourites something to fill.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName(NAV, NAV + ".Main"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(List.of(task));
		// Storing "null" empties app slot 0 so the favourites have a slot to fill.
		db.ConnectAppToItem(0, "null", "null");
		DriveModeActivity a = start(DriveModeActivity.class, null);
		click(a, R.id.id_btn_edit);
		click(a, R.id.id_btn_apps_fav);
		yes();
		assertEquals(NAV, db.GetAppItem("0"));
		click(a, R.id.id_btn_fav);
		yes();
		List<PContact> c = db.GetContacts();
		// most called first; the unnamed 333 is left out
		assertEquals("Bob", c.get(0).name);
		assertEquals("111", c.get(1).number);
		// Only two named callers exist, so the third slot stays empty.
		assertEquals("null", c.get(2).number);
		// Slot 10 lies past the free slots 1-9, so a free user is sent to the item upgrade offer.
		slot(a, "id_Contact10").performClick();
		Intent up = shadowOf(a).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(up.getBooleanExtra("isItemRequest", false));
		// bought through the upgrade screen, whose store stand-in a test may set paid
		StoreBilling.setPaid(true);
		UpgradeActivity u = start(UpgradeActivity.class, up);
		click(u, R.id.id_upgrade_buy);
		// Unset before the result is delivered, so the slot must unlock from the returned result
		// and stored flag, not from the store's state.
		StoreBilling.setPaid(false);
		// Hands the upgrade screen's result code back to drive mode as the answer to its request.
		shadowOf(a).receiveResult(up, shadowOf(u).getResultCode(), null);
		slot(a, "id_Contact10").performClick();
		assertEquals(ContactsActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void pickersListSearchAndAnswer() throws Exception {
		ContactsActivity c = start(ContactsActivity.class, new Intent().putExtra("IsDial", false));
		ListView list = c.findViewById(R.id.list);
		// the nameless contact neither hides the others nor breaks the search
		assertEquals(3, list.getAdapter().getCount());
		((EditText) c.findViewById(R.id.search)).setText("BO");
		assertEquals(1, list.getAdapter().getCount());
		// In return mode a tap sets the result to the contact's number and name.
		list.performItemClick(null, 0, 0);
		Intent r = shadowOf(c).getResultIntent();
		assertEquals("222", r.getStringExtra("number"));
		assertEquals("Bob", r.getStringExtra("name"));
		c = start(ContactsActivity.class, new Intent().putExtra("IsDial", true));
		// In dial mode the delete button is hidden and a tap calls the number; position 1 calls
		// 111.
		assertEquals(View.GONE, c.findViewById(R.id.id_btn_contact_delete).getVisibility());
		((ListView) c.findViewById(R.id.list)).performItemClick(null, 1, 0);
		assertEquals("tel:111", next().getDataString());
		install("com.example.zeta", "Zeta", 0);
		install("com.example.alpha", "alpha", 0);
		AppsListActivity l = start(AppsListActivity.class, null);
		list = l.findViewById(R.id.list);
		// Three launchable apps: Nav, Zeta and alpha. Position 0 is alpha even though 'N' sorts
		// before 'a' in character codes, so the list is sorted by label ignoring case.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("com.example.alpha", shadowOf(l).getResultIntent().getStringExtra("result"));
		// the installed apps leave out the system's alone
		install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
		List<String> ids = util_ApplicationsManager.getInstalledApps().stream().map(p -> p.app_id).toList();
		assertTrue(ids.contains(NAV));
		assertFalse(ids.contains("com.example.sys"));
	}

	@Test
	public void pickersClosedWhileLoadingTakeTheirProgressDialogAlong() {
		List<Runnable> loads = new java.util.ArrayList<>();
		// Queues AsyncTask work instead of running it, so both pickers are still loading when they
		// are recreated.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class).setup();
		android.app.Dialog contactsLoading = ShadowDialog.getLatestDialog();
		ActivityController<AppsListActivity> l = Robolectric.buildActivity(AppsListActivity.class).setup();
		android.app.Dialog appsLoading = ShadowDialog.getLatestDialog();
		c.recreate();
		l.recreate();
		// Recreation dismisses each picker's progress dialog.
		assertFalse(contactsLoading.isShowing());
		assertFalse(appsLoading.isShowing());
		// An index loop, because running a queued task may queue more. The recreated apps picker
		// then lists its one launchable app, NAV.
		for (int i = 0; i < loads.size(); i++) loads.get(i).run();
		idle();
		assertEquals(1, ((ListView) l.get().findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void powerTakesWakeLockUnlessForcedOn() {
		ActivityController<DriveModeActivity> dm = Robolectric.buildActivity(DriveModeActivity.class).setup();
		DriveModeActivity a = dm.get();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Plugging in takes a wake lock and sets the drive-mode notification text to
		// DRIVE_MODE_SCREEN_WAKE_LOCK_EN.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		assertEquals(app.getString(R.string.DRIVE_MODE_SCREEN_WAKE_LOCK_EN), shadowOf(nm)
				.getNotification(util_notifications.DRIVE_MODE_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
		// Ticking force screen on takes a lock that survives unplugging. Unticking it on battery
		// leaves neither that lock nor the charging one held.
		click(a, R.id.id_chx_force_screen_on);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idle();
		assertTrue(lock.isHeld());
		click(a, R.id.id_chx_force_screen_on);
		assertFalse(lock.isHeld());
		assertFalse(first.isHeld());
		// left ticked on battery: the next session on battery starts unticked and takes no lock
		click(a, R.id.id_chx_force_screen_on);
		dm.destroy();
		start(DriveModeActivity.class, null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bluetoothStartsAndClosesDriveMode() {
		// Connecting a Bluetooth device starts drive mode, and disconnecting finishes an open one.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		idle();
		assertEquals(DriveModeActivity.class.getName(), next().getComponent().getClassName());
		DriveModeActivity a = start(DriveModeActivity.class, null);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void missedCallInDriveModeOffersCallBack() {
		// With drive mode flagged on, ringing from 222 followed by idle, with no off-hook state
		// between, is taken as a missed call and opens LastCallActivity.
		DriveModeActivity.pb_DriveModeEn = true;
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "222"));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
		LastCallActivity l = start(LastCallActivity.class, next());
		assertEquals(app.getString(R.string.MISSED_CALL), ((TextView) l.findViewById(R.id.id_lastcall_header)).getText().toString());
		// The name comes from a phone_lookup query, where FakeProvider matches 222 to Bob.
		assertEquals("Bob", ((TextView) l.findViewById(R.id.id_lastcall_name)).getText().toString());
		click(l, R.id.id_lastcall_dial);
		assertEquals("tel:222", next().getDataString());
		assertTrue(l.isFinishing());
	}

	@Test
	public void speedDialerCallsStoredContacts() {
		Uri photo = Uri.parse("content://photos/2");
		// The photo URI is given a readable stream, and slot 2 then shows a visible image with a
		// non-null drawable.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(new byte[9]));
		db.ConnectContactToItem(1, "222", "Bob", photo.toString());
		DriveModeActivityDialer d = start(DriveModeActivityDialer.class, null);
		assertSame(((ViewGroup) d.findViewById(R.id.id_contact_items_group)).getChildAt(2), slot(d, "id_Contact9").getParent());
		assertEquals("Ann", ((TextView) slot(d, "id_Contact1").findViewById(R.id.id_contact_name)).getText().toString());
		ImageView img = slot(d, "id_Contact2").findViewById(R.id.id_img_contact);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertNotNull(img.getDrawable());
		// In the dialer, empty slots are hidden, and tapping one shows the hint toast.
		assertEquals(View.GONE, slot(d, "id_Contact3").getVisibility());
		slot(d, "id_Contact1").performClick();
		assertEquals("tel:111", next().getDataString());
		slot(d, "id_Contact3").performClick();
		assertEquals(app.getString(R.string.CLICK_CONTACT_ITEM), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stackWidgetShowsFreeContactsCallsOnTapAndFollowsEdits() throws Exception {
		db.ConnectContactToItem(7, "222", "Bob", null);
		db.ConnectContactToItem(8, "999", "Zed", null);
		ShadowAppWidgetManager sawm = shadowOf(AppWidgetManager.getInstance(app));
		// Recreating views on every update lets the test detect a refresh as a new View object.
		sawm.setAlwaysRecreateViewsDuringUpdate(true);
		int id = sawm.createWidget(StackWidgetProvider.class, R.layout.widget_layout);
		RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(new Intent());
		f.onCreate();
		// Ann and Bob; the empty slots and Zed, past the first 8, are left out
		assertEquals(2, f.getCount());
		View row = f.getViewAt(1).apply(app, null);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		View w = sawm.getViewFor(id);
		((PendingIntent) w.findViewById(R.id.stack_view).getTag()).send(app, 0,
				new Intent().putExtra("com.elnoro.autoanswer.stackwidget.EXTRA_ITEM", "222"));
		idle();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:222", call.getDataString());
		ActivityController<DriveModeActivity> dm = Robolectric.buildActivity(DriveModeActivity.class).setup();
		click(dm.get(), R.id.id_btn_edit);
		dm.destroy();
		// Opening edit mode and then destroying drive mode makes the widget update, which replaces
		// its view.
		assertNotSame(w, sawm.getViewFor(id));
	}
}
