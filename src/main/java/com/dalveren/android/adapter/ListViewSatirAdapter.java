package com.dalveren.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Listedeki her metin için tek satırlık bir yazı gösterir.
 */
public class ListViewSatirAdapter extends ArrayAdapter<String> {

	public ListViewSatirAdapter(Context context, ArrayList<String> liste) {
		super(context, android.R.layout.simple_list_item_1, liste);
	}
}
