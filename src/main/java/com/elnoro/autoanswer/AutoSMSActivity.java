/*
 * Sets up the automatic SMS reply: which stored message to send, which contact type or single
 * contact it applies to, and an optional time. Confirm checks that a contact is set. It then posts
 * a notification, schedules an alarm when a time is set, and saves every choice to shared
 * preferences. onCreate reads those preferences back into the widgets. The field m_ContactType is
 * shared by the contact-type listener, the contact picker result and the Confirm check. Users who
 * are not pro are sent to UpgradeActivity when they pick any contact type past the first or try to
 * edit a message.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.db.TextMessageDbHelper;
import com.elnoro.autoanswer.drivemode.ContactsActivity;
import com.elnoro.autoanswer.enums.enumDefaults;
import com.elnoro.autoanswer.service.AutoSMSbyTimeReceiver;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutoSMSActivity extends Activity {
	
	/**
	 * Request code passed to startActivityForResult for the contact picker and matched again in
	 * onActivityResult.
	 */
	static final private int c_CONTACT_REQUEST = 2;
	/**
	 * Holds either the label of the chosen contact type or the chosen contact's name. It appears
	 * in the notification text and is compared with SMS_DEFAULT_CONTACT on Confirm.
	 */
	private String m_ContactType = "";
	/**
	 * Read in onCreate and again in onResume, so an upgrade made in UpgradeActivity takes effect
	 * when the user returns here.
	 */
	private Boolean m_isPro = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_auto_sms);
		// Must be read before loadSpinnerData and the listeners, because both branch on it.
		m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, 
				getResources().getString(R.string.PRF_IS_PRO), false);
		final Button mAutoSmsConfirm = (Button) findViewById(R.id.id_edit_msg_update);
		final Button mAutoSmsCancel = (Button) findViewById(R.id.id_auto_sms_cancel);
		final Button mEditSms = (Button) findViewById(R.id.id_img_msg_edit);
		
		final TimePicker mAutoSmsTimePicker = (TimePicker) findViewById(R.id.id_pick_time);
		final Spinner mAutoSMSMsg  = (Spinner) findViewById(R.id.id_spinner_sms);
		final Spinner mAutoSMSContactType  = (Spinner) findViewById(R.id.id_sms_contact_type);
		final TextView mAutoSMSUnicContact = (TextView) findViewById(R.id.id_sms_to_unic_number);
		final ToggleButton mAutoSMSSetTime = (ToggleButton) findViewById(R.id.id_tgl_sms_set_time);
		
		// Creating adapter for spinner types
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, 
                getResources().getStringArray(R.array.auto_sms_contact_type));
        
        
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_text);

        // Contact types come from the auto_sms_contact_type array. The listener below handles
        // positions 0 to 3, and the same position is saved as PRF_AUTO_SMS_CONTACT_TYPE and
        // restored with setSelection.
        mAutoSMSContactType.setAdapter(dataAdapter);
        
        final CheckBox tgl_alert_screen_on = (CheckBox) findViewById(R.id.id_cb_screen_alert);
		// The screen-alert choice is written to preferences as soon as it is tapped, not only on
		// Confirm, so Cancel does not undo it.
		tgl_alert_screen_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (tgl_alert_screen_on.isChecked()) {
                	util_sharedprf.SetBooleanSharedPreferences(
    	                     AutoSMSActivity.this, 
    	                     getResources().getString(R.string.PRF_AUTO_SMS_SCREEN_ALERT),
    	                     true);
                }
                else {
                	util_sharedprf.SetBooleanSharedPreferences(
    	                     AutoSMSActivity.this, 
    	                     getResources().getString(R.string.PRF_AUTO_SMS_SCREEN_ALERT),
    	                     false);
                }
            }

		 });
		
		
		 // The time picker and the screen-alert checkbox are shown one at a time. The time-alert
		 // flag is also saved immediately, and onCreate uses it to decide which of the two to
		 // show.
		 mAutoSMSSetTime.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                if (mAutoSMSSetTime.isChecked()) {
	                	mAutoSmsTimePicker.setVisibility(View.VISIBLE);
	                	tgl_alert_screen_on.setVisibility(View.GONE);
	                	util_sharedprf.SetBooleanSharedPreferences(
	    	                     AutoSMSActivity.this, 
	    	                     getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT),
	    	                     true);
	                }
	                else {
	                	util_sharedprf.SetBooleanSharedPreferences(
	    	                     AutoSMSActivity.this, 
	    	                     getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT),
	    	                     false);
	                	mAutoSmsTimePicker.setVisibility(View.GONE);
	                	tgl_alert_screen_on.setVisibility(View.VISIBLE);
	                	
	                }
	            }

			 });
	    mAutoSMSContactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int pos, long arg3) {
	        	// The first contact type is free. Any other position sends a non-pro user to the
	        	// upgrade screen and resets the spinner to the first type.
	        	if((!m_isPro) && (pos != 0)) {
	        			Intent i = new Intent(AutoSMSActivity.this, UpgradeActivity.class);
	        			i.putExtra("isItemRequest", true);
	        			startActivity(i);
	        			mAutoSMSContactType.setSelection(0);
	        	}
	        	else {
		            // Positions 0 to 2 hide the single-contact field and keep the array label as
		            // the contact type.
		            String[] sarrContactType = getResources().getStringArray(R.array.auto_sms_contact_type);
		            if(pos == 0) {
		            	mAutoSMSUnicContact.setVisibility(View.GONE);
		            	m_ContactType = sarrContactType[pos];
		            }
		            else if(pos == 1) {
		            	mAutoSMSUnicContact.setVisibility(View.GONE);
		            	m_ContactType = sarrContactType[pos];
		            }
		            else if(pos == 2) {
		            	mAutoSMSUnicContact.setVisibility(View.GONE);
		            	m_ContactType = sarrContactType[pos];
		            }
		            else if(pos == 3) {
		            	// Position 3 shows the single-contact field and takes the saved contact
		            	// name, falling back to the field's current text. That name, not a label,
		            	// becomes m_ContactType.
		            	mAutoSMSUnicContact.setVisibility(View.VISIBLE);
		            	String sContact = 
		            			util_sharedprf.GetSharedPreferences(
		            					AutoSMSActivity.this, 
				    	                getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_NAME),
				    	                mAutoSMSUnicContact.getText().toString());
		            	mAutoSMSUnicContact.setText(sContact);
		            	m_ContactType = sContact;
		            }
	           }
	            
	          }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });

		
		// Tapping the contact field opens ContactsActivity with IsDial false, and the chosen name
		// comes back through onActivityResult.
		mAutoSMSUnicContact.setOnClickListener(new View.OnClickListener() {
			  @Override	
			  public void onClick(View v) {
			            Intent i = new Intent(AutoSMSActivity.this, ContactsActivity.class);
			        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	i.putExtra("IsDial", false);
			        	startActivityForResult(i,c_CONTACT_REQUEST);
		       }});
		
		mAutoSmsConfirm.setOnClickListener(new View.OnClickListener() {
			// Rebuilt on every Confirm click, then saved as PRF_AUTO_SMS_TEXT_NOTIF.
			String sNotification = "";
			  @Override
			  public void onClick(View v) {
				  // Confirm is refused with a toast while the contact type is still the
				  // placeholder SMS_DEFAULT_CONTACT. This happens, for example, when position 3 is
				  // chosen but no contact has been picked, or when the picker returned the string
				  // "null".
				  if(m_ContactType.equals(getResources().getString(R.string.SMS_DEFAULT_CONTACT))) {
					  Toast.makeText(AutoSMSActivity.this,
							  		 getResources().getString(R.string.SMS_CONTACT_EMPTY),
							  		 Toast.LENGTH_SHORT).show();
				  }
				  else {
					  String sPrefix = getResources().getString(R.string.SMS_NOTIF_PREFIX); 
					  String sNoTimePrefix = getResources().getString(R.string.SMS_NO_TIME_LIMIT);
					  
					  
					  if(mAutoSMSSetTime.isChecked()) {
						  int hour = mAutoSmsTimePicker.getCurrentHour();
			    		  int min =  mAutoSmsTimePicker.getCurrentMinute();
			    		  // The pattern "00" pads each part to two digits. For example, 7 and 5
			    		  // give the title "{07:05}", and sNotification becomes "{07:05}", a line
			    		  // break, then the prefix and the contact.
			    		  DecimalFormat formatter = new DecimalFormat("00");
			    		  String sHour = formatter.format(hour); 
			    		  String sMin = formatter.format(min);
			    		  
			    		  sNotification = "{" + sHour + ":" + sMin + "}\n" + sPrefix + " " + m_ContactType;
					      util_notifications.showGeneralNotification(AutoSMSActivity.this, 
					    		  					"{" + sHour + ":" + sMin + "}",
					    		  					sPrefix + " " + m_ContactType, 
					                                R.drawable.ic_auto_sms_time_ind,
					                                util_notifications.AUTO_SMS_NOTIFICATION_ID);
						  // The alarm is scheduled only when a time is set. Without a time, only
						  // the notification with the manual icon is posted.
						  SetTimeAlarmManager(hour, min);
					  }
					  else {
						  sNotification = "{" + sNoTimePrefix + "}\n" + sPrefix + " " + m_ContactType;
						  util_notifications.showGeneralNotification(AutoSMSActivity.this, 
								  									 "{" + sNoTimePrefix + "}",
								  									 sPrefix + " " + m_ContactType, 
				                                                     R.drawable.ic_auto_sms_man_ind,
				                                                     util_notifications.AUTO_SMS_NOTIFICATION_ID);
					  }
					  
					  // Saves the on flag, the contact type position, the contact field text, the
					  // message position and the notification text. Positions are stored as
					  // decimal strings, and onCreate parses them back with Integer.parseInt.
					  util_sharedprf.SetBooleanSharedPreferences(
		                     AutoSMSActivity.this, 
		                     getResources().getString(R.string.PRF_AUTO_SMS),
		                     true);
					  util_sharedprf.SetSharedPreferences(
		                     AutoSMSActivity.this, 
		                     getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_TYPE),
		                     Integer.toString(mAutoSMSContactType.getSelectedItemPosition()));
					  util_sharedprf.SetSharedPreferences(
			                     AutoSMSActivity.this, 
			                     getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_NAME),
			                     mAutoSMSUnicContact.getText().toString());
					  util_sharedprf.SetSharedPreferences(
		                     AutoSMSActivity.this, 
		                     getResources().getString(R.string.PRF_AUTO_SMS_TEXT_MSG),
		                     Integer.toString(mAutoSMSMsg.getSelectedItemPosition()));
					  util_sharedprf.SetSharedPreferences(
			                     AutoSMSActivity.this, 
			                     getResources().getString(R.string.PRF_AUTO_SMS_TEXT_NOTIF),
			                     sNotification);
					  
					  // Closes only after a successful Confirm. On the refused path the screen
					  // stays open for another try.
					  finish();
				  }
			  }});
		
		
		mAutoSmsCancel.setOnClickListener(new View.OnClickListener() {
			  @Override	
			  public void onClick(View v) {
			      finish();
		       }});
		
		mEditSms.setOnClickListener(new View.OnClickListener() {  
			  @Override
			  public void onClick(View v) {
				  // Only pro users can edit. The message spinner position is sent as the decimal
				  // string MSG_Idx, which EditSMSActivity uses as the key into
				  // TextMessageDbHelper.
				  if(m_isPro) {
			    		Intent i = new Intent(AutoSMSActivity.this, EditSMSActivity.class);
						i.putExtra("MSG_Idx", Integer.toString(mAutoSMSMsg.getSelectedItemPosition()));
			        	startActivity(i);
				  }
				  else {
			    		Intent i = new Intent(AutoSMSActivity.this, UpgradeActivity.class);
						i.putExtra("isItemRequest", true);
			        	startActivity(i);
				  }
			  }
			  
		 });
		
		
		//init items
		loadSpinnerData(mAutoSMSMsg);
		// The screen alert defaults to on and the time alert to off when nothing is saved yet.
		Boolean isEnabled = util_sharedprf.GetBooleanSharedPreferences(this, 
																	   getResources().getString(R.string.PRF_AUTO_SMS_SCREEN_ALERT), 
																	   true);
		tgl_alert_screen_on.setChecked(isEnabled);
		isEnabled = util_sharedprf.GetBooleanSharedPreferences(this, 
				   getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT), 
				   false);
		mAutoSMSSetTime.setChecked(isEnabled);

		// The picker starts at the current time. With a time alert on, it shows the saved alarm
		// instant instead, and an absent value falls back to now.
		Calendar c = Calendar.getInstance();	
		if(isEnabled) {
			mAutoSmsTimePicker.setVisibility(View.VISIBLE);
    		tgl_alert_screen_on.setVisibility(View.GONE);
    		String sVal = util_sharedprf.GetSharedPreferences(this, 
		                getResources().getString(R.string.PRF_AUTO_SMS_END_TIME),
		                Long.toString(c.getTimeInMillis()));
    		c.setTimeInMillis(Long.parseLong(sVal));
		}
		mAutoSmsTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mAutoSmsTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		
		
		// Restores the saved contact type position, using enumDefaults.c_CONTACT_TYPE when none is
		// stored. The item-selected listener then updates m_ContactType from that position.
		String sVal = util_sharedprf.GetSharedPreferences(this, 
				                  getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_TYPE),
				                     enumDefaults.c_CONTACT_TYPE);
		mAutoSMSContactType.setSelection(Integer.parseInt(sVal));
		// The contact field falls back to the SMS_DEFAULT_CONTACT placeholder, the same text that
		// Confirm rejects.
		sVal = util_sharedprf.GetSharedPreferences(this, 
                getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_NAME),
                getResources().getString(R.string.SMS_DEFAULT_CONTACT));
		mAutoSMSUnicContact.setText(sVal);
		// The message position defaults to "0", the first stored message.
		sVal = util_sharedprf.GetSharedPreferences(this, 
				                  getResources().getString(R.string.PRF_AUTO_SMS_TEXT_MSG),
				                     "0");
		mAutoSMSMsg.setSelection(Integer.parseInt(sVal));
		
	}
	
	@Override
	protected void onResume() {
		// Reloads the message list on each resume so a text changed in EditSMSActivity shows up.
		// The selected position is saved before the reload and applied again after it.
		Spinner mAutoSMSMsg  = (Spinner) findViewById(R.id.id_spinner_sms);
		int idx = mAutoSMSMsg.getSelectedItemPosition();
		loadSpinnerData(mAutoSMSMsg);
		mAutoSMSMsg.setSelection(idx);
		this.overridePendingTransition(R.anim.push_up_in, 0);
		// Re-reads the pro flag after returning, for example from UpgradeActivity.
		m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, 
				getResources().getString(R.string.PRF_IS_PRO), false);
		super.onResume();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, 
			final Intent data) {
		
	    // Only a successful result for the contact request is handled. Any other result leaves the
	    // contact unchanged.
	    if(resultCode == RESULT_OK)
	    {
	        if(requestCode == c_CONTACT_REQUEST)
	        {
	            final String name = data.getStringExtra("name");
	            final TextView mAutoSMSUnicContact = (TextView) findViewById(R.id.id_sms_to_unic_number);
	            
	            // The picker can return the literal text "null". That case maps to the
	            // placeholder, which makes Confirm refuse until a real contact is chosen.
	            if(name.equals("null"))
	            	m_ContactType = getResources().getString(R.string.SMS_DEFAULT_CONTACT);
	            else
	            	m_ContactType = name;
	            
	            mAutoSMSUnicContact.setText(m_ContactType);
	        }
	    }
	}
	
	
	/**
	 * Turns the picked hour and minute into the next matching instant with seconds set to zero. It
	 * saves that instant as PRF_AUTO_SMS_END_TIME, which onCreate uses to restore the picker. It
	 * then schedules an RTC_WAKEUP broadcast to AutoSMSbyTimeReceiver at that instant.
	 */
	private void SetTimeAlarmManager(int hour, int min) {
		Calendar cal = Calendar.getInstance();
		
		// A time that has begun today gives tomorrow. At 18:30, picking 07:15 or 18:10 gives
		// tomorrow, while picking 18:45 stays on today.
		if( hour < cal.get(Calendar.HOUR_OF_DAY)
				|| (hour == cal.get(Calendar.HOUR_OF_DAY) && min <= cal.get(Calendar.MINUTE)))
		{
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
	    // Hour and minute are set after the optional day shift. For example, at 18:30, picking
	    // 07:15 moves to the next day and then sets 07:15:00.
	    cal.set(Calendar.HOUR_OF_DAY, hour);
	    cal.set(Calendar.MINUTE, min);
	    cal.set(Calendar.SECOND,0);
		long millis = cal.getTimeInMillis();
		String sTime = Long.toString(millis);
		util_sharedprf.SetSharedPreferences(this, 
				getResources().getString(R.string.PRF_AUTO_SMS_END_TIME),
				sTime);
		
	    Intent intentAlarm = new Intent(this, AutoSMSbyTimeReceiver.class);
	    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later Confirm
	    // with a time replaces the earlier alarm instead of adding a second one.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, millis,
                PendingIntent.getBroadcast(this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT)); 
	              
	}
	
	/**
     * get labels from database and load into spinner
     */
	   private void loadSpinnerData(Spinner spinner){
	       // Opens the message database and makes sure the default messages exist. When the user
	       // is not pro and the stored PRF_ST_LAN and PRF_ST_LAN_NEW values are equal, it writes
	       // the value back and calls UpdateDefaultItems. It then fills the spinner with all
	       // labels.
	       TextMessageDbHelper db = new TextMessageDbHelper(this);
	       db.insertDefaultValues();
	       String sVal =  util_sharedprf.GetSharedPreferences(this,
	           								GetConstantString(R.string.PRF_ST_LAN),
	           								enumDefaults.c_LANGUAGE);
	       String sVal1 =  util_sharedprf.GetSharedPreferences(this,
	    		   							 GetConstantString(R.string.PRF_ST_LAN_NEW),
	    		   							 enumDefaults.c_LANGUAGE);
	       if(!m_isPro && sVal.equals(sVal1)) {
	    	   util_sharedprf.SetSharedPreferences(this,
						  GetConstantString(R.string.PRF_ST_LAN_NEW),
						  sVal);
	    	   db.UpdateDefaultItems();
	       }
	       // Spinner Drop down elements
	       List<String> labels = db.getAllLabels();
	       // The labels are copied into a new list, which becomes the adapter's data.
	       List<String> msgs = new ArrayList<String>();

	       
	       for (int i = 0; i < labels.size(); i++) {
	    	   msgs.add(labels.get(i));
	       }
	       
	       // Creating adapter for spinner
	       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	                       android.R.layout.simple_spinner_item, msgs);
	       // Drop down layout style
	       dataAdapter.setDropDownViewResource(R.layout.spinner_text);
	 
	       // Spinner attached to adapter
	       spinner.setAdapter(dataAdapter);
	       
	       // The database is closed only after every label has been read into the list.
	       db.close();
	   }
	   
	    /**
	     * Shorthand for reading a string resource by its ID.
	     */
	    private String GetConstantString(int s) {
	    	return getResources().getString(s);
		}
}
