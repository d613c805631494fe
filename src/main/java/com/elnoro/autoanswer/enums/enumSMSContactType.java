/*
 * Caller filters for the auto SMS; ServiceSendSMS matches the stored preference number against
 * getValue.
 */
package com.elnoro.autoanswer.enums;

public enum enumSMSContactType {
	
	ALL_INCOMING_CALLS(0),
    ONLY_IDENTIFIED_NUMBERS(1),
    ONLY_NOT_IDENTIFIED_NUMBERS(2),    
    SELECTED_CONTACT(3);    		
		
	final int returnType; 

	enumSMSContactType(int val)
	{
		returnType = val;
	}

	public int getValue()
	{
		return returnType;
	}

}
