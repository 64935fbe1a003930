/*
 * An activity that finishes as soon as it is created, so starting it shows no screen of its own.
 */
package com.torlerix.applocksafe2423466.safe;

import android.app.Activity;
import android.os.Bundle;

public class DisableLockForward extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
