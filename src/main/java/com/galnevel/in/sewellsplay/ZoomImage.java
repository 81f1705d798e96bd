package com.galnevel.in.sewellsplay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ZoomImage extends Activity {

    /**
     * Built with new, so this is a separate object from the running Application and only its
     * static fields are shared.
     */
    SearchResults sr = new SearchResults();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must run before setContentView, or the platform throws and the catch below swallows
            // it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);  //will hide the title

            setContentView(R.layout.zoomed_image);
            ImageView zoomimage = (ImageView)findViewById(R.id.image);

            // Without the extra the view stays empty; bytes that do not decode give a null bitmap,
            // which clears the view.
            if(getIntent().hasExtra("byteArray")) {
                Bitmap b = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"),0,getIntent().getByteArrayExtra("byteArray").length);
                zoomimage.setImageBitmap(b);
            }

            // Going fullscreen is skipped if anything above throws, since it sits inside the same
            // try.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
