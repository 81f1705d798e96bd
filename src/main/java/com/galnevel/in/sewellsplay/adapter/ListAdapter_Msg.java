/*
 * ListView adapter that builds a fresh chat row for each position without using convertView. It
 * inflates chat_item_self when the message's RegisteredUserID matches the one saved in the
 * "SewellsPlay" preferences, and chat_item_other otherwise. It fills the message text and time,
 * shows the image bitmap when there is one, and opens ActivityZoomImageView with the FanWallID
 * when the image is tapped. Both layouts must contain the ids image, message and timestamp.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.activity.ActivityZoomImageView;

import java.util.ArrayList;

/**
 * ListView adapter that inflates a new self or other chat layout on every call.
 */
public class ListAdapter_Msg extends BaseAdapter {
    MainClass objDB;
    SharedPreferences preferences;
    boolean isImageFitToScreen;
    private Context context;
    private ArrayList<SearchResults> messagesItems;
    private PopupWindow popupWindow;

    public ListAdapter_Msg(Context context, ArrayList<SearchResults> Messages) {
        this.context = context;
        this.messagesItems = Messages;
        preferences = context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
        objDB = new MainClass(context);
    }

    @Override
    public int getCount() {
        return messagesItems.size();
    }

    @Override
    public Object getItem(int position) {

        return messagesItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated with a null parent, which this lint suppression allows.
     */
    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResults m = messagesItems.get(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // The side is chosen per message by inflating a different layout, not by toggling panels.
        if (m.getRegisteredUserID().equals(preferences.getString("RegisteredUserID", ""))) {
            v = mInflater.inflate(R.layout.chat_item_self, null);
        } else {
            v = mInflater.inflate(R.layout.chat_item_other, null);
        }
        ImageView imgImageView = (ImageView) v.findViewById(R.id.image);
        // The FanWallID stored here is what the click handler forwards as the "image" extra.
        imgImageView.setTag(m.getFanWallID());
        imgImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no try/catch here, so a failure to start the activity propagates from
                // the click.
                String imagid = v.getTag().toString();
                Intent i = new Intent(context, ActivityZoomImageView.class);
                i.putExtra("image", imagid);
                context.startActivity(i);
            }
        });
        TextView txtMsg = (TextView) v.findViewById(R.id.message);
        TextView txttime = (TextView) v.findViewById(R.id.timestamp);

        // getComment must be non-null. An empty comment hides the text view.
        if (m.getComment().length() > 0) {
            txtMsg.setText(m.getComment());
        } else {
            // Each row is freshly inflated, so only the hidden case needs setting; a new view
            // starts visible.
            txtMsg.setVisibility(View.GONE);
        }

        if (m.getImg() != null) {
            imgImageView.setImageBitmap(m.getImg());
        } else {
            // With no bitmap the image view is GONE and therefore cannot be tapped.
            imgImageView.setVisibility(View.GONE);
        }
        // getName must be non-null, because toString() is called on it.
        Log.i("Swells", "get First Name " + m.getName().toString());
        txttime.setText(m.getCreatedOn());
        return v;
    }

}
