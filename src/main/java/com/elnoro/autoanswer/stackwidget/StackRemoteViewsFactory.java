package com.elnoro.autoanswer.stackwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.db.DBSqlHelper;
import com.elnoro.autoanswer.drivemode.PContact;
import com.elnoro.autoanswer.utils.util_sharedprf;
import com.elnoro.autoanswer.utils.util_string;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one stack-widget row per stored contact. The list is rebuilt in onCreate and again on
 * every data-set change.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final int c_NUM_OF_CONTACTS_FREE_ITEMS = 8;
    private Context mContext;
    private List<PContact> mWidgetItems = new ArrayList<PContact>();
    private Boolean m_isPro= false;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    public void onCreate() {
        // In onCreate() you setup any connections / cursors to your data source.
        // Heavy lifting,
        // for example downloading or creating content etc, should be deferred to
        // onDataSetChanged() or getViewAt(). Taking more than 20 seconds in this
        // call will result in an ANR.

        m_isPro = util_sharedprf.GetBooleanSharedPreferences(mContext, mContext.getResources()
                .getString(R.string.PRF_IS_PRO), false);

        // The list is loaded first because the empty-widget toast appears only when no contact
        // survives the filtering.
        SetWidgetData();
        if(mWidgetItems.size() > 0 ){
            return ;
        }
        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.widget_empty),
                Toast.LENGTH_LONG).show();

    }

    public void onDestroy() {
        mWidgetItems.clear();
    }

    public int getCount() {
        return mWidgetItems.size();
    }

    public RemoteViews getViewAt(int position) {
        // position will always range from 0 to getCount() - 1.

        // We construct a remote views item based on our widget item xml file,
        // and set the
        // text based on the position.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item);

        // Names longer than 14 characters become 12 characters plus "..". A 20-character name
        // therefore shows as 14 characters.
        String sName = util_string.SetTextEllipsize(mWidgetItems.get(position).name,14);

        rv.setTextViewText(R.id.txt_name, sName);
        rv.setTextViewText(R.id.txt_number, mWidgetItems.get(position).number);

        // With no image URI, or a bitmap that cannot be read, the row keeps the layout's default
        // picture.
        if (mWidgetItems.get(position).image != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),
                        Uri.parse(mWidgetItems.get(position).image));

                rv.setImageViewBitmap(R.id.id_contact_image, bitmap);

            }catch (IOException e){
            }

        }


        // Next, we set a fill-intent which will be used to fill-in the pending
        // intent template
        // which is set on the collection view.
        Bundle extras = new Bundle();
        // The number rides in the fill-in extras, so the click template set on the collection view
        // receives the tapped contact's number.
        extras.putString(StackWidgetProvider.EXTRA_ITEM, mWidgetItems.get(position).number);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);

        rv.setOnClickFillInIntent(R.id.id_rel_widget, fillInIntent);

        try {
            System.out.println("Loading view " + position);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Return the remote views object.
        return rv;
    }

    public RemoteViews getLoadingView() {
        // Returning null here shows the default loading view.
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged() {
        // This is triggered when you call AppWidgetManager
        // notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory.
        SetWidgetData();



    }

    /**
     * Clears and refills the list from the database. Pro status is read again each time, so a
     * change takes effect on the next refresh.
     */
    private void SetWidgetData() {
        if (mWidgetItems != null) {
            mWidgetItems.clear();
        }
        m_isPro = util_sharedprf.GetBooleanSharedPreferences(mContext, mContext.getResources()
                .getString(R.string.PRF_IS_PRO), false);

        DBSqlHelper m_DBAdapter = new DBSqlHelper(mContext);
        List<PContact> WidgetItems = m_DBAdapter.GetContacts();
        int Size = WidgetItems.size();

        // The free version shows only a limited number of contacts
        if (!m_isPro) {
            // Free users get at most the first 8 stored contacts. Entries named "null" are dropped
            // afterwards, so fewer than 8 rows may show.
            if (Size > c_NUM_OF_CONTACTS_FREE_ITEMS) {
                Size = c_NUM_OF_CONTACTS_FREE_ITEMS;
            }
        }

        for (int i = 0; i < Size; i++) {
            // Entries whose name is the literal text "null" are skipped, but they still count
            // toward the free limit.
            if (WidgetItems.get(i).name.equals("null"))
                continue;
            mWidgetItems.add(WidgetItems.get(i));
        }
    }
}
