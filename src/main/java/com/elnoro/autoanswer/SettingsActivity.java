/*
 * Settings screen that ties each checkbox and spinner to a shared preference key: each control
 * gets a listener that writes its new state, then its saved value (or a default when none is
 * stored) is loaded back into it. GetIsPro reads the pro flag into m_isPro in onCreate and again
 * on every onResume. That flag shows or hides the upgrade panel and decides whether the speed
 * dialer can be switched on. The remaining buttons only start other screens or external mail and
 * browser intents.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.enums.enumDefaults;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class SettingsActivity extends Activity 
{
	private static final String c_Website = "http://www.apps.example/products.html";
	private static final String c_Email = "help@support.example";
	/**
	 * Cached pro flag, refreshed by GetIsPro; the speed dialer listener reads it at click time, so
	 * it reflects the value from the latest onCreate or onResume.
	 */
	private Boolean m_isPro = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Must run after setContentView, since GetIsPro looks up the info text and upgrade panel
		// by ID and would get null before the layout is set.
		GetIsPro();
		
		// Run drive mode automatically on bluetooth
		final CheckBox cb_run_in_bt = (CheckBox) findViewById(R.id.id_st_drive_mode_bt_en);
		cb_run_in_bt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (cb_run_in_bt.isChecked())
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_DRIVE_MODE_AUTO_BT), true);
				}
				else
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_DRIVE_MODE_AUTO_BT), false);
				}
			}
		});
		
		// Get the saved value for the check box
		Boolean bRun = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_DRIVE_MODE_AUTO_BT), true);
		// setChecked does not fire the OnClickListener, so restoring the saved state never writes
		// it back; only a user tap saves. With no stored value this box starts ticked.
		cb_run_in_bt.setChecked(bRun);
		
		// Enable speed dialer
		final CheckBox cb_speed_dialer = (CheckBox) findViewById(R.id.id_st_speed_dialer);
		cb_speed_dialer.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Without pro, a tap saves nothing: it opens the upgrade screen with isItemRequest
				// set to true and forces the box back to unchecked, leaving the stored value
				// untouched.
				if(m_isPro == false)
				{
					Intent i = new Intent(SettingsActivity.this, UpgradeActivity.class);
					i.putExtra("isItemRequest", true);
					startActivity(i);
					
					// Clear the check - needs to be default unchecked
					cb_speed_dialer.setChecked(false);
				}
				else
				{
					if (cb_speed_dialer.isChecked())
					{
						util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_EN_SPEED_DIALER), true);
						
						// Enabling shows a notification under DIALER_ID_NOTIFICATION_ID, and
						// disabling removes by that same ID, so both branches must keep using one
						// constant.
						util_notifications.showGeneralNotification(SettingsActivity.this, GetConstantString(R.string.SPEED_DIALER_NOT),
								GetConstantString(R.string.SPEED_DIALER_RUN), R.drawable.ic_speed_dial, util_notifications.DIALER_ID_NOTIFICATION_ID);
					}
					else
					{
						util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_EN_SPEED_DIALER), false);
						util_notifications.RemoveNotification(SettingsActivity.this, util_notifications.DIALER_ID_NOTIFICATION_ID);
					}
				}
			}
		});
		
		// Get the saved value for the check box
		Boolean bRun_sd = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_EN_SPEED_DIALER), false);
		cb_speed_dialer.setChecked(bRun_sd);
		
		//ST_AUTO_ANSWER_WHISTLE_DETECTOR
		// Sensitivity for the whistle detector
		final Spinner sp_detector = (Spinner) findViewById(R.id.id_st_whistle_detect_sense_sp);
		sp_detector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Stores the zero-based item position as a string, e.g. the third entry saves "2";
				// the read below parses it back with Integer.parseInt, so the stored value must
				// stay a decimal index within the spinner's range.
				String sVal = Integer.toString(parent.getSelectedItemPosition());
				util_sharedprf.SetSharedPreferences(SettingsActivity.this,
						GetConstantString(R.string.ST_AUTO_ANSWER_WHISTLE_DETECTOR), sVal);
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

		String sVal = util_sharedprf.GetSharedPreferences(this,
				GetConstantString(R.string.ST_AUTO_ANSWER_WHISTLE_DETECTOR), enumDefaults.c_WHISTLE_DETECTOR);
		// setSelection also makes the spinner fire onItemSelected with the restored position,
		// which writes the same value back to the preference.
		sp_detector.setSelection(Integer.parseInt(sVal));
		
		//PRF_RING_TIME
		final Spinner m_sp_ring_time = (Spinner) findViewById(R.id.id_sp_ring_time);
		m_sp_ring_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				String sVal = Integer.toString(parent.getSelectedItemPosition());
				util_sharedprf.SetSharedPreferences(SettingsActivity.this,
						GetConstantString(R.string.PRF_RING_TIME), sVal);
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		// Reuses sVal; ring time is kept as a position index like the detector sensitivity, and
		// WelcomeWhistleActivity reads and writes this same key with the same default.
		sVal = util_sharedprf.GetSharedPreferences(this,
				GetConstantString(R.string.PRF_RING_TIME), enumDefaults.c_WHISTLE_TIME);
		m_sp_ring_time.setSelection(Integer.parseInt(sVal));
		
		// Enable whistle detection in drive mode as apposed to bluetooth
		final CheckBox cb_run_in_dm = (CheckBox) findViewById(R.id.id_st_whistle_in_dm_cb);
		cb_run_in_dm.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (cb_run_in_dm.isChecked())
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), true);
				}
				else
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), false);
				}
			}
		});
		
		// Get the saved value for the check box
		Boolean bRunInDM = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), false);
		cb_run_in_dm.setChecked(bRunInDM);
		
		// Handle noise cancellation during auto answer
		final CheckBox cb_handle_noise_cancellation = (CheckBox) findViewById(R.id.id_st_disable_noise_cancelation_cb);
		cb_handle_noise_cancellation.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (cb_handle_noise_cancellation.isChecked())
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), true);
				}
				else
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), false);
				}
			}
		});
		
		// Get the saved value for the check box
		Boolean bRunNoiseCancellation = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), false);
		cb_handle_noise_cancellation.setChecked(bRunNoiseCancellation);
		
		final CheckBox cb_sms_alert = (CheckBox) findViewById(R.id.id_st_cb_sms_silence_alert);
		cb_sms_alert.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (cb_sms_alert.isChecked())
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_SILENCE_ALERT), true);
				}
				else
				{
					util_sharedprf.SetBooleanSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_AUTO_SILENCE_ALERT), false);
				}
			}
		});
		
		// Defaults to true when nothing is stored, unlike the whistle-in-drive-mode and noise
		// cancellation boxes, which default to false.
		Boolean bSMS = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_AUTO_SILENCE_ALERT), true);
		cb_sms_alert.setChecked(bSMS);
		
		// Language selection
		final Spinner sp_lan = (Spinner) findViewById(R.id.id_st_lan_sp);
		sp_lan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				// Reads the saved position on each callback instead of caching it, so after a
				// change is saved the next callback compares against the new value. Example: saved
				// "0", user picks position 2, 2 != 0, so the dialog shows and "2" goes to both
				// language keys.
				String sVal = util_sharedprf.GetSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_ST_LAN), enumDefaults.c_LANGUAGE);
				
				// Restoring the selection below fires this callback with the saved position.
				// The comparison keeps that from showing the dialog every time the screen opens,
				// so only a real change shows it and saves.
				if(pos != Integer.parseInt(sVal))
				{
					// show() does not block, so the two writes below run while the dialog is still
					// open.
					LanguageChangeMessage();
					
					sVal = Integer.toString(parent.getSelectedItemPosition());
					util_sharedprf.SetSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_ST_LAN), sVal);
					util_sharedprf.SetSharedPreferences(SettingsActivity.this, GetConstantString(R.string.PRF_ST_LAN_NEW), sVal);
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{				
			}
		});

		sVal = util_sharedprf.GetSharedPreferences(this, GetConstantString(R.string.PRF_ST_LAN), enumDefaults.c_LANGUAGE);
		sp_lan.setSelection(Integer.parseInt(sVal));
		
		// UPGRADE NOW
		Button btnUpgrade = (Button) findViewById(R.id.id_ST_btn_upgrade);
		btnUpgrade.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Show the upgrade activity
				Intent i = new Intent(SettingsActivity.this, UpgradeActivity.class);
				// Passes false for isItemRequest, where the locked speed dialer passes true, so
				// UpgradeActivity can tell the two entry points apart by this extra.
				i.putExtra("isItemRequest", false);
				startActivity(i);
			}
		});
		
		// Rank function
		Button btnRank = (Button) findViewById(R.id.id_ST_btn_rank);
		btnRank.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Show the rank activity
				Intent i = new Intent(SettingsActivity.this, RankActivity.class);
				startActivity(i);
			}
		});
		
		// HELP
		Button btnHelp = (Button) findViewById(R.id.id_st_btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Show the welcome screen as help
				Intent i = new Intent(SettingsActivity.this, WelcomeActivity.class);
				// With isHelpRequest true, WelcomeActivity relabels its button and does not open
				// the whistle opt-in screen when it closes.
				i.putExtra("isHelpRequest", true);
				startActivity(i);
			}
		});
		
		// EMAIL
		Button btnEmail = (Button) findViewById(R.id.id_st_btn_email);
		btnEmail.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// ACTION_VIEW on a mailto URI lets any installed mail app handle it; the subject
				// is the app name followed by " Support".
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + c_Email));
				in.putExtra(android.content.Intent.EXTRA_SUBJECT,
						GetConstantString(R.string.app_name) + " Support");
				try {
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					// Reached when no app can handle the mailto intent; a short toast reports it
					// instead of letting the exception escape the click handler.
					Toast.makeText(SettingsActivity.this, GetConstantString(R.string.ST_EMAIL_ERROR), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button btnWebsite = (Button) findViewById(R.id.id_st_btn_website);
		btnWebsite.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent in = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(c_Website));
				startActivity(in);
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		// Gives this screen a slide-up entrance with no exit animation for the screen it covers.
		overridePendingTransition(R.anim.push_up_in, 0);
		
		// Re-reading here makes a pro flag saved while another screen was in front, such as the
		// upgrade screen, take effect on return.
		GetIsPro();
		super.onResume();
	}
	
	/**
	 * Preference keys are string resources, so every read and write goes through this lookup and
	 * uses the same key text as any other code using that resource.
	 */
	private String GetConstantString(int p_ResourceString)
	{
		return this.getResources().getString(p_ResourceString);
	}
	
	private void GetIsPro()
	{		
		m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_IS_PRO), false);
		TextView txt_Info = (TextView) findViewById(R.id.id_st_info);
		RelativeLayout rel_upgrade = (RelativeLayout) findViewById(R.id.id_ry_st_upgrade);
		
		// Pro hides the upgrade panel entirely (GONE also frees its space) and switches the info
		// text; the else branch restores both, so a later call can undo an earlier one.
		if(m_isPro)
		{			
			rel_upgrade.setVisibility(View.GONE);
			txt_Info.setText(GetConstantString(R.string.ST_INFO_PRO));
		}
		else
		{
			rel_upgrade.setVisibility(View.VISIBLE);
			txt_Info.setText(GetConstantString(R.string.ST_INFO));
		}
	}
	
	private void LanguageChangeMessage()
	{
        	new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_info)
                .setTitle(GetConstantString(R.string.ST_LOCALE))
                .setMessage(GetConstantString(R.string.ST_LOCALE_MSG))
                .setPositiveButton(GetConstantString(R.string.BTN_OK), new DialogInterface.OnClickListener() 
                {
                    // Empty handler: the dialog only informs, and the positive button's default
                    // dismiss closes it.
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    }
                })
                .show();
	}
}
