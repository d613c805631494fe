/*
 * Shows an upgrade screen whose text depends on whether a locked item was asked for. Buy asks
 * StoreBilling for the pro item; on success it stores the pro flag, confirms with a toast and
 * finishes with RESULT_OK. Close finishes without setting a result.
 */
package com.elnoro.autoanswer.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StoreBilling;
import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_sharedprf;

/**
 * Offers the pro upgrade. PRF_IS_PRO is set only when the store answers that the item is bought;
 * the result is then RESULT_OK, otherwise it stays RESULT_CANCELED.
 */
public class UpgradeActivity extends Activity 
{
	private static final String c_PRO_ITEM = "pro_upgrade";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		
		// true when a locked item was asked for, false for a general upgrade
		Boolean bItemRequest = getIntent().getBooleanExtra("isItemRequest", false);
		TextView txt_msg = (TextView) findViewById(R.id.id_upgrade_txt);
		// UPGRADE_ITEM_MSG for a locked-item request, UPGRADE_MSG otherwise.
		txt_msg.setText(GetConstantString(bItemRequest ? R.string.UPGRADE_ITEM_MSG : R.string.UPGRADE_MSG));
		
		Button btnBuy = (Button) findViewById(R.id.id_upgrade_buy);
		btnBuy.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (StoreBilling.buy(c_PRO_ITEM))
				{
					// The flag is written before finish, so the caller already sees the user as
					// pro when RESULT_OK arrives.
					util_sharedprf.SetBooleanSharedPreferences(UpgradeActivity.this, GetConstantString(R.string.PRF_IS_PRO), true);
					Toast.makeText(UpgradeActivity.this, GetConstantString(R.string.UPGRADE_DONE), Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					// Not bought: the screen stays open so the user may try again or close it.
					Toast.makeText(UpgradeActivity.this, GetConstantString(R.string.UPGRADE_NOT_BOUGHT), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.id_upgrade_close);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// No setResult here, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
	
	private String GetConstantString(int p_ResourceString)
	{
		// Looks the string up in the current resources, so it follows the device language.
		return getResources().getString(p_ResourceString);
	}
}
