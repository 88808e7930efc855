/*
 * Inflates the preference hierarchy from the preferences XML resource. Each preference saves its
 * own key, and the list screens read those keys again the next time they open.
 */
package com.RenroVo.Helios;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.RenroVo.BlueDolphinrGV56O.R;

/**
 * The settings screen; the values land in the default shared preferences the screens read.
 */
public class PreferencesUnlockScreen extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
