/*
 * Keeps the auto SMS texts in SQLite, seeded once from string resources and edited by id.
 * insertDefaultValues must run before UpdateDefaultItems or UpdateItem, because those only change
 * rows that already exist. Lists come back in id order, so a spinner position matches the id.
 */
package com.elnoro.autoanswer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoro.autoanswer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS texts that the auto SMS spinner offers. A row's id is its spinner position, and idx
 * is that position as a string.
 */
public class TextMessageDbHelper extends SQLiteOpenHelper {

	private static final int c_DB_VERSION = 1;
	private static final String c_DB_NAME = "sms_texts.db";
	private static final String c_TABLE = "messages";
	private static final String c_ID = "id";
	private static final String c_TEXT = "text";

	/**
	 * The default texts, in spinner order.
	 */
	private static final int[] c_DEFAULT_SMS = { R.string.DEFAULT_SMS_1, R.string.DEFAULT_SMS_2,
			R.string.DEFAULT_SMS_3, R.string.DEFAULT_SMS_4, R.string.DEFAULT_SMS_5 };

	/**
	 * Needed for the resource strings of the default texts.
	 */
	private Context m_Context;

	public TextMessageDbHelper(Context context) {
		super(context, c_DB_NAME, null, c_DB_VERSION);
		m_Context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + c_TABLE + " (" + c_ID + " INTEGER PRIMARY KEY, "
				+ c_TEXT + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts the default texts, only while the table is empty.
	 */
	public void insertDefaultValues() {
		SQLiteDatabase db = getWritableDatabase();
		// Once any row exists nothing is inserted, so edited texts survive; the defaults get ids 0
		// to 4.
		if (DatabaseUtils.queryNumEntries(db, c_TABLE) == 0) {
			for (int i = 0; i < c_DEFAULT_SMS.length; i++) {
				ContentValues values = new ContentValues();
				values.put(c_ID, i);
				values.put(c_TEXT, m_Context.getString(c_DEFAULT_SMS[i]));
				db.insert(c_TABLE, null, values);
			}
		}
	}

	/**
	 * Rewrites the default rows from the string resources, in the current language.
	 */
	public void UpdateDefaultItems() {
		for (int i = 0; i < c_DEFAULT_SMS.length; i++) {
			// Overwrites ids 0 to 4 with the resource texts, including rows the user edited.
			UpdateItem(Integer.toString(i), m_Context.getString(c_DEFAULT_SMS[i]));
		}
	}

	public List<String> getAllLabels() {
		List<String> labels = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(c_TABLE, new String[] { c_TEXT }, null,
				null, null, null, c_ID + " ASC");
		while (cursor.moveToNext()) {
			labels.add(cursor.getString(0));
		}
		cursor.close();
		return labels;
	}

	/**
	 * Returns the text at spinner position idx, or "" when there is none.
	 */
	public String getLabel(String idx) {
		String sResult = "";
		Cursor cursor = getReadableDatabase().query(c_TABLE, new String[] { c_TEXT },
				c_ID + " = ?", new String[] { idx }, null, null, null);
		if (cursor.moveToFirst()) {
			sResult = cursor.getString(0);
		}
		cursor.close();
		return sResult;
	}

	public void UpdateItem(String idx, String text) {
		ContentValues values = new ContentValues();
		values.put(c_TEXT, text);
		// update touches only a row with this id; an unknown id changes nothing and adds no row.
		getWritableDatabase().update(c_TABLE, values, c_ID + " = ?", new String[] { idx });
	}
}
