/*
 * Draws each installed-application entry as a list row showing its icon, display name and package
 * id. Rows handed back by the list are reused: the `Holder` kept in the row's tag saves repeated
 * view lookups. Names of 20 or more characters and ids of 25 or more are cut to that fixed width,
 * with three dots at the end. The context passed in must be an `Activity`, because `getView` casts
 * it to get its layout inflater.
 */
package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_ApplicationsManager;

import java.util.ArrayList;

public class AppsListAdapter extends ArrayAdapter<util_ApplicationsManager.PInfo> {

	Context context;

	private ArrayList<util_ApplicationsManager.PInfo> data;

	int layoutResourceId;

	public AppsListAdapter(Context context, int layoutResourceId,
			ArrayList<util_ApplicationsManager.PInfo> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;

		// A new row is inflated only when there is no recycled one; a recycled row already carries
		// its `Holder` in its tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.list_image);
			holder.txtAppName = (TextView) row.findViewById(R.id.title);
			holder.txtAppDesc = (TextView) row.findViewById(R.id.packege);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		util_ApplicationsManager.PInfo app = data.get(position);
		holder.txtAppName.setText(app.appname);
		holder.txtAppDesc.setText(app.app_id);

		// shorten long texts, ending them with "..."
		String s;
		// Overwriting indexes 17–19 and keeping 20 chars means a 23-char name shows its first 17
		// chars plus "...". A name of exactly 20 also loses its last three chars to dots.
		if (app.appname.length() >= 20) {
			char[] carr = app.appname.toCharArray();
			carr[17] = '.';
			carr[18] = '.';
			carr[19] = '.';
			s = new String(carr, 0, 20);
			holder.txtAppName.setText(s);
		}

		// Same cut for the id at 25: a 30-char id keeps 22 chars plus "...", and a 25-char id has
		// its last three replaced.
		if (app.app_id.length() >= 25) {
			char[] carr = app.app_id.toCharArray();
			carr[22] = '.';
			carr[23] = '.';
			carr[24] = '.';
			s = new String(carr, 0, 25);
			holder.txtAppDesc.setText(s);
		}

		holder.imgIcon.setImageDrawable(app.icon);

		return row;
	}

	static class Holder {
		TextView txtAppName;
		TextView txtAppDesc;
		ImageView imgIcon;
		ImageView imgHide;

		CheckBox cbHide;
	}
}
