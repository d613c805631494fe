/*
 * Three end types, MANUAL, TIME and SCREEN_ALERT, each mapped to a fixed integer by getValue.
 */
package com.elnoro.autoanswer.enums;

public enum enumSMSEndType {
	
	MANUAL(0),
    TIME(1),
    SCREEN_ALERT(2);
		
		
	final int returnType; 

	enumSMSEndType(int val)
	{
		returnType = val;
	}

	public int getValue()
	{
		return returnType;
	}

}
