/*
 * Robolectric tests for the upgrade screen and the places that open it: settings, the auto-SMS
 * contact type spinner and the home screen's creation counter. StoreBilling.setPaid decides
 * whether the buy button succeeds. The static counter on MainActivity is reset by reflection
 * before and after each test because it lives for the whole process. Other screens see a purchase
 * only through PRF_IS_PRO, so each test pauses the caller, buys, then resumes it to check the
 * unlocked state.
 */
package com.elnoro.autoanswer.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;
import com.elnoro.autoanswer.AutoSMSActivity;
import com.elnoro.autoanswer.MainActivity;
import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.SettingsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		setUpgradeCounter(0);
	}

	@After
	public void tearDown() throws Exception {
		// Both values are static and outlive the test, so leaving either set would change later
		// tests in the same process.
		StoreBilling.setPaid(false);
		setUpgradeCounter(0);
	}

	private void setUpgradeCounter(int v) throws Exception {
		Field f = MainActivity.class.getDeclaredField("p_UpgradeCounter");
		f.setAccessible(true);
		f.setInt(null, v);
	}

	private boolean isPro() {
		return prefs.getBoolean(app.getString(R.string.PRF_IS_PRO), false);
	}

	private UpgradeActivity open(Intent i) {
		return Robolectric.buildActivity(UpgradeActivity.class, i).setup().get();
	}

	/**
	 * Removes the caller's next started intent and fails unless it targets UpgradeActivity. It
	 * returns the intent so the screen can be opened with the same extras.
	 */
	private Intent nextUpgrade(Activity caller) {
		Intent i = shadowOf(caller).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showsItemOrGeneralOffer() {
		Intent i = new Intent(app, UpgradeActivity.class).putExtra("isItemRequest", true);
		TextView t = (TextView) open(i).findViewById(R.id.id_upgrade_txt);
		assertEquals(app.getString(R.string.UPGRADE_ITEM_MSG), t.getText().toString());

		// The same Intent is reused with the extra overwritten, so the second open sees only
		// false.
		i.putExtra("isItemRequest", false);
		t = (TextView) open(i).findViewById(R.id.id_upgrade_txt);
		assertEquals(app.getString(R.string.UPGRADE_MSG), t.getText().toString());
	}

	@Test
	public void unpaidStoreLeavesUserFreeAndSaysSo() {
		UpgradeActivity a = open(new Intent(app, UpgradeActivity.class));
		// While the store reports unpaid, buying shows UPGRADE_NOT_BOUGHT, keeps the screen open,
		// leaves the result canceled and leaves the pro flag unset.
		a.findViewById(R.id.id_upgrade_buy).performClick();

		assertFalse(isPro());
		assertEquals(app.getString(R.string.UPGRADE_NOT_BOUGHT), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void closeWithoutBuyingNeverMakesPro() {
		StoreBilling.setPaid(true);
		UpgradeActivity a = open(new Intent(app, UpgradeActivity.class));
		// Close finishes with RESULT_CANCELED and writes no pro flag, even though a purchase would
		// have succeeded.
		a.findViewById(R.id.id_upgrade_close).performClick();

		assertTrue(a.isFinishing());
		assertFalse(isPro());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void paidPurchaseFromSettingsHidesUpgradePanel() {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity s = c.get();
		s.findViewById(R.id.id_ST_btn_upgrade).performClick();
		c.pause();

		StoreBilling.setPaid(true);
		UpgradeActivity a = open(nextUpgrade(s));
		a.findViewById(R.id.id_upgrade_buy).performClick();
		assertTrue(isPro());
		assertTrue(a.isFinishing());
		// A successful purchase sets the pro flag, returns RESULT_OK, shows UPGRADE_DONE and
		// finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.UPGRADE_DONE), ShadowToast.getTextOfLatestToast());

		c.resume();
		assertEquals(View.GONE, s.findViewById(R.id.id_ry_st_upgrade).getVisibility());
	}

	@Test
	public void paidPurchaseUnlocksAutoSmsContactTypes() {
		ActivityController<AutoSMSActivity> c = Robolectric.buildActivity(AutoSMSActivity.class).setup();
		AutoSMSActivity sms = c.get();
		Spinner types = (Spinner) sms.findViewById(R.id.id_sms_contact_type);
		// A free user choosing type 1 gets the item offer, and the spinner falls back to 0. After
		// the purchase and a resume, the same choice stays and nothing opens.
		types.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = nextUpgrade(sms);
		assertTrue(i.getBooleanExtra("isItemRequest", false));
		assertEquals(0, types.getSelectedItemPosition());
		c.pause();

		StoreBilling.setPaid(true);
		open(i).findViewById(R.id.id_upgrade_buy).performClick();
		c.resume();
		types.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(sms).getNextStartedActivity());
		assertEquals(1, types.getSelectedItemPosition());
	}

	@Test
	public void tenthHomeScreenInProcessOpensUpgradeOnce() {
		List<Integer> opened = new ArrayList<Integer>();
		// Twelve creations with the counter at zero; only the tenth opens UpgradeActivity, with
		// the general offer. The inner loop drains every started intent, because a creation may
		// also start other screens such as the first-run or rank screens.
		for (int n = 1; n <= 12; n++) {
			MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent i;
			while ((i = shadowOf(m).getNextStartedActivity()) != null) {
				if (UpgradeActivity.class.getName().equals(i.getComponent().getClassName())) {
					assertFalse(i.getBooleanExtra("isItemRequest", true));
					opened.add(n);
				}
			}
		}
		assertEquals(List.of(10), opened);
	}
}
