/*
 * Splash screen that shows its layout for two seconds, then opens WelcomeActivity with
 * isHelpRequest set to false and finishes itself.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class FirstActivity extends Activity {

	private Timer m_Timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
		m_Timer = new Timer();
		// The task runs once on the Timer's own background thread after 2000 ms, and it calls
		// startActivity and finish from that thread.
		m_Timer.schedule(new mainTask(), 2000L);
	}
	
	private class mainTask extends TimerTask 
	{
	      @Override
	      public void run() 
	      {
	      	Intent i_w = new Intent(FirstActivity.this, WelcomeActivity.class);
    		i_w.putExtra("isHelpRequest", false);
    		startActivity(i_w);
	        FirstActivity.this.finish();
	        // Cancels both the task and the timer, so the timer thread ends once the welcome
	        // screen has been started.
	        this.cancel();
	        m_Timer.cancel();
	      }
	   }
}
