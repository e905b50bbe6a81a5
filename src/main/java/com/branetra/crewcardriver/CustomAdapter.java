/*
 * Supplies rows for an Android list from a list of ItemObject. getCount sizes the list, and
 * getView inflates the list layout or reuses a recycled row, then fills its six text fields from
 * the item at that position. A ViewHolder stored as each row's tag keeps the looked-up text
 * fields, so lookups by id run only when a row is first inflated.
 */
package com.branetra.crewcardriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    private LayoutInflater lInflater;
    /**
     * This is the caller's own list, not a copy, so later changes to it are what getCount and
     * getView see.
     */
    private List<ItemObject> listStorage;

    public CustomAdapter(Context context, List<ItemObject> customizedListView) {
    	lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder listViewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated without
        // attaching it to parent and its holder is built. Otherwise the holder saved in the tag is
        // reused.
        if(convertView == null){
            listViewHolder = new ViewHolder();
            convertView = lInflater.inflate(R.layout.list, parent, false);
            listViewHolder.msgType_VH = (TextView)convertView.findViewById(R.id.msgTypeListView);
            listViewHolder.fromID_VH = (TextView)convertView.findViewById(R.id.fromIDListView);
            listViewHolder.sent_VH = (TextView)convertView.findViewById(R.id.sentListView);
            listViewHolder.message_VH = (TextView)convertView.findViewById(R.id.messageListView);
            listViewHolder.extra_VH = (TextView)convertView.findViewById(R.id.extraListView);
            listViewHolder.link_VH = (TextView)convertView.findViewById(R.id.linkListView);
            convertView.setTag(listViewHolder);
        }else{
            listViewHolder = (ViewHolder)convertView.getTag();
        }

        // position must be within the list, since each line reads listStorage.get(position).
        listViewHolder.msgType_VH.setText(listStorage.get(position).getMsgType());
        listViewHolder.fromID_VH.setText(listStorage.get(position).getFromID());
        // Prefixes the relative time, so "5 minutes ago." shows as "Sent 5 minutes ago.".
        listViewHolder.sent_VH.setText("Sent " + listStorage.get(position).getSent());
        listViewHolder.message_VH.setText(listStorage.get(position).getMessage());
        listViewHolder.extra_VH.setText(listStorage.get(position).getExtra());
        listViewHolder.link_VH.setText(listStorage.get(position).getLink());
        return convertView;
    }

    static class ViewHolder{
    	TextView msgType_VH;
    	TextView fromID_VH;
    	TextView sent_VH;
    	TextView message_VH;
    	TextView link_VH;
    	TextView extra_VH;
    }
}
