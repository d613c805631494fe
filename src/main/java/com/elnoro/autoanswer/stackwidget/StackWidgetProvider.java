/*
 * Sets up each stack widget with a remote adapter served by StackWidgetService and one broadcast
 * template for taps. A tapped row's fill-in supplies EXTRA_ITEM. The broadcast comes back as
 * CALL_ACTION, and onReceive places the call before the normal widget dispatch.
 */
package com.elnoro.autoanswer.stackwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.elnoro.autoanswer.R;

/**
 * Binds the stack widget to StackWidgetService's contacts. A tap comes back here as CALL_ACTION
 * with the number in EXTRA_ITEM, and calls it.
 */
public class StackWidgetProvider extends AppWidgetProvider {
    public static final String CALL_ACTION = "com.elnoro.autoanswer.stackwidget.CALL_ACTION";
    public static final String EXTRA_ITEM = "com.elnoro.autoanswer.stackwidget.EXTRA_ITEM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, including CALL_ACTION, still goes to super, which dispatches the widget
        // update actions to onUpdate.
        if (CALL_ACTION.equals(intent.getAction())) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + intent.getStringExtra(EXTRA_ITEM)));
            // Needed because the call screen is started from a receiver's context, which has no
            // task of its own.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, StackWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The data makes each widget's intent distinct, so each gets its own factory
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            rv.setRemoteAdapter(R.id.stack_view, intent);
            // empty_view shows whenever the adapter has no rows.
            rv.setEmptyView(R.id.stack_view, R.id.empty_view);

            // Each row's fill-in intent adds the number to this template
            Intent callIntent = new Intent(context, StackWidgetProvider.class);
            callIntent.setAction(CALL_ACTION);
            // Request code 0 and FLAG_UPDATE_CURRENT give every widget the same PendingIntent;
            // that holds because the template carries no per-widget data.
            PendingIntent callPendingIntent = PendingIntent.getBroadcast(context, 0, callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.stack_view, callPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        // Existing widgets keep their factory, so it is told to reload the contacts
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
