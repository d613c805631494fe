/*
 * Shows the caller of a finished call. The header and number come from the "Type" and "Number"
 * extras, and the name and photo from a contact lookup. Tapping the outer area, the exit button or
 * Back closes the screen with a slide-out. The dial button calls the number back directly. The
 * time label is refreshed on each resume as a span relative to when the screen was created.
 */
package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_Contact;

import java.io.IOException;

public class LastCallActivity extends Activity {

	private long m_startTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the dial button's listener can capture it.
		final String NumberToDial;
		String sNumber = "";
		String sType = "";
		Bundle extras = getIntent().getExtras();
		// Without extras, the number and header stay empty strings, and the lookup runs with "".
		if (extras != null) {
			sNumber = extras.getString("Number");
			sType   = extras.getString("Type");
		}
		
		setContentView(R.layout.activity_last_call);
		m_startTime = System.currentTimeMillis();
		TextView txt = (TextView) findViewById(R.id.id_lastcall_header);
		txt.setText(sType);
		txt = (TextView) findViewById(R.id.id_lastcall_name);
		TextView txtn = (TextView) findViewById(R.id.id_lastcall_number);
		ImageView image = (ImageView) findViewById(R.id.id_lastcall_image);
		// res[0] is the name and res[1] a photo URI or null; a photo that cannot be read leaves
		// the layout's own image.
		String[] res = util_Contact.getContact(this, sNumber);
		txt.setText(res[0]);
		txtn.setText(sNumber);
		
		if (res[1] != null) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(res[1]));
				image.setImageBitmap(bitmap);
			} catch (IOException e) {
				
			}
		}
		
		LinearLayout out_touch = (LinearLayout)findViewById(R.id.id_lastcall_touch_ly);
		out_touch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageView btn_dial = (ImageView)findViewById(R.id.id_lastcall_dial);
		NumberToDial = sNumber;
		btn_dial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+NumberToDial));
				startActivity(callIntent);
				// Set between startActivity and finish so the slide-out animation applies to this
				// screen leaving.
				overridePendingTransition( 0, R.anim.slide_out_right);
				finish();
			}
		});
			
		ImageView btn_exit = (ImageView)findViewById(R.id.id_lastcall_exit);
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				overridePendingTransition( 0, R.anim.slide_out_right);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With second resolution, a screen created thirty seconds before the resume shows a span
		// such as "30 seconds ago".
		CharSequence str=  DateUtils.getRelativeTimeSpanString(m_startTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		TextView txtTime = (TextView) findViewById(R.id.id_lastcall_time);
		txtTime.setText(str);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here to apply the same slide-out as the exit button; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition( 0, R.anim.slide_out_right);
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
	}
}
