package com.elnoro.autoanswer.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TextMessageDbHelper {
	public TextMessageDbHelper(Context context) {}
	public void insertDefaultValues() {}
	public void UpdateDefaultItems() {}
	public List<String> getAllLabels() { return new ArrayList<String>(); }
	public String getLabel(String idx) { return ""; }
	public void UpdateItem(String idx, String text) {}
	public void close() {}
}
