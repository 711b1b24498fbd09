/*
 * Makes the loading screen the activity's whole content when it is created.
 */
package org.velritor.nme;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the loading screen as the activity's content.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new SplashView(this));
	}
}
