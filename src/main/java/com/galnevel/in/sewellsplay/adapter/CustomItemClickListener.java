/*
 * Callback for a tap on an adapter row, given the tapped view and its position.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
