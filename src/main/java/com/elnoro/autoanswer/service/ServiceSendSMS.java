/*
 * Sends the configured auto-reply text to the number in the Number extra when the caller passes
 * the stored contact filter, then stops itself. The text is looked up in TextMessageDbHelper by
 * the stored message id, and non-pro users get app_sms appended. Each sent part is also written to
 * the SMS sent provider.
 */
package com.elnoro.autoanswer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.db.TextMessageDbHelper;
import com.elnoro.autoanswer.enums.enumDefaults;
import com.elnoro.autoanswer.enums.enumSMSContactType;
import com.elnoro.autoanswer.utils.util_Contact;
import com.elnoro.autoanswer.utils.util_sharedprf;

import java.util.ArrayList;

public class ServiceSendSMS extends Service {

	private Boolean m_isPro = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		m_isPro = util_sharedprf.GetBooleanSharedPreferences(ServiceSendSMS.this,
				getResources().getString(R.string.PRF_IS_PRO), false);

		String sNumber = intent.getStringExtra("Number");

		String sVal = util_sharedprf.GetSharedPreferences(ServiceSendSMS.this,
				getResources().getString(R.string.PRF_AUTO_SMS_TEXT_MSG), "0");

		TextMessageDbHelper db = new TextMessageDbHelper(getApplicationContext());
		String smsText = db.getLabel(sVal);

		sVal = util_sharedprf.GetSharedPreferences(ServiceSendSMS.this,
				getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_TYPE), enumDefaults.c_CONTACT_TYPE);

		Boolean bIsToSend = false;

		// Filter codes come from enumSMSContactType. The default "0" sends to every caller, 1 and
		// 2 test whether the number is a known contact, and 3 also requires the stored contact
		// name. Any other code sends nothing.
		if (Integer.parseInt(sVal) == enumSMSContactType.ALL_INCOMING_CALLS.getValue()) {
			bIsToSend = true;
		} else if (Integer.parseInt(sVal) == enumSMSContactType.ONLY_IDENTIFIED_NUMBERS.getValue()) {

			bIsToSend = util_Contact.contactExists(ServiceSendSMS.this, sNumber, null);

		} else if (Integer.parseInt(sVal) == enumSMSContactType.ONLY_NOT_IDENTIFIED_NUMBERS.getValue()) {

			bIsToSend = !util_Contact.contactExists(ServiceSendSMS.this, sNumber, null);

		} else if (Integer.parseInt(sVal) == enumSMSContactType.SELECTED_CONTACT.getValue()) {
			String sName = util_sharedprf.GetSharedPreferences(ServiceSendSMS.this,
					getResources().getString(R.string.PRF_AUTO_SMS_CONTACT_NAME), "");

			bIsToSend = util_Contact.contactExists(ServiceSendSMS.this, sNumber, sName);
		}

		if (bIsToSend) {

			String sText = smsText;
			if (!m_isPro) {
				String sAppText = this.getResources().getString(R.string.app_sms);
				sText += sAppText;
			}

			SmsManager smsManager = SmsManager.getDefault();
			String SENT = "SMS_SENT";
			// sentPI broadcasts SMS_SENT after each part is sent.
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

			// Fall back to the plain text when the appended text would need more than one SMS
			ArrayList<String> sTextarr = smsManager.divideMessage(sText);
			// Example: if the text plus app_sms splits into 2 parts, the plain text is divided
			// instead. That text may itself yield several parts, and all of them are sent.
			if (sTextarr.size() > 1) {
				sTextarr = smsManager.divideMessage(smsText);
			}

			for (int i = 0; i < sTextarr.size(); i++) {

				smsManager.sendTextMessage(sNumber, null, sTextarr.get(i), sentPI, null);

				// Each part is stored separately in the sent folder, matching what was sent.
				addSMSToInbox(sNumber, sTextarr.get(i));

			}

		}

		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void addSMSToInbox(String sNumber, String sms) {

		// Insert failures are ignored so a provider error does not stop the remaining parts.
		try {
			ContentValues values = new ContentValues();
			values.put("address", sNumber);
			values.put("body", sms);
			getContentResolver().insert(Uri.parse("content://sms/sent"), values);

		} catch (Exception ex) {
		}

	}

}
