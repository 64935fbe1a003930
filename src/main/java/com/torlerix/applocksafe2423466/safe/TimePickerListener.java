package com.torlerix.applocksafe2423466.safe;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TimePicker;

/**
 * TimePicker OnTimeSetListener for setting the time values in preferences and
 * updating the settings view
 */
final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

  private final String prefKey;

  private final View view;

  private LockTimeClickListener owner;

  TimePickerListener(LockTimeClickListener owner, final String key,
      final View view) {
    this.owner = owner;
    this.prefKey = key;
    this.view = view;
  }

  /**
   * Stores the time as minutes since midnight, so 13:45 becomes 13 * 60 + 45 = 825.
   */
  @Override
      public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // set the lock time preference
    final long time = hourOfDay * 60 + minute;
    final SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(owner.settings);
    // commit() writes synchronously, so the preference is stored before the view text is updated.
    prefs.edit().putLong(this.prefKey, time).commit();
    // update the view accordingly
    owner.settings.setTimeText(this.view, time);
  }
}
