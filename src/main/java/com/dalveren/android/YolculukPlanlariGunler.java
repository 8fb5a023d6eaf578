/*
 * Lists the days of one plan as "1. Gün" up to "N. Gün", where N is the day count passed in with
 * the plan's tid. Tapping a day opens YolculukPlan_ResimliListe with that tid and the 1-based day
 * number; no database is used here.
 */
package com.dalveren.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.adapter.ListViewSatirAdapter;

import java.util.ArrayList;

public class YolculukPlanlariGunler extends SherlockActivity {
	/** activity context */
	Context mBUSINIF = this;
	/** listview */
	ListView liste;
	/** Gunleri ekrana basmayi saglayan adapter */
	ListViewSatirAdapter adapterGunler;

	/** plan id ve gun sayisi */
	int tid, gun;

	/** listview icin gun basliklari */
	private ArrayList<String> results = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yolculuk_planlari);
		kur();
		dinleyiciler();
		acilisAyarlari();
	}

	/** elemanlari bul */
	private void kur() {
		liste = (ListView) findViewById(R.id.lvYolculukPlanlari);
	}

	/** dinleyicileri kur */
	private void dinleyiciler() {
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(mBUSINIF, YolculukPlan_ResimliListe.class);
				i.putExtra("tid", tid);
				// List positions start at 0 while days start at 1, so tapping the second row sends
				// day 2.
				i.putExtra("gun", position + 1);
				startActivity(i);
			}
		});
	}

	/** acilis actigi zaman oncelikli yapilmasi gerekenler */
	private void acilisAyarlari() {
		// Both values come from the starting Intent's extras, which must be present.
		tid = getIntent().getExtras().getInt("tid");
		gun = getIntent().getExtras().getInt("gun");
		// A day count of 0 or less builds no rows; 3 gives "1. Gün", "2. Gün" and "3. Gün".
		for (int i = 0; i < gun; i++) {
			results.add((i + 1) + ". Gün");
		}
		adapterGunler = new ListViewSatirAdapter(mBUSINIF, results);
		liste.setAdapter(adapterGunler);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home/up arrow, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
