package com.elnoro.autoanswer.stackwidget;

import android.appwidget.AppWidgetProvider;

public class StackWidgetProvider extends AppWidgetProvider {
}
