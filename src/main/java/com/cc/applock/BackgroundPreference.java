/*
 * Lets the user pick and crop a background image for each orientation, stored as bg/port or
 * bg/land under the app's files directory. A click chooses the orientation and target size. If a
 * file already exists, a Remove/Change dialog appears; otherwise the gallery picker opens (request
 * 1234). The picked image is forwarded to CropImage with a save path and size (request 3021). When
 * cropping finishes, the previews are reloaded. orientation, width and height carry the choice
 * across both activity round trips and survive recreation through the instance state.
 */
package com.cc.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cc.applock.cropimage.CropImage;
import com.cc.applock.cropimage.OrientationUtils;

import java.io.File;
import java.util.UUID;

public class BackgroundPreference extends Activity
  implements DialogInterface.OnClickListener, View.OnClickListener
{
  private ImageView portraitView;
  private ImageView landscapeView;
  /**
   * These defaults are used until onClick or onRestoreInstanceState sets the values. They become
   * the crop aspect ratio and the output size.
   */
  private int orientation = Configuration.ORIENTATION_PORTRAIT;
  private int width = 480;
  private int height = 394;
  
  /**
   * Landscape maps to <filesDir>/bg/land. Every other int, portrait included, maps to bg/port.
   */
  public static final File backgroundFile(Context context, int type)
  {
    return new File(context.getFilesDir().getAbsolutePath() + (type == Configuration.ORIENTATION_LANDSCAPE ? "/bg/land" : "/bg/port"));
  }
  
  /**
   * Each existing, readable file is decoded into its preview; otherwise the stock crop icon is
   * shown. This is called from onCreate and after a successful crop.
   */
  final void refreshBackgrounds()
  {
    File portraitFile = backgroundFile(this, Configuration.ORIENTATION_PORTRAIT);
    File landscapeFile = backgroundFile(this, Configuration.ORIENTATION_LANDSCAPE);
    if ((portraitFile.exists()) && (portraitFile.canRead())) {
      this.portraitView.setImageBitmap(BitmapFactory.decodeFile(portraitFile.getAbsolutePath()));
    } else {
      this.portraitView.setImageResource(android.R.drawable.ic_menu_crop);
    }
    if ((landscapeFile.exists()) && (landscapeFile.canRead())) {
      this.landscapeView.setImageBitmap(BitmapFactory.decodeFile(landscapeFile.getAbsolutePath()));
    } else {
      this.landscapeView.setImageResource(android.R.drawable.ic_menu_crop);
    }
  }
  
  final void pickImage()
  {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Request code 1234 sends the picked image to the crop branch of onActivityResult.
    startActivityForResult(intent, 1234);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results that are not OK, such as a cancelled picker, do nothing here.
    if (resultCode == RESULT_OK) {
      switch (requestCode)
      {
      default: 
        break;
      // The crop activity has written the file to save-path, so the previews are decoded again.
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
      case 3021:
        try
        {
          refreshBackgrounds();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Toast.makeText(this, "Unable to create image: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        catch (OutOfMemoryError e)
        {
          Toast.makeText(this, "out of memory", Toast.LENGTH_LONG).show();
        }
        break;
      case 1234: 
        Uri imageUri = data.getData();
        Intent cropIntent = new Intent(this, CropImage.class);
        cropIntent.setType("image/*");
        cropIntent.putExtra("image-path", imageUri);
        
        cropIntent.putExtra("save-path", 
            backgroundFile(this, this.orientation).getAbsolutePath());
        
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG
            .name());
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("noFaceDetection", true);
        // Aspect and output both use width and height, so the default crop is exactly 480x394.
        cropIntent.putExtra("aspectX", this.width);
        cropIntent.putExtra("aspectY", this.height);
        cropIntent.putExtra("outputX", this.width);
        cropIntent.putExtra("outputY", this.height);
        try
        {
          // With return-data false, no bitmap is carried back in the result intent. The previews
          // are read from save-path instead.
          cropIntent.putExtra("return-data", false);
          startActivityForResult(cropIntent, 3021);
        }
        catch (ActivityNotFoundException e)
        {
          Toast.makeText(this, "Unable to find an activity to crop image", Toast.LENGTH_SHORT).show();
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  public void onClick(DialogInterface dialog, int which) {}
  
  public void onClick(View view)
  {
    Resources r = getResources();
    Configuration c = r.getConfiguration();
    // Puts the chosen orientation into the configuration that is passed to
    // OrientationUtils.isLargeScreen below.
    c.orientation = view.getId() == R.id.p ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    r.updateConfiguration(c, r
        .getDisplayMetrics());
    this.orientation = (view.getId() == R.id.p ? 
        Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
    
    // The view with id p takes the display width and height as they are; any other view swaps
    // them. For example, 480x800 metrics give 480x800 or 800x480.
    this.width = (view.getId() == R.id.p ? r.getDisplayMetrics().widthPixels : r.getDisplayMetrics().heightPixels);
    
    this.height = (view.getId() == R.id.p ? r.getDisplayMetrics().heightPixels : r.getDisplayMetrics().widthPixels);
    // Large screens use fixed dimension resources instead of the display size.
    if (OrientationUtils.isLargeScreen(c))
    {
      this.width = r.getDimensionPixelSize(R.dimen.main_width);
      this.height = r.getDimensionPixelSize(R.dimen.main_height);
    }
    File file = backgroundFile(this, this.orientation);
    // An existing file opens a dialog whose items go to BackgroundDialogListener along with the
    // file. Cancel just dismisses the dialog.
    if (file.exists()) {
      new AlertDialog.Builder(this).setItems(new String[] { "Remove", "Change" }, new BackgroundDialogListener(this, file)).setNegativeButton("Cancel", null).create().show();
    } else {
      pickImage();
    }
  }
  
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.setbackground);
    findViewById(R.id.p).setOnClickListener(this);
    findViewById(R.id.l).setOnClickListener(this);
    this.portraitView = ((ImageView)findViewById(R.id.bgPort));
    this.landscapeView = ((ImageView)findViewById(R.id.bgLand));
    refreshBackgrounds();
  }
  
  public void onLowMemory()
  {
    super.onLowMemory();
    Toast.makeText(this, "Low memory warning", Toast.LENGTH_LONG).show();
    System.gc();
  }
  
  /**
   * Restores the choice after the activity is recreated, for example while the picker is open.
   * This keeps the 1234 result cropping to the chosen orientation and size. The keys match
   * onSaveInstanceState.
   */
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
    this.width = bundle.getInt("width");
    this.height = bundle.getInt("height");
    this.orientation = bundle.getInt("type");
  }
  
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    bundle.putInt("width", this.width);
    bundle.putInt("height", this.height);
    bundle.putInt("type", this.orientation);
  }
  
  protected void onStop()
  {
    super.onStop();
    // Stores a new random UUID under keybg every time this screen stops. commit writes it
    // synchronously.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keybg", 
    
      UUID.randomUUID().toString()).commit();
   
  }
}
