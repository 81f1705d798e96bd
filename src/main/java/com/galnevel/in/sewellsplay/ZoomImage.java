/*
 * Shows an image full screen without a title bar, decoding it from bytes in the launching intent's
 * "byteArray" extra. Any exception during setup is printed and swallowed, leaving the activity
 * open.
 */
package com.galnevel.in.sewellsplay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ZoomImage extends Activity {

    SearchResults sr = new SearchResults();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must run before setContentView, because window features cannot be requested once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);  //will hide the title

            setContentView(R.layout.zoomed_image);
            ImageView zoomimage = (ImageView)findViewById(R.id.image);

            // Without this extra the ImageView keeps its layout default. Bytes that are not a
            // readable image decode to null, which leaves the view empty.
            if(getIntent().hasExtra("byteArray")) {
                Bitmap b = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"),0,getIntent().getByteArrayExtra("byteArray").length);
                zoomimage.setImageBitmap(b);
            }

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
