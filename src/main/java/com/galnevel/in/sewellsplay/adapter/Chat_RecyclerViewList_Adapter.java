/*
 * Binds a list of SearchResults chat messages to RecyclerView rows. Every row inflates
 * chat_item_self, which holds both a left panel and a right panel. onBindViewHolder shows one
 * panel and hides the other by comparing the message's RegisteredUserID with the one saved in the
 * "SewellsPlay" preferences. It then fills the text, image, time and first name, and hides
 * whichever text or image is missing. Tapping an image opens ActivityZoomImageView, passing the
 * message's FanWallID from the image view's tag. Because getItemViewType returns the position, a
 * holder is only reused for the same position index.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.activity.ActivityZoomImageView;

import java.util.ArrayList;

public class Chat_RecyclerViewList_Adapter extends RecyclerView.Adapter<Chat_RecyclerViewList_Adapter.ViewHolder> {
    /**
     * The position parameter of onBindViewHolder shadows this field, so binding never changes it;
     * only getPosition and setPosition touch it.
     */
    public int position;
    CustomItemClickListener listener;
    SharedPreferences preferences;
    SearchResults currentMessage;
    ArrayList<SearchResults> messagesItems;
    boolean isImageFitToScreen;
    MainClass objDB;
    /**
     * holder and itemView keep only the most recently created row, because each onCreateViewHolder
     * call overwrites them.
     */
    ViewHolder holder;
    View itemView;
    private final Context context;
    private PopupWindow popupWindow;


    /**
     * The list is held by reference, not copied, so callers must call a notify method after
     * changing it.
     */
    public Chat_RecyclerViewList_Adapter(Context context, ArrayList<SearchResults> Messages, CustomItemClickListener listener) {
        this.context = context;
        this.messagesItems = Messages;
        this.listener = listener;
        // Read on every bind to decide which side a message belongs to.
        preferences = context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
        objDB = new MainClass(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both chat sides live in this one layout, so a single layout serves every message.
        itemView = mInflater.inflate(R.layout.chat_item_self, viewGroup, false);
        holder = new ViewHolder(itemView);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // The shared currentMessage field is overwritten on each bind, so it always holds the last
        // message bound, not the one a given row shows.
        currentMessage = messagesItems.get(position);

        // A message counts as the user's own when its RegisteredUserID equals the one saved in
        // preferences.
        if (currentMessage.getRegisteredUserID().equals(preferences.getString("RegisteredUserID", ""))) {

            // right Layout
            viewHolder.leftLayout.setVisibility(View.GONE);
            // Both panels are set on every bind so that visibility left over from an earlier bind
            // never carries into this one.
            viewHolder.rightLayout.setVisibility(View.VISIBLE);

            // right Message
            if (currentMessage.getComment().length() > 0) {
                // getComment must be non-null, since length() is called on it. An empty comment
                // hides the text view instead of showing a blank bubble.
                viewHolder.txtMsgRight.setText(currentMessage.getComment());
                viewHolder.txtMsgRight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtMsgRight.setVisibility(View.GONE);
            }


            // right image
            if (currentMessage.getImg() != null) {
                viewHolder.imgImageViewRight.setImageBitmap(currentMessage.getImg());
                // The tag carries the FanWallID that the click listener below sends as the "image"
                // extra.
                viewHolder.imgImageViewRight.setTag(currentMessage.getFanWallID());
                viewHolder.imgImageViewRight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgImageViewRight.setVisibility(View.GONE);
            }
            // getName must be non-null, because toString() is called on it here.
            Log.i("Swells", "get First Name " + currentMessage.getName().toString());


            // right Time
            viewHolder.txttimeRight.setText(currentMessage.getCreatedOn());
            // The right panel shows getFirstName, while the log line above prints getName.
            viewHolder.txtUserRight.setText(currentMessage.getFirstName());

        } else {

            // Left layout
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.leftLayout.setVisibility(View.VISIBLE);

            // left Message
            if (currentMessage.getComment().length() > 0) {
                viewHolder.txtMsgLeft.setText(currentMessage.getComment());
                viewHolder.txtMsgLeft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtMsgLeft.setVisibility(View.GONE);
            }

            // left image
            if (currentMessage.getImg() != null) {
                viewHolder.imgImageViewLeft.setImageBitmap(currentMessage.getImg());
                viewHolder.imgImageViewLeft.setTag(currentMessage.getFanWallID());
                viewHolder.imgImageViewLeft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgImageViewLeft.setVisibility(View.GONE);
            }
            Log.i("Swells", "get First Name " + currentMessage.getName().toString());

            // left Time
            viewHolder.txttimeLeft.setText(currentMessage.getCreatedOn());

            // The left panel also shows getFirstName, so each side displays a name.
            viewHolder.txtUserLeft.setText(currentMessage.getFirstName());

        }

        // Listeners are attached to both image views on every bind and replace any earlier ones.
        // Only the visible panel's image can actually be tapped.
        viewHolder.imgImageViewLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(context, ActivityZoomImageView.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the adapter start the activity from a context
                    // that need not be an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The tag is the FanWallID set during bind. Any exception raised while
                    // building or starting the intent is caught, and the tap then does nothing.
                    i.putExtra("image", v.getTag().toString());
                    context.startActivity(i);
                } catch (Exception exp) {

                }


            }
        });
        viewHolder.imgImageViewRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(context, ActivityZoomImageView.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("image", v.getTag().toString());
                    context.startActivity(i);
                } catch (Exception exp) {

                }


            }
        });


    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so it follows any
        // change made to that list.
        return messagesItems.size();
    }


    /**
     * Looks up the views of both panels once per inflated row, so binding never calls
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtMsgRight, txttimeRight;
        ImageView imgImageViewRight;
        TextView txtMsgLeft, txttimeLeft, txtUserRight, txtUserLeft;
        ImageView imgImageViewLeft;
        LinearLayout leftLayout, rightLayout;


        ViewHolder(View itemView) {
            super(itemView);
            this.leftLayout = (LinearLayout) itemView.findViewById(R.id.LeftView);
            this.rightLayout = (LinearLayout) itemView.findViewById(R.id.RightView);


            // right view
            this.txtMsgRight = (TextView) itemView.findViewById(R.id.message);
            this.txttimeRight = (TextView) itemView.findViewById(R.id.timestamp);
            this.txtMsgRight = (TextView) itemView.findViewById(R.id.message);
            this.txttimeRight = (TextView) itemView.findViewById(R.id.timestamp);
            this.imgImageViewRight = (ImageView) itemView.findViewById(R.id.image);


            // left view
            this.txtMsgLeft = (TextView) itemView.findViewById(R.id.messagel);
            this.txttimeLeft = (TextView) itemView.findViewById(R.id.timestampl);
            this.txtUserLeft = (TextView) itemView.findViewById(R.id.txtuserleft);
            // Although it sits with the left-view lookups, txtUserRight is the name field of the
            // right panel.
            this.txtUserRight = (TextView) itemView.findViewById(R.id.txtuserright);
            this.imgImageViewLeft = (ImageView) itemView.findViewById(R.id.imagel);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type for each position means RecyclerView creates a separate holder per
        // position index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row index, so it changes whenever items shift in the list.
        return position;
    }
}
