package com.garnorex.myloc;

/** Opened when tracking starts: tells the user that a long press on the map refreshes it. */
public class LongPress extends HelpActivity {

	@Override
	protected int texto() {
		return R.string.LongPress;
	}
}
