/*
 * Reacts to Bluetooth link broadcasts when the auto-Bluetooth drive-mode preference is on (default
 * true). A connect opens DriveModeActivity, and any other action broadcasts
 * DriveModeActivity.c_BT_FINISH_RECIVER.
 */
package com.elnoro.autoanswer.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.drivemode.DriveModeActivity;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class BTReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(context,
				context.getResources().getString(R.string.PRF_DRIVE_MODE_AUTO_BT), true);
		
		if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { //Connect
			
			
			
			if(bVal){
				Intent i = new Intent(context, DriveModeActivity.class);
				// A receiver has no activity task of its own, so starting an activity from it
				// needs FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			
			

		}else{ //Disconnect
			
			if(bVal){
				Intent i = new Intent();
				i.setAction(DriveModeActivity.c_BT_FINISH_RECIVER);
				context.sendBroadcast(i);
			}

		}

	}

}
