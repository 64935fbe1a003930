/*
 * Checks the typed recovery answer against the stored one and shows the passcode in a toast when
 * they match.
 */
package com.cc.applock;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the passcode when the answer matches the stored recovery answer ("challenge").
 */
final class ChallengeSubmitListener implements DialogInterface.OnClickListener {
	private final Password owner;
	private final TextView answerView;
	private final String answer;

	ChallengeSubmitListener(Password owner, TextView answerView, String answer) {
		this.owner = owner;
		this.answerView = answerView;
		this.answer = answer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String given = answerView.getText().toString().trim();
		// The stored answer must be non-null and non-blank, and both sides are trimmed and
		// compared without case, so " Paris " matches "paris".
		if (answer != null && answer.trim().length() > 0 && answer.trim().equalsIgnoreCase(given)) {
			Toast.makeText(owner, "Your passcode is " + owner.passcode, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(owner, "Wrong answer", Toast.LENGTH_SHORT).show();
		}
		// The field is cleared after either outcome, so a retry starts empty.
		answerView.setText("");
	}
}
