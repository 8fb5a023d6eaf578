/*
 * Shows the days of a chosen plan and, when one is tapped, stores a row linking that plan, the day
 * and the record nid in the yolplangunler table, then closes. The tid, day count and nid arrive as
 * Intent extras from YolculukPlanlariEKLEMEKISMI. Each insert opens the database with
 * sqlite_baglan, writes one row and closes it again with sqliteKapat before the screen finishes.
 */
package com.dalveren.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalveren.android.adapter.ListViewSatirAdapter;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;
import java.util.ArrayList;

public class YolculukPlanlariGunlerEKLEMEKISMI extends SherlockActivity {
	/** activity context */
	Context mBUSINIF = this;
	/** listview */
	ListView liste;
	/** Gunleri ekrana basmayi saglayan adapter */
	ListViewSatirAdapter adapterGunler;
	/** plan id, gun sayisi ve eklenecek kaydin nid degeri */
	int tid, gun, nid;
	/** listview icin gun basliklari */
	private ArrayList<String> results = new ArrayList<String>();
	/** veritabani ile baglantiyi saglayan nesne */
	VeriTabaniBaglantisi koridor;
	/** sql veritabani itemleri */
	SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
				try {
					sqlite_baglan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// veri girme kismi
				ContentValues icerikDegeri = new ContentValues();
				icerikDegeri.put("tid", tid);
				// Row positions are 0-based, so position + 1 is the stored day: tapping the first
				// row writes gun 1.
				icerikDegeri.put("gun", position + 1);
				icerikDegeri.put("nid", nid);
				// Each tap inserts a new row, and nothing here checks whether the same tid, day
				// and nid are already stored.
				db.insert("yolplangunler", null, icerikDegeri);
				Toast.makeText(mBUSINIF, getText(R.string.bumekanplanaalindi), Toast.LENGTH_LONG).show();
				try {
					sqliteKapat();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The screen closes after one insert, so each visit adds one record.
				finish();
			}
		});
	}

	/** acilis actigi zaman oncelikli yapilmasi gerekenler */
	private void acilisAyarlari() {
		// All three values are read from the Intent extras, which must be present; absent keys
		// give 0.
		tid = getIntent().getExtras().getInt("tid");
		gun = getIntent().getExtras().getInt("gun");
		nid = getIntent().getExtras().getInt("nid");
		// One row per day, labelled from 1 up to the day count.
		for (int i = 0; i < gun; i++) {
			results.add((i + 1) + ". Gün");
		}
		adapterGunler = new ListViewSatirAdapter(mBUSINIF, results);
		liste.setAdapter(adapterGunler);
	}

	/**
	 * A failed helper constructor only prints its stack trace before the database is requested
	 * from koridor.
	 */
	private void sqlite_baglan() {
		try {
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db = koridor.getReadableDatabase();
	}

	private void sqliteKapat() {
		// The database, then the helper, then vtKapansin are closed only if a database was opened.
		if (db != null) {
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
	}
}
