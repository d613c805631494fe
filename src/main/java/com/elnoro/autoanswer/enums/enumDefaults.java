package com.elnoro.autoanswer.enums;

public class enumDefaults {
	
	
	/**
	 * Stored ring-time choice; RingCallService maps choice 3 to 8 seconds.
	 */
	final static public String c_WHISTLE_TIME = "3";// ID 3
	final static public int c_WHISTLE_START_TIME = 2; //2 Sec Delay fo Start Hissle Detection
	final static public String c_WHISTLE_DETECTOR = "1";
	
	
	final static public String c_CONTACT_TYPE = "0"; // All Incoming calles
	
	final static public String c_LANGUAGE = "0";
}
