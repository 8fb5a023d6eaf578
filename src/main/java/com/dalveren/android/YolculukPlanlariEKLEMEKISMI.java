/*
 * Shows the same plan list as YolculukPlanlari, but for adding a record, identified by the nid
 * extra it is started with, to a plan. Tapping a plan forwards its tid, day count and nid to
 * YolculukPlanlariGunlerEKLEMEKISMI and closes this screen. There is no delete here; the menu can
 * still create a new plan through the same dialog, insert, reload and notify sequence. Titles and
 * tid/day pairs are kept in parallel lists indexed by list position.
 */
package com.dalveren.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.adapter.ListViewSatirAdapter;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;
import java.util.ArrayList;

public class YolculukPlanlariEKLEMEKISMI extends SherlockActivity {
	/** activity context */
	Context mBUSINIF = this;
	/** listview */
	ListView liste;
	/** sql veritabani itemleri */
	SQLiteDatabase db = null;
	/** Planlari ekrana basmayi saglayan adapter */
	ListViewSatirAdapter adapterPlanlar;
	/** veritabani ile baglantiyi saglayan nesne */
	VeriTabaniBaglantisi koridor;
	/** listview icin plan basliklari */
	private ArrayList<String> results = new ArrayList<String>();
	/** listview icin plan idleri + gun sayilari */
	private ArrayList<veri> sonuc = new ArrayList<veri>();
	/** plana eklenecek kaydin nid degeri */
	int nid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yolculuk_planlari);
		// getExtras is used directly, so the screen expects an Intent carrying extras; a missing
		// nid key gives 0 from getInt.
		nid = getIntent().getExtras().getInt("nid");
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
				Intent i = new Intent(mBUSINIF, YolculukPlanlariGunlerEKLEMEKISMI.class);
				// The position indexes sonuc alongside the titles in results, so these values
				// belong to the tapped row.
				i.putExtra("tid", sonuc.get(position).tid);
				i.putExtra("gun", sonuc.get(position).gun);
				i.putExtra("nid", nid);
				startActivity(i);
				// Finishing here removes the plan list from the back stack, so leaving the day
				// picker goes back to the screen that opened this one.
				finish();
			}
		});
	}

	/** acilis actigi zaman oncelikli yapilmasi gerekenler */
	private void acilisAyarlari() {
		planlariCek();
		adapterPlanlar = new ListViewSatirAdapter(mBUSINIF, results);
		liste.setAdapter(adapterPlanlar);
	}

	/** veritabanindan planlari cekiyor */
	private void planlariCek() {
		// Clearing both lists together keeps their indexes aligned.
		results.clear();
		sonuc.clear();
		// sqlite baglantisi
		sqlite_baglan();
		String sorgu;
		// Highest tid first, the same order as the main plan screen.
		sorgu = "SELECT * FROM yolplan ORDER BY tid DESC";
		Cursor c = db.rawQuery(sorgu, null);
		LogGoster.d("sayac : ", "" + c.getCount());
		// An empty table makes moveToFirst false and leaves both lists empty; unlike the main
		// screen, no toast is shown.
		if (c.moveToFirst()) {
			do {
				veri v = new veri();
				v.tid = c.getInt(c.getColumnIndex("tid"));
				v.gun = c.getInt(c.getColumnIndex("gunsayisi"));
				sonuc.add(v);
				results.add(c.getString(c.getColumnIndex("baslik")));
			} while (c.moveToNext());
		}
		c.close();
		// sqliten kapatilmasi
		sqliteKapat();
	}

	/**
	 * A failed helper constructor only prints its stack trace, and koridor then keeps any earlier
	 * instance.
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
		// The close sequence runs only once a database has been opened.
		if (db != null) {
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_yp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_yolplan:
				yeniPlanOlustur();
				break;
			default:
				// Every item except the new-plan entry finishes the screen.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void yeniPlanOlustur() {
		AlertDialog planAlert = new AlertDialog.Builder(mBUSINIF).create();
		planAlert.setTitle(getResources().getString(R.string.menu_yolplan));
		planAlert.setIcon(R.drawable.yolplanlama);
		LinearLayout llPlan = (LinearLayout) getLayoutInflater().inflate(R.layout.yolplandialog, null);
		final EditText baslik = (EditText) llPlan.findViewById(R.id.etbaslik);
		final EditText gunsayisi = (EditText) llPlan.findViewById(R.id.etgunsayisi);

		planAlert.setView(llPlan, 0, 0, 0, 0);
		planAlert.setButton(getResources().getString(R.string.olustur), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Empty or non-numeric day text throws here and ends in the try-again toast
					// from the outer catch.
					int gun = Integer.parseInt(gunsayisi.getText().toString());
					// A plan needs a non-empty title and at least one day: 2 days with a title is
					// stored, while 0 days gets the enter-name toast.
					if (baslik.length() > 0 && gun > 0) {
						try {
							sqlite_baglan();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// veri girme kismi
						ContentValues icerikDegeri = new ContentValues();
						icerikDegeri.put("baslik", baslik.getText().toString());
						icerikDegeri.put("gunsayisi", gun);

						db.insert("yolplan", null, icerikDegeri);
						Toast.makeText(mBUSINIF, getText(R.string.planolusturuldu), Toast.LENGTH_LONG).show();
						try {
							sqliteKapat();
						} catch (Exception e) {
							e.printStackTrace();
						}
						planlariCek();
						// The lists are reloaded before the adapter is notified, so the new plan
						// shows up in the list.
						adapterPlanlar.notifyDataSetChanged();
					}
					else {
						Toast.makeText(mBUSINIF, getText(R.string.planadiniyaz), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(mBUSINIF, getText(R.string.hatatekrardene), Toast.LENGTH_LONG).show();
				}

			}
		});
		planAlert.show();

	}

	/**
	 * Per-plan tid and day count, stored at the same index as the plan's title.
	 */
	class veri {
		int tid, gun;
	}
}
