/*
 * Turns a list of message records into rows of listadapter_home_messages and reuses recycled rows.
 * Each row shows the message text and its send date exactly as stored, without reformatting.
 */
package com.galnevel.in.sewellsplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;

import java.util.ArrayList;

/**
 * Rows of the Messages screen: the message text and the date it was sent.
 */
public class ListAdapter_HomeMessages extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<SearchResults> messages;

    public ListAdapter_HomeMessages(Context context, ArrayList<SearchResults> messages) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes made to it appear after the owning list view
        // is told the data changed.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both text fields are set on every call, so a recycled row never keeps the previous
        // message.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.listadapter_home_messages, parent, false);
        ((TextView) row.findViewById(R.id.tvMsg)).setText(messages.get(position).getMsg());
        ((TextView) row.findViewById(R.id.tvSendOn)).setText(messages.get(position).getSendOn());
        return row;
    }
}
