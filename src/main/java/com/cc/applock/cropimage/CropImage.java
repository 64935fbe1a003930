package com.cc.applock.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image at extra "image-path" (a Uri) around its centre to the aspect aspectX:aspectY,
 * scales it to outputX by outputY and writes it to "save-path" in "outputFormat". RESULT_OK when
 * written, RESULT_CANCELED otherwise.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream((Uri) extras.getParcelable("image-path"));
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			int width = extras.getInt("outputX");
			int height = extras.getInt("outputY");
			int aspectX = extras.getInt("aspectX", width);
			int aspectY = extras.getInt("aspectY", height);
			// the largest area of the wanted aspect, in the middle of the image
			int cropWidth = source.getWidth();
			int cropHeight = cropWidth * aspectY / aspectX;
			if (cropHeight > source.getHeight()) {
				cropHeight = source.getHeight();
				cropWidth = cropHeight * aspectX / aspectY;
			}
			int left = (source.getWidth() - cropWidth) / 2;
			int top = (source.getHeight() - cropHeight) / 2;
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(result).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
					new Rect(0, 0, width, height), null);
			File file = new File(extras.getString("save-path"));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				result.compress(Bitmap.CompressFormat.valueOf(extras.getString("outputFormat")), 100, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			Log.w("CropImage", "Unable to crop image", e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
