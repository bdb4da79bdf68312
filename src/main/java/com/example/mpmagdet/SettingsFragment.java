/*
 * Inflates one preference XML resource into a PreferenceFragment when the fragment is created.
 */
package com.example.mpmagdet;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the preference screen resID; its values go to the default SharedPreferences.
 */
public class SettingsFragment extends PreferenceFragment
{
	public int resID = 0;
	private Context context;

	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// resID is read only here, so it must be assigned before the fragment is created.
		addPreferencesFromResource(resID);
	}
}
