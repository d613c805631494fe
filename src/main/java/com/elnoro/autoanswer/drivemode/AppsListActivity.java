package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_ApplicationsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Picks an installed app and returns its id under "result". The delete button returns the string
 * "null" there instead.
 */
public class AppsListActivity extends Activity {

	/**
	 * Loads and sorts the installed applications in the background
	 * 
	 */
	class asyncSetMyAppsList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final Resources resources = getResources();
			String sVal = resources.getString(R.string.LOAD_APPS);

			pDialog = new ProgressDialog(AppsListActivity.this);
			pDialog.setMessage(sVal);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting the installed applications sorted by name
		 * */
		@Override
		protected String doInBackground(String... args) {

			// appsList is static, so the sorted list stays cached for later openings. onCreate
			// starts this task only while it is still null, so it is published only once sorted.
			ArrayList<util_ApplicationsManager.PInfo> apps = util_ApplicationsManager.getInstalledPackages();

			if (apps != null) {
				// Rows are matched by position to appsList in onItemClick, so the adapter must
				// show this same list in this same order.
				Collections.sort(apps, new CustomComparator());
			}
			appsList = apps;

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {

			// dismiss the dialog
			pDialog.dismiss();

			// If loading gave null, the list stays empty and the next opening loads again.
			if (appsList != null) {
				if (adapter != null) {
					adapter.clear();
				}

				adapter = new AppsListAdapter(AppsListActivity.this,
						R.layout.list_row_apps, appsList);

				// updating listview
				list.setAdapter(adapter);
			}
		}
	}

	public class CustomComparator implements Comparator<util_ApplicationsManager.PInfo> {

		@Override
		public int compare(util_ApplicationsManager.PInfo o1, util_ApplicationsManager.PInfo o2) {

			// Case is ignored, so "alpha" sorts before "Beta".
			return o1.appname.compareToIgnoreCase(o2.appname);
		}
	}

	// list of installed applications
	public static ArrayList<util_ApplicationsManager.PInfo> appsList = null;

	private ProgressDialog pDialog;

	ListView list;

	private AppsListAdapter adapter = null;

	/**
	 * This is the literal string "null", not a null reference.
	 */
	private static final String c_NO_ITEM = "null";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_list);

		// delete ----------------------------------------------
		final Button delete_btn = (Button) findViewById(R.id.id_btn_app_delete);
		delete_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", c_NO_ITEM);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes appsList directly, because the adapter wraps that list in
				// the same order.
				String result = appsList.get(position).app_id;

				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", result);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		if (appsList == null) {
			new asyncSetMyAppsList().execute();
		} else {
			if (adapter != null) {
				adapter.clear();
			}
			adapter = new AppsListAdapter(this, R.layout.list_row_apps,
					appsList);

			// updating listview
			list.setAdapter(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog closes with the screen; a load still running then dismisses nothing.
		if (pDialog != null)
			pDialog.dismiss();
	}
}
