package com.garnorex.myloc;

/** Second help screen, opened by Menu_HELP over HelpActivity. */
public class HelpActivity2 extends HelpActivity {

	@Override
	protected int texto() {
		return R.string.Help2;
	}
}
