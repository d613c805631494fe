/*
 * Shows the phone's contacts in a searchable list. If the caller set the "IsDial" extra to true,
 * it calls the chosen contact; otherwise it returns the contact's number, name and image to the
 * caller. The full list lives in the static `m_List_items`, so it is loaded once by the background
 * task and reused on later openings. `m_List_items_Current` holds what the adapter shows, and
 * every change to the search text rebuilds it from the full list. The static `sLastContact` keeps
 * the last dialed name and is put back into the search field, so the list reopens filtered to that
 * contact.
 */
package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends Activity {

	// List of the Contacts
	private List<PContact> m_List_items_Current = new ArrayList<PContact>();
	public static List<PContact> m_List_items = null;

	// Adapter Array & List
	private ContactsArrayAdapter m_ContactsAdapter;
	private ListView m_ContactList;

	// Selected contact
	private PContact m_selectedItem = new PContact();

	private ProgressDialog pDialog;

	private static String sLastContact = "";

	/**
	 * For Edit Text Controller
	 */
	private int mInt_SearchTxtLength = 0;
	private EditText mETxtView_Search;

	InputMethodManager mInputMethodManager;

	private static final String c_NO_ITEM = "null";

	private Boolean m_bIsDial = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// `getBoolean` yields false when the key is absent, so without the extra the screen
			// runs in pick-and-return mode.
			m_bIsDial = extras.getBoolean("IsDial");
		}

		// UI
		setContentView(R.layout.activity_contacts);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// initialize controllers
		m_ContactList = (ListView) findViewById(R.id.list);
		m_ContactList.setSelector(R.drawable.list_selector);

		m_ContactList.setBackgroundColor(Color.WHITE);

		// Search Edittext
		mETxtView_Search = (EditText) findViewById(R.id.search);
		mETxtView_Search.requestFocus();
		mInputMethodManager.showSoftInput(mETxtView_Search, InputMethodManager.SHOW_FORCED);

		// delete ----------------------------------------------
		final Button delete_btn = (Button) findViewById(R.id.id_btn_contact_delete);
		// Dial mode returns no result, so the button that clears the caller's choice is hidden
		// there.
		if (m_bIsDial) {
			delete_btn.setVisibility(View.GONE);
		} else {
			delete_btn.setVisibility(View.VISIBLE);
		}

		delete_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent returnIntent = new Intent();

				returnIntent.putExtra("number", c_NO_ITEM);
				returnIntent.putExtra("name", c_NO_ITEM);
				returnIntent.putExtra("image", c_NO_ITEM);

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		// Perform action on item click
		m_ContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// selected item
				m_selectedItem = m_ContactsAdapter.getItem(position);
				String number = m_selectedItem.number;

				// Check Operation
				if (m_bIsDial) {
					// Kept so the next opening pre-fills the search with this name.
					sLastContact = m_selectedItem.name;
					// call -----------------------------------------
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + number));
					startActivity(callIntent);
				} else {

					String name = m_selectedItem.name;
					String image = m_selectedItem.image;

					Intent returnIntent = new Intent();
					returnIntent.putExtra("number", number);
					returnIntent.putExtra("name", name);
					returnIntent.putExtra("image", image);
					setResult(RESULT_OK, returnIntent);
				}
				// The screen closes in both modes; in dial mode no result is set.
				finish();
			}
		});

		mETxtView_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mInt_SearchTxtLength = mETxtView_Search.getText().length();

				List<PContact> List_Contacts_Filtered = new ArrayList<PContact>();

				// Filtering always starts from the full list, not the previous result, so deleting
				// characters widens the match again.
				m_List_items_Current = m_List_items;

				for (int i = 0; i < m_List_items_Current.size(); i++) {

					String sRefName = m_List_items_Current.get(i).name;
					// A contact without a name is matched as an empty name.
					sRefName = sRefName == null ? "" : sRefName.toLowerCase();

					String sVal = mETxtView_Search.getText().toString();
					sVal = sVal.toLowerCase();

					// Case-insensitive substring match: "an" keeps "Dan" and "Anna". An empty
					// search keeps every contact, nameless ones included, because "" contains "".
					if (sRefName.contains(sVal)
							&& mInt_SearchTxtLength <= sRefName.length()) {
						List_Contacts_Filtered.add(m_List_items_Current.get(i));
					}
				}

				m_List_items_Current = List_Contacts_Filtered;

				// A fresh adapter is built on each keystroke over the new filtered list.
				m_ContactsAdapter = new ContactsArrayAdapter(
						ContactsActivity.this, R.layout.list_contact_row,
						m_List_items_Current);
				m_ContactList.setAdapter(m_ContactsAdapter);
			}
		});

		final Button mSearchClear = (Button) findViewById(R.id.id_contant_search_clear);
		mSearchClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mETxtView_Search.setText("");
			}
		});

		// load the contacts in the background on first use
		if (m_List_items == null) {
			// On the first load the remembered name is cleared, so the search starts empty.
			sLastContact = "";
			// An empty list stands in until loading finishes, so a search typed before then
			// iterates over nothing.
			m_List_items = new ArrayList<PContact>();
			new asyncGetContactsList().execute();

		} else {
			m_List_items_Current = m_List_items;
			m_ContactsAdapter = new ContactsArrayAdapter(this,
					R.layout.list_contact_row, m_List_items_Current);
			m_ContactList.setAdapter(m_ContactsAdapter);
		}

		// Setting the text runs the watcher above, which filters the shown list to the remembered
		// name.
		mETxtView_Search.setText(sLastContact);
		mETxtView_Search.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog closes with the screen; a load still running then dismisses nothing.
		if (pDialog != null)
			pDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Background Async Task to load the contacts of the phone
	 */
	private class asyncGetContactsList extends AsyncTask<String, String, String> {

		public asyncGetContactsList() {
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final Resources resources = getResources();
			String sVal = resources.getString(R.string.LOAD_CONTACTS);

			pDialog = new ProgressDialog(ContactsActivity.this);
			pDialog.setMessage(sVal);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// get all contacts of the phone
			m_List_items = util_Contact.ReadContactsFromPhone(ContactsActivity.this);

			return "";
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String sResult) {

			// dismiss the dialog
			pDialog.dismiss();

			// The freshly loaded list is shown unfiltered.
			m_List_items_Current = m_List_items;

			// Set new Adapter
			m_ContactsAdapter = new ContactsArrayAdapter(ContactsActivity.this,
					R.layout.list_contact_row, m_List_items_Current);
			m_ContactList.setAdapter(m_ContactsAdapter);
		}
	}
}
