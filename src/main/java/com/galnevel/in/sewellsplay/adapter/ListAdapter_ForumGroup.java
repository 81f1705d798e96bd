/*
 * ListView adapter for forum groups. Each row shows the group name, a group image decoded from
 * Base64 or a default avatar, and an open button that starts ActivityForumDtls with the group's ID
 * and name. The description view is filled but stays GONE. The list field is static, so
 * constructing any instance replaces the list that every instance reads, including the click
 * handlers of rows already on screen.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.activity.ActivityForumDtls;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class ListAdapter_ForumGroup extends BaseAdapter {
    String sContext;
    MainClass objDb;
    /**
     * Static, so every instance shares one list, and the most recently constructed adapter decides
     * what all of them show.
     */
    private static ArrayList<SearchResults> searchArrayList;
    private Context context;
    private LayoutInflater mInflater;

    public ListAdapter_ForumGroup(Context context, ArrayList<SearchResults> results) {
        this.context = context;
        this.sContext = context.toString();
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        objDb = new MainClass(context);
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }


    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_forum, null);
            holder = new ViewHolder();

            holder.tvContentName = (TextView) convertView.findViewById(R.id.tvForumName);
            holder.tvContentName.setTag(searchArrayList.get(position).getWallGroupID());
            holder.tvOpen = (ToggleButton) convertView.findViewById(R.id.btnOpen);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvForumDesc);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);

            // Hidden once at inflation; setText still runs below, but the text is never shown.
            holder.tvDescription.setVisibility(View.GONE);


            SetLayoutAndFonts(convertView, holder);

            convertView.setTag(holder);
        } else {


            holder = (ViewHolder) convertView.getTag();

        }

        // Updated on every call, including for recycled views, so the button always points at the
        // row currently shown.
        holder.tvOpen.setTag(position);

        holder.tvContentName.setText(searchArrayList.get(position).getFanWallGroupName());
        holder.tvDescription.setText(searchArrayList.get(position).getFanWallGroupDesc());


        // A null image falls back to the bundled avatar, which also clears any bitmap left in a
        // recycled row.
        if (searchArrayList.get(position).getFanWallGroupImage() != null) {

            byte[] decodedString = Base64.decode(searchArrayList.get(position).getFanWallGroupImage(), Base64.DEFAULT);

            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) then leaves the view blank.
            Bitmap resizedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            holder.ivImage.setImageBitmap(resizedBitmap);

        } else {
            holder.ivImage.setImageResource(R.drawable.ic_avatar);
        }


        // A new listener is set on each call and replaces the one from the view's earlier use.
        holder.tvOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The position is read from the tag rather than captured from getView, so it
                    // matches the row's current index.
                    int position = (Integer) v.getTag();
                    String sFroumGroupID = searchArrayList.get(position).getWallGroupID();

                    String sFroumGroup = searchArrayList.get(position).getFanWallGroupName();
                    // Sends the group ID as "ID" and the name as "ForumGroup". No NEW_TASK flag is
                    // added, so the context must be able to start an activity directly.
                    context.startActivity(new Intent(context, ActivityForumDtls.class).putExtra("ID", sFroumGroupID).putExtra("ForumGroup", sFroumGroup));

                } catch (Exception exp) {

                    Log.i("Exp", exp.getMessage());

                }
            }
        });

        return convertView;
    }

    private void SetLayoutAndFonts(View convertView, ViewHolder holder) {


    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter; the data comes from the shared static list.
        super.notifyDataSetChanged();

    }

    static class ViewHolder {
        public ImageView ivImage;
        TextView tvContentName;
        TextView tvDescription;
        ToggleButton tvOpen;
    }

}
