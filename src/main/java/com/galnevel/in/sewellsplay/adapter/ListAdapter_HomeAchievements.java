/*
 * Turns a list of award records into rows of listadapter_home_achievements and reuses recycled
 * rows. Each row shows the Base64 badge decoded to a bitmap and the description. It also shows the
 * award date, converted from the server's text for display through two MainClass formatting calls.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;

import java.util.ArrayList;

import utils.Utils;

/**
 * Rows of the Achievements screen: the badge picture (Base64), its description and the date it
 * was awarded.
 */
public class ListAdapter_HomeAchievements extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<SearchResults> awards;
    private final MainClass objDb;

    public ListAdapter_HomeAchievements(Context context, ArrayList<SearchResults> awards) {
        this.inflater = LayoutInflater.from(context);
        this.awards = awards;
        // Kept only for FormateDate, the instance method that getView calls.
        this.objDb = new MainClass(context);
    }

    @Override
    public int getCount() {
        return awards.size();
    }

    @Override
    public Object getItem(int position) {
        return awards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, because the records have no stable key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has every field set again below, so nothing from its previous award
        // remains.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.listadapter_home_achievements, parent, false);
        SearchResults award = awards.get(position);
        ((ImageView) row.findViewById(R.id.ivBadge)).setImageBitmap(Utils.decodeBase64(award.getAwardImage()));
        ((TextView) row.findViewById(R.id.tvBadgeDescription)).setText(award.getAwardDescription());
        // Awards keep the server's date text (yyyy-MM-ddTHH:mm:ss)
        ((TextView) row.findViewById(R.id.tvAwardedOn)).setText(MainClass.FormateDateddMMMyyyy1(objDb.FormateDate(award.getAwardedOn())));
        return row;
    }
}
