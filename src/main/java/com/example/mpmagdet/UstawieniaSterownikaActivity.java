/*
 * Shows the preference screen chosen by the menuID passed in the launching intent; only the
 * action_settings id maps to a screen, and any other id shows nothing.
 */
package com.example.mpmagdet;

import android.app.Activity;
import android.os.Bundle;

public class UstawieniaSterownikaActivity extends Activity 
{
	private SettingsFragment sf;
	private int menuID = 0;
	
	/**
	 * menuID stays 0 when the intent has no extras, and getInt also returns 0 when the key is
	 * absent.
	 */
	public void setMenuID() 
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			menuID = extras.getInt("menuID");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setMenuID();
		sf = new SettingsFragment();
		sf.setContext(getApplicationContext());
		// pick the preference screen for the menu entry that opened this activity
		switch(menuID) 
		{
		case R.id.action_settings : sf.resID = R.xml.settings; break;
		default : sf.resID = 0; break;
		}
		// A resID of 0 attaches no fragment, leaving the activity empty.
		if (sf.resID > 0) getFragmentManager().beginTransaction().replace(android.R.id.content, sf).commit();
	}

}
