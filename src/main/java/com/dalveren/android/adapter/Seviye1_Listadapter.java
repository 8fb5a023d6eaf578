/*
 * Binds a list of string maps to rows of the seviye1_ikon_yazi_satir layout, one row per map: the
 * baslik value becomes the label text and the ikon value is looked up by name as a drawable. The
 * superclass is given no items, so getCount and getView read everything from arrayList. Rows are
 * recycled through a ViewHolder kept in each row view's tag.
 */
package com.dalveren.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveren.android.R;
import com.dalveren.android.yardimcilar.LogGoster;

import java.util.ArrayList;
import java.util.HashMap;

public class Seviye1_Listadapter extends ArrayAdapter<String> {
    private final Context context;

    /**
     * Held by reference, not copied; each map is expected to carry the keys baslik and ikon.
     */
    ArrayList<HashMap<String, String>> arrayList;

    public Seviye1_Listadapter(final Context context,
                               ArrayList<HashMap<String, String>> liste) {
        super(context, R.layout.seviye1_ikon_yazi_satir);
        this.context = context;
        arrayList = liste;

        // Element 0 is read even when logging is off, because the argument is built before
        // LogGoster checks its flag, so an empty list fails here.
        LogGoster.e("Adapter", ":" + arrayList.get(0).get("baslik"));
    }

    @Override
    public int getCount() {
        // Overrides the superclass count, which stays 0 because no items are passed to super.
        return arrayList.size();
    }

    static class ViewHolder {
        public TextView text;
        public ImageView image;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.seviye1_ikon_yazi_satir, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.label);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);

            rowView.setTag(viewHolder);

        }
        LogGoster.e("Adapter",
                ":" + arrayList.get(position).get("baslik"));

        // The holder comes from the tag in both the new and the recycled case, so findViewById
        // runs only once per row view.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        String s = arrayList.get(position).get("baslik");
        holder.text.setText(s);
        // getIdentifier returns 0 when no drawable has that name.
        int i = context.getResources().getIdentifier(arrayList.get(position).get("ikon"),
                "drawable", context.getPackageName());
        holder.image.setImageResource(i);

        return rowView;
    }
}
