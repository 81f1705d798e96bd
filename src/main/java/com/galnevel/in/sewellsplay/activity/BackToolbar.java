/*
 * Installs toolbar_back as the activity's support action bar and hides the built-in title, so only
 * toolbar_text shows the text. It also wires the back button to finish the activity.
 */
package com.galnevel.in.sewellsplay.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.R;

/**
 * The back toolbar: the title in toolbar_text and a back button that closes the screen.
 */
final class BackToolbar {

    private BackToolbar() {
    }

    /**
     * This must run after setContentView, because the toolbar is looked up in the activity's
     * layout.
     */
    static void setUp(final AppCompatActivity activity, CharSequence title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_back);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(title);
        toolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
