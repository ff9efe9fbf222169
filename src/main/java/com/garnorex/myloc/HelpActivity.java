/*
 * Shows a padded TextView filling the screen, with its text taken from the string resource that
 * texto() returns; subclasses override texto() to reuse this screen.
 */
package com.garnorex.myloc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Help screen opened by Menu_HELP, under HelpActivity2. */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView Help_Text = new TextView(this);
		Help_Text.setPadding(20, 20, 20, 20);
		Help_Text.setText(texto());
		setContentView(Help_Text);
	}

	protected int texto() {
		return R.string.Help1;
	}
}
