/*
 * Handles the recovery menu by index: 0 goes to the home screen, 1 toasts the saved hint, 2 opens
 * dialog 2, and any other index opens a mail chooser.
 */
package com.cc.applock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The lock screen's recovery options: home screen, password hint, recovery question, contact
 * developer.
 */
final class RecoveryOptionListener implements DialogInterface.OnClickListener {
	private final Password owner;
	private final SharedPreferences prefs;

	RecoveryOptionListener(Password owner, SharedPreferences prefs) {
		this.owner = owner;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.startActivity(home);
		} else if (which == 1) {
			// The saved "hint" preference wins, and owner.hintText is shown only when none is
			// saved.
			Toast.makeText(owner, prefs.getString("hint", owner.hintText), Toast.LENGTH_LONG).show();
		} else if (which == 2) {
			owner.showDialog(2);
		} else {
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("plain/text");
			mail.putExtra(Intent.EXTRA_SUBJECT, "AppLock");
			// The chooser lets the user pick any app that handles ACTION_SEND.
			owner.startActivity(Intent.createChooser(mail, "Contact developer"));
		}
	}
}
