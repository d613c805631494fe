package com.elnoro.autoanswer.drivemode;

/**
 * Call-log entry: a number and a count, starting empty and zero.
 */
public class PLogContact {
    /** Phone number of the contact */
    public String number;
    /** Counter */
   public int count; 

    public PLogContact() {
    	number="";
    	count=0;
    }
}
