/*
 * BaseAdapter for a ListView of content items. Each row shows a name, a description, a points
 * line, an image decoded from Base64, and a download icon that appears only when the item has an
 * earned score. getView reuses convert views through a tagged ViewHolder and rewrites every field
 * on each call. It also derives a file path under the download_path string resource from the
 * item's Path.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class ListAdapter_Activities extends BaseAdapter {
    String loc;
    String sContext;
    MainClass objDb;
    private ArrayList<SearchResults> searchArrayList;
    private Context context;
    private LayoutInflater mInflater;

    public ListAdapter_Activities(Context context, ArrayList<SearchResults> results) {
        this.context = context;
        this.sContext = context.toString();
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        objDb = new MainClass(context);
        // Prefix that getView joins with each item's Path to build a File.
        loc = context.getResources().getString(R.string.download_path);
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
            // Inflated with a null parent, so layout parameters on the layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.listadapter_activities, null);
            holder = new ViewHolder();

            holder.tvContentName = (TextView) convertView.findViewById(R.id.tvContentName);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.tvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            holder.viewdownload = (ImageView) convertView.findViewById(R.id.download);
            holder.mlImage = (ImageView) convertView.findViewById(R.id.mlImage);


            SetLayoutAndFonts(convertView, holder);

            // The tag keeps the holder so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // INVISIBLE keeps the icon's space, so text lines up the same in rows with and without a
        // score.
        if (searchArrayList.get(position).getEarnedScore() == null) {
            holder.viewdownload.setVisibility(View.INVISIBLE);
        } else {
            holder.viewdownload.setVisibility(View.VISIBLE);
        }

        holder.tvContentName.setText(searchArrayList.get(position).getContentName());
        holder.tvDescription.setText(searchArrayList.get(position).getDescription());
        // If the points are 10 and the scrcrd_Points string is "Points", this sets "10 Points".
        // With an earned score of 7, the next step appends ", " followed by the scrcrd_EarnedScore
        // string and " 7".
        holder.tvPoints.setText(searchArrayList.get(position).getPoints() + " " + context.getResources().getString(R.string.scrcrd_Points));


        if (searchArrayList.get(position).getEarnedScore() != null) {
            holder.tvPoints.setText(holder.tvPoints.getText() + ", " + context.getResources().getString(R.string.scrcrd_EarnedScore) + " " + searchArrayList.get(position).getEarnedScore());
        }

        // getMlImage must be valid Base64 text; Base64.decode throws IllegalArgumentException on
        // bad input.
        byte[] decodedString = Base64.decode(searchArrayList.get(position).getMlImage(), Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not an image, which leaves the row's
        // image empty.
        Bitmap resizedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        BitmapDrawable bd = new BitmapDrawable(resizedBitmap);
        holder.mlImage.setImageDrawable(bd);

        String files = searchArrayList.get(position).Path;
        // Takes the text after the last dot. With no dot, lastIndexOf returns -1 and the whole
        // name is used. For example, "game.rar" gives "rar".
        String file_extension = files.substring(files.lastIndexOf('.') + 1);
        Log.i("LOG", file_extension);
        // replace swaps every "rar" in the path, not just the extension. For example, "game.rar"
        // becomes "game.zip", and "library.rar" becomes "libzipy.zip".
        if (file_extension.contains("rar") || file_extension.contains("zip"))
            files = files.replace("rar", "zip");
        // The two strings are joined with no separator, so a separator must come from the end of
        // loc or the start of Path.
        File f = new File(loc + files);

        return convertView;
    }

    private void SetLayoutAndFonts(View convertView, ViewHolder holder) {


    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which redraws the list from searchArrayList.
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView viewdownload, mlImage;
        public ProgressBar progress;
        TextView tvContentName, tvPoints;
        TextView tvDescription;
    }

}
