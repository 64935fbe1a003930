package com.torlerix.applocksafe2423466.safe;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the views of an application list row.
 */
final class AppViewHolder {

    /**
     * All fields start null; this class assigns none of them.
     */
    TextView labelView;

    ImageView iconView;

    TextView rotationTextView;

    TextView brightnessTextView;

    TextView lockTextView;

    ImageView brightnessIconView;

    ImageView rotationIconView;

    ImageView lockIconView;
}
