package com.elnoro.autoanswer.db;

import android.content.Context;

import com.elnoro.autoanswer.drivemode.PContact;

import java.util.ArrayList;

public class DBSqlHelper {
	public DBSqlHelper(Context context) {}
	public void initTables() {}
	public ArrayList<String> GetApps() { return new ArrayList<String>(); }
	public String GetAppItem(String idx) { return "null"; }
	public void ConnectAppToItem(int idx, String appId, String appName) {}
	public ArrayList<PContact> GetContacts() { return new ArrayList<PContact>(); }
	public void ConnectContactToItem(int idx, String number, String name, String image) {}
}
