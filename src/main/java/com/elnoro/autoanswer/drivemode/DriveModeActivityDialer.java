/*
 * Shows drive mode's grid of eighteen speed-dial contact buttons, plus buttons for the system
 * dialer, a contact picker and closing. onCreate sizes each button from the screen's shorter side
 * and wires the click handlers. It then calls SetContactsItems, which reads the stored contacts
 * through the database helper and fills each button's tag, name and photo. A short click on a
 * filled slot calls the number held in its tag, and a long click shows that number. The contact
 * list shared with ContactsActivity is loaded in the background when absent, and cleared when this
 * activity is destroyed.
 */
package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.db.DBSqlHelper;
import com.elnoro.autoanswer.utils.util_Contact;
import com.elnoro.autoanswer.utils.util_screen;
import com.elnoro.autoanswer.utils.util_sdk;
import com.elnoro.autoanswer.utils.util_string;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveModeActivityDialer extends Activity {

	private static final String c_PACKAGE_NAME = "com.elnoro.autoanswer";
	private static final int c_CONTACT_NAME_LENGTH = 16;
	private static final int c_NUM_OF_CONTACTS_ITEMS = 18;
	private static final String c_NO_ITEM = "null";
	/**
	 * Static, so each onCreate replaces it and onDestroy closes it; SetContactsItems and
	 * SetDefaultContactsItems read it through this field.
	 */
	private static DBSqlHelper m_DBAdapter;
	
	/**
	 * Lets onResume play the slide-up entrance animation only on the first resume of this
	 * instance, not on later resumes.
	 */
	private Boolean m_bFirstRun = true;
	/**
	 * Side length in pixels of each square contact button, set once in onCreate and passed to
	 * getRoundedCornerBitmap when photos are drawn.
	 */
	private int m_btn_width = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_mode_dialer);
				
		// Tables must exist before SetContactsItems reads the contacts at the end of onCreate.
		m_DBAdapter = new DBSqlHelper(this);
		m_DBAdapter.initTables();
		View v_contacts = findViewById(R.id.id_layout_contacts);
		
		Button btn_close = (Button) findViewById(R.id.id_dialer_close);
		ImageView btn_contact = (ImageView) findViewById(R.id.id_btn_contact);
		ImageView btn_dial = (ImageView) findViewById(R.id.id_btn_dial);
		
		m_btn_width = SetItemWidth();
		//Set contacts layout width
		LinearLayout group = (LinearLayout)findViewById(R.id.id_contact_items_group);
		// Wide enough for all eighteen buttons side by side, and three button heights plus 20dp
		// tall; with 180px buttons that is 3240px wide and 540px plus 20dp high.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_btn_width * c_NUM_OF_CONTACTS_ITEMS,m_btn_width * 3 + util_screen.dpToPx(20) );
		group.setLayoutParams(params);
		
		
		for (int i = 0; i < c_NUM_OF_CONTACTS_ITEMS; i++) {
			// Set buttons shape
			String buttonID = "id_Contact" + Integer.toString(i + 1); 
			// Resolves "id_Contact1" to "id_Contact18" by name in the app package; if the layout
			// lacks one, findViewById returns null and getLayoutParams throws.
			int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
			View btn = findViewById(resID);
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
			btnParams.width = m_btn_width;
			// Height is copied from width so every button is square.
			btnParams.height = btnParams.width;
			btn.setLayoutParams(btnParams);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The tag is set by SetContactsItems, which runs at the end of onCreate,
					// before any click can arrive.
					ItemInfo cInfo = (ItemInfo) v.getTag();
					if (!cInfo.item_id.equals(c_NO_ITEM)) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + cInfo.item_id));
						startActivity(callIntent);
					} else {
						// if no contact, only show a hint on short click
						Toast.makeText(DriveModeActivityDialer.this, GetConstantString(R.string.CLICK_CONTACT_ITEM), Toast.LENGTH_SHORT).show();
					}
				}
			});
			btn.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ItemInfo info = (ItemInfo)v.getTag();
					Toast.makeText(DriveModeActivityDialer.this,
							info.item_id,
							Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
		
		// ACTION_DIAL with a bare "tel:" opens the dialer with no number filled in and places no
		// call itself.
		btn_dial.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"));
				startActivity(callIntent);
			}
		});
		
		btn_contact.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
        		Intent i = new Intent(DriveModeActivityDialer.this, ContactsActivity .class);
        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		i.putExtra("IsDial", true);
        		startActivity(i);
			}
		});

		btn_close.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
			
		SetContactsItems();
		// Loads the phone contact list only when no other screen has already filled the shared
		// static list.
		if(ContactsActivity.m_List_items == null ) 
			new asyncGetContactsList().execute();
	}
		
	public void onStart() {
		super.onStart(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_bFirstRun) {
			m_bFirstRun = false;
			overridePendingTransition(R.anim.push_up_in, 0);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		m_DBAdapter.close();
		
	   // Clears the shared list so the next creation of this screen reloads it from the phone.
	   if (ContactsActivity.m_List_items != null) {
	      ContactsActivity.m_List_items.clear();
	      ContactsActivity.m_List_items = null;
	   }  // end of if (m_List_items != null)
	   
	}
	
	/**
	 * Converts the screen size to dp, keeps the shorter side, divides by four, subtracts 2dp and
	 * converts back; a 360x640dp screen gives 360/4 - 2 = 88dp.
	 */
	private int SetItemWidth() {
		Display display = getWindowManager().getDefaultDisplay();

	    Point size = util_sdk.GetScreenSize(display);
	    int w = util_screen.pxToDp(size.x);
	    int h = util_screen.pxToDp(size.y);
	    if (w > h)
	    	w = h;
	    return util_screen.dpToPx(w/4 - 2);
	}
	
	/**
	 * item_id holds the number, item_name the name, item_image the image URI; all three are
	 * c_NO_ITEM for an empty slot.
	 */
	private class ItemInfo{
		public String item_name="";
		public String item_image="";
		public String item_id="";
		public int idx = 0;
	} 

	/**
	 * Copies number, name and image unless the number is the "null" marker; in that case all three
	 * fields get the marker, so callers may test any one of them.
	 */
	private ItemInfo GetContactItem(PContact contact, int width) {
		ItemInfo cInfo = new ItemInfo();
		if (!contact.number.equals(c_NO_ITEM)) {
			cInfo.item_id = contact.number;
			cInfo.item_name = contact.name;
			cInfo.item_image = contact.image;
		} else {
			cInfo.item_id = c_NO_ITEM;
			cInfo.item_name = c_NO_ITEM;
			cInfo.item_image = c_NO_ITEM;
		}
		return cInfo;
	}
	
	/**
	 * Walks the call history in order, looks up each number, and stores each one with a known name
	 * into the next slot from 0 upward, stopping once all eighteen are filled.
	 */
	private void SetDefaultContactsItems() {
		List<PLogContact> log_contacts = util_Contact.getCallHisDetails(this);
		int count = log_contacts.size();
		int counter = 0 ; 
		for(int i=0 ; i<count ; i++) {
			String sNumber = log_contacts.get(i).number;
			String[] sP = util_Contact.getLogContact(this, sNumber);
			if (sP != null) {
				String number = sNumber;
				String name   = sP[0];
				String image  = sP[1];
				if(name != null) {
					m_DBAdapter.ConnectContactToItem(counter, number, name, image);
					counter++;
				}
				// The check sits inside the lookup branch, so it runs right after a slot is
				// written and stops at the eighteenth.
				if(counter >= c_NUM_OF_CONTACTS_ITEMS) {
					return;
				}
			}
		}
		
		
	}
	
	private void SetContactsItems() {
		int empty_items = 0;
		for (int i = 0; i < c_NUM_OF_CONTACTS_ITEMS; i++) {
			// Set buttons shape
			String buttonID = "id_Contact" + Integer.toString(i + 1); 
			int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
			View btn = findViewById(resID);
			// GetContacts must return at least eighteen entries, one per slot, or get(i) throws.
			ArrayList<PContact> contacts = m_DBAdapter.GetContacts();
			ItemInfo cInfo = GetContactItem(contacts.get(i),btn.getWidth()/2);
			cInfo.idx = i;
			btn.setTag(cInfo);
			// An empty slot gets the add image but the whole button is then hidden.
			if (cInfo.item_name.equals(c_NO_ITEM)) {
				// EMPTY = No item !
				TextView txt = (TextView) btn.findViewById(R.id.id_contact_name);
				txt.setVisibility(View.GONE);
				ImageView img = (ImageView) btn.findViewById(R.id.id_img_contact);
				util_sdk.setBackground(img,getResources().getDrawable(R.drawable.contact_add));
				img.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
			} else {
				// Counts filled slots despite its name, so the toast below appears only when every
				// slot is empty.
				empty_items++;
				TextView txt = (TextView) btn.findViewById(R.id.id_contact_name);
				// Keep short name for possible long name				
				txt.setText(util_string.SetTextEllipsize(cInfo.item_name, c_CONTACT_NAME_LENGTH));
				ImageView img = (ImageView) btn.findViewById(R.id.id_img_contact);
				// Without an image URI, the slot shows the shortened name in place of a photo.
				if (cInfo.item_image != null) {
					try {
						// A photo that cannot be read shows the name only.
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(cInfo.item_image));
						util_sdk.setBackground(img,null);
						img.setImageBitmap(util_screen.getRoundedCornerBitmap(bitmap,m_btn_width));
						txt.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						img.setVisibility(View.GONE);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					img.setVisibility(View.GONE);			
					txt.setVisibility(View.VISIBLE);
				}
				
				
				btn.setVisibility(View.VISIBLE);
			}
			// The selector background is applied to every slot, filled or empty.
			util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.contact_item_selector));
		}
		if(empty_items == 0)
			Toast.makeText(this, GetConstantString(R.string.widget_empty), Toast.LENGTH_LONG).show();
	}
	
	private String GetConstantString(int s) {
		return getResources().getString(s);
	}
	
	/**
	 * Fills the shared static contact list on a background thread; nothing is done with the result
	 * afterwards.
	 */
	private class asyncGetContactsList extends AsyncTask<String,String,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... data) {
			ContactsActivity.m_List_items = util_Contact.ReadContactsFromPhone(DriveModeActivityDialer.this);
			return "";
		}
		@Override
		protected void onPostExecute(String s) {

		}
	}
	   
	/**
	 * Shows a cancelable progress dialog and fills the slots from call history in the background.
	 * Back on the UI thread, it dismisses the dialog and redraws the buttons with
	 * SetContactsItems.
	 */
	class asyncGetDefaultContactsList extends AsyncTask<String,String,String> {
		ProgressDialog pDialog ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DriveModeActivityDialer.this);
			pDialog.setMessage(GetConstantString(R.string.DRIVE_MODE_LOAD_CONTACTS));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
	
		@Override
		protected String doInBackground(String... data) {
			SetDefaultContactsItems();
			return "";
		}
	
		@Override
		protected void onPostExecute(String s) {
			pDialog.dismiss();
			SetContactsItems();
		}
	}
}
