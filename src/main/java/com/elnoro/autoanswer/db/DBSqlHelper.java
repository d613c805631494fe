/*
 * Stores the drive mode slots in SQLite, with every slot row created up front and later
 * overwritten by slot index. Readers return lists ordered by idx, so a list position is the slot
 * number. Writers replace whole rows, and the text c_NO_ITEM marks a slot not yet filled.
 */
package com.elnoro.autoanswer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoro.autoanswer.drivemode.PContact;

import java.util.ArrayList;

/**
 * Drive mode's 9 app slots and 18 contact slots, one row per slot index. An empty slot holds
 * c_NO_ITEM; a contact without a photo has a null image.
 */
public class DBSqlHelper extends SQLiteOpenHelper {

	private static final String c_DB_NAME = "drivemode.db";
	private static final int c_DB_VERSION = 1;
	private static final int c_NUM_OF_APPS = 9;
	private static final int c_NUM_OF_CONTACTS = 18;
	/**
	 * The literal text "null", stored as text in empty slots, not a SQL NULL.
	 */
	private static final String c_NO_ITEM = "null";

	private static final String c_TBL_APPS = "apps";
	private static final String c_TBL_CONTACTS = "contacts";

	public DBSqlHelper(Context context) {
		super(context, c_DB_NAME, null, c_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// idx is the primary key, so each slot has at most one row; FillEmptySlots and the Connect
		// methods rely on that.
		db.execSQL("CREATE TABLE " + c_TBL_APPS + " (idx INTEGER PRIMARY KEY, app_id TEXT, app_name TEXT)");
		db.execSQL("CREATE TABLE " + c_TBL_CONTACTS + " (idx INTEGER PRIMARY KEY, number TEXT, name TEXT, image TEXT)");
		// Every slot exists from the start, so readers that never call initTables see them all
		FillEmptySlots(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds an empty row for any slot that has none; stored slots are kept.
	 */
	public void initTables() {
		FillEmptySlots(getWritableDatabase());
	}

	private void FillEmptySlots(SQLiteDatabase db) {
		for (int i = 0; i < c_NUM_OF_APPS; i++) {
			// CONFLICT_IGNORE keeps an existing row with this idx, so repeated calls add only the
			// missing slots.
			db.insertWithOnConflict(c_TBL_APPS, null, AppValues(i, c_NO_ITEM, c_NO_ITEM), SQLiteDatabase.CONFLICT_IGNORE);
		}
		for (int i = 0; i < c_NUM_OF_CONTACTS; i++) {
			db.insertWithOnConflict(c_TBL_CONTACTS, null, ContactValues(i, c_NO_ITEM, c_NO_ITEM, c_NO_ITEM),
					SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * App id of every slot, in slot order.
	 */
	public ArrayList<String> GetApps() {
		ArrayList<String> apps = new ArrayList<String>();
		// Ordered by idx: with the nine default rows, apps.get(3) is slot 3.
		Cursor c = getReadableDatabase().query(c_TBL_APPS, new String[] { "app_id" }, null, null, null, null, "idx");
		while (c.moveToNext()) {
			apps.add(c.getString(0));
		}
		c.close();
		return apps;
	}

	/**
	 * App id of one slot, or c_NO_ITEM when the slot has no row.
	 */
	public String GetAppItem(String idx) {
		String sResult = c_NO_ITEM;
		// idx is bound as a selection argument, so "3" matches slot 3.
		Cursor c = getReadableDatabase().query(c_TBL_APPS, new String[] { "app_id" }, "idx=?", new String[] { idx },
				null, null, null);
		if (c.moveToFirst()) {
			sResult = c.getString(0);
		}
		c.close();
		return sResult;
	}

	public void ConnectAppToItem(int idx, String appId, String appName) {
		// replace deletes any row with this idx and inserts the new one; an idx outside 0 to 8
		// adds a new row, which GetApps then also returns.
		getWritableDatabase().replace(c_TBL_APPS, null, AppValues(idx, appId, appName));
	}

	/**
	 * Contact of every slot, in slot order.
	 */
	public ArrayList<PContact> GetContacts() {
		ArrayList<PContact> contacts = new ArrayList<PContact>();
		Cursor c = getReadableDatabase().query(c_TBL_CONTACTS, new String[] { "number", "name", "image" }, null,
				null, null, null, "idx");
		while (c.moveToNext()) {
			PContact contact = new PContact();
			contact.number = c.getString(0);
			contact.name = c.getString(1);
			// A NULL image column gives null here, while an empty slot gives c_NO_ITEM in all
			// three fields.
			contact.image = c.getString(2);
			contacts.add(contact);
		}
		c.close();
		return contacts;
	}

	public void ConnectContactToItem(int idx, String number, String name, String image) {
		getWritableDatabase().replace(c_TBL_CONTACTS, null, ContactValues(idx, number, name, image));
	}

	private ContentValues AppValues(int idx, String appId, String appName) {
		ContentValues values = new ContentValues();
		values.put("idx", idx);
		values.put("app_id", appId);
		values.put("app_name", appName);
		return values;
	}

	private ContentValues ContactValues(int idx, String number, String name, String image) {
		ContentValues values = new ContentValues();
		values.put("idx", idx);
		values.put("number", number);
		values.put("name", name);
		values.put("image", image);
		return values;
	}
}
