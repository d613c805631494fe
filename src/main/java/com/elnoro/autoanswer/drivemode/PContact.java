package com.elnoro.autoanswer.drivemode;

/**
 * The constructor starts every field as an empty string, not null.
 */
public class PContact {
   /** Name of the contact */
   public String name;            
   /** Phone number of the contact */
   public String number ;            
   /** Internal ID of the contact */
   public String id ;  		  
   /** Last time of the contact */
   public String last_time;
   /** Contact Image */
   public String image;
   
   /* ctor */
   public PContact() {
	        name = "";
	        number = "";
	        id = "";
	        last_time="";
	        image = "";
   }
}
