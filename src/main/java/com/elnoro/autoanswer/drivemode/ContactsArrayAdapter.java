/*
 * Draws contact rows showing the name, the number and a photo decoded from the contact's image
 * URI, with a placeholder drawable used when there is no photo. Rows alternate between a shaded
 * and a white background by position. The row set through `SetCurrentPosition` gets a highlight
 * color instead. `getItem` reads the same list that was passed in, so tapped positions match the
 * rows drawn.
 */
package com.elnoro.autoanswer.drivemode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_string;

import java.io.IOException;
import java.util.List;

public class ContactsArrayAdapter extends ArrayAdapter<PContact>{
	private Context c;
	private int id;
	private List<PContact> items;

	/**
	 * -1 matches no position, so nothing is highlighted until `SetCurrentPosition` is called.
	 */
	private int m_iCurrentPosition=-1;

	public ContactsArrayAdapter(Context context, int textViewResourceId, List<PContact> objects){
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
	}

	public PContact getItem(int i)
	{
		return items.get(i);
	}

	public void SetCurrentPosition(int i){
		m_iCurrentPosition = i;
	}

	static class Holder {
		TextView tName;
		TextView tNumber;
		ImageView tImage;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		PContact contact = items.get(position);
		
		Holder holder=null;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
			
			holder=new Holder();
			v.setTag(holder);
		}
		else {
		        holder=(Holder)v.getTag();
		}

		// The three views are looked up on every call, whether the row is new or recycled.
		holder.tName = (TextView) v.findViewById(R.id.txt_name);
		holder.tNumber= (TextView) v.findViewById(R.id.txt_number);
		holder.tImage = (ImageView) v.findViewById(R.id.id_contact_image);
		
		if (contact != null) {

			TextView tName = holder.tName;
			TextView tNumber = holder.tNumber;
			ImageView tImage = holder.tImage;

			String sName = contact.name;
			if(sName!=null){
				sName = util_string.SetTextEllipsize(sName,20);
			}else{
				// Contacts with no stored name are labeled "Not Saved".
				sName = "Not Saved";
			}
			
			tName.setText(sName);
			tName.setPadding(tName.getPaddingLeft(),0,0,0);
			
			if (contact.image != null) {
				try {
					// The photo is decoded each time the row is drawn, on the calling thread.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(c.getContentResolver(), Uri.parse(contact.image));
					tImage.setImageBitmap(bitmap);
				} catch (IOException e) {
					// A photo that cannot be read shows the placeholder, as a missing one does.
					tImage.setImageDrawable(null);
					tImage.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.contact));
				}
			} else {
				// Clearing the image keeps a recycled row from showing the previous contact's
				// photo.
				tImage.setImageDrawable(null);
				tImage.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.contact));
			}

			tNumber.setText(contact.number);
			
			// Set Color Background
			if(m_iCurrentPosition==position	){
				v.setBackgroundColor(0x50FFC125);
			}else{
				// Positions 0, 2, 4… get the shaded background and odd positions get white.
				if (position % 2 == 0) {
					v.setBackgroundColor(0x80EEE9E9);
				} else {
					v.setBackgroundColor(Color.WHITE);
				}
			}
		}
		return v;
	}
}
