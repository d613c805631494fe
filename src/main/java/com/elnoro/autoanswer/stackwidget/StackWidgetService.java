/*
 * Each adapter bind gets a new StackRemoteViewsFactory built from the application context and the
 * binding intent, which carries the widget id.
 */
package com.elnoro.autoanswer.stackwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the stack widget its StackRemoteViewsFactory.
 */
public class StackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
