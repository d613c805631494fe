/*
 * Edits one stored reply message. The MSG_Idx key comes from the launching intent, and the current
 * text for that key is read from TextMessageDbHelper into the field. Save writes the field back
 * with UpdateItem and closes. Clear empties the field, and Cancel closes without saving.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnoro.autoanswer.db.TextMessageDbHelper;

public class EditSMSActivity extends Activity{
	
	/**
	 * Decimal string key of the message, sent by AutoSMSActivity as the message spinner position.
	 * It is used for both reading and updating.
	 */
	private String msMsgIdx;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
    	
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_edit_msg);

        // get the data passed in extras
         Bundle extras = getIntent().getExtras();
         if (extras != null) {
        	 msMsgIdx = extras.getString("MSG_Idx");
         }
         final EditText mEditSmsText = (EditText) findViewById(R.id.id_edit_txt_msg);
         final Button mEditSmsCancel = (Button) findViewById(R.id.id_edit_msg_cancel);
 		 final Button mEditSmsUpdate = (Button) findViewById(R.id.id_edit_msg_save);
 		 final Button mEditSmsClear = (Button) findViewById(R.id.id_edit_sms_clear);
        
        TextMessageDbHelper db = new TextMessageDbHelper(getApplicationContext());
        // The text is loaded once, when the screen is created. Later changes in the field reach
        // the database only through Save.
        String smsText = db.getLabel(msMsgIdx);
        mEditSmsText.setText(smsText);
        
        mEditSmsClear.setOnClickListener(new View.OnClickListener() {  
  			  @Override
  			  public void onClick(View v) {
  				  mEditSmsText.setText("");
  			  }
  		 });
         
         mEditSmsUpdate.setOnClickListener(new View.OnClickListener() {  
   			  @Override
   			  public void onClick(View v) {
   				  // An empty field is not saved. Save then does nothing and the screen stays open,
   				  // so Clear followed by Save cannot store a blank message.
   				  if(mEditSmsText.length() > 0) {
   					  TextMessageDbHelper db = new TextMessageDbHelper
   							  					(getApplicationContext());
   					  db.UpdateItem(msMsgIdx,
   							  	    mEditSmsText.getText().toString());
   					  finish();
   				  }
   			  }}); 
         
         
         mEditSmsCancel.setOnClickListener(new View.OnClickListener() {  
   			  @Override
   			  public void onClick(View v) {
   				  finish();
   			  }}); 
        
         
    }
}
