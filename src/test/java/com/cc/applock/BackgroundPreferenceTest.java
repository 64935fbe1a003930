/*
 * Robolectric tests of the background picker. One test follows the full pick, crop, show and
 * remove path through BackgroundPreference and CropImage, and the other checks that an unreadable
 * image leaves no output file. Native graphics mode is used so bitmaps are really decoded and
 * drawn, which the size and pixel checks depend on.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cc.applock.cropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPreferenceTest {

	/**
	 * Runs CropImage on the given intent inside setup(), checks that it finished during onCreate,
	 * and returns the same intent for chaining.
	 */
	static Intent crop(Intent cropIntent) {
		ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, cropIntent).setup();
		assertTrue(controller.get().isFinishing());
		return cropIntent;
	}

	@Test
	public void pickedImageIsCroppedAndShownThenRemoved() throws Exception {
		BackgroundPreference screen = Robolectric.buildActivity(BackgroundPreference.class).setup().get();
		File picked = new File(screen.getCacheDir(), "picked.png");
		// A solid red 400x100 PNG: whatever crop aspect is requested, the centre pixel of the
		// output must still be red.
		Bitmap image = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// With no background saved, the click starts an ACTION_PICK; the second click below, made
		// once a background exists, brings up a dialog whose item 0 removes it.
		screen.findViewById(R.id.p).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Handing the picked file back to the screen makes it start CropImage next.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		crop(cropIntent);

		// backgroundFile(screen, 1) is where the cropped image is expected, and its size must
		// equal the requested outputX by outputY.
		File saved = BackgroundPreference.backgroundFile(screen, 1);
		Bitmap result = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(cropIntent.getIntExtra("outputX", 0), result.getWidth());
		assertEquals(cropIntent.getIntExtra("outputY", 0), result.getHeight());
		assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
		// bgPort shows the new image only once CropImage's result has been delivered to the
		// screen.
		shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, null);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.bgPort)).getDrawable();
		assertEquals(result.getWidth(), shown.getBitmap().getWidth());

		// A freshly built Password screen loads the same file as its wallpaper background.
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		assertEquals(result.getWidth(), ((BitmapDrawable) password.findViewById(R.id.wallpaper).getBackground()).getBitmap().getWidth());

		screen.findViewById(R.id.p).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		// Idling the main looper lets the dialog click run before the file and the view are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved.exists());
		assertNotSame(shown, ((ImageView) screen.findViewById(R.id.bgPort)).getDrawable());
	}

	@Test
	public void unreadableImageIsNotCropped() throws Exception {
		BackgroundPreference screen = Robolectric.buildActivity(BackgroundPreference.class).setup().get();
		File junk = new File(screen.getCacheDir(), "junk.png");
		new FileOutputStream(junk).close();
		Intent cropIntent = new Intent(screen, CropImage.class).putExtra("image-path", Uri.fromFile(junk))
				.putExtra("save-path", BackgroundPreference.backgroundFile(screen, 2).getPath())
				.putExtra("outputFormat", "PNG").putExtra("outputX", 10).putExtra("outputY", 10);
		ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, cropIntent).setup();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		// CropImage catches the decode failure, so no file is written and the result is
		// RESULT_CANCELED.
		assertFalse(BackgroundPreference.backgroundFile(screen, 2).exists());
	}
}
