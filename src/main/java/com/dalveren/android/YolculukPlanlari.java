/*
 * Lists saved travel plans from the local SQLite table yolplan, highest tid first, and lets the
 * user open, delete or create one. planlariCek fills two parallel lists: titles in results for
 * ListViewSatirAdapter, and tid/day-count pairs in sonuc, so one list position indexes both. Each
 * database action opens a fresh connection with sqlite_baglan and closes it with sqliteKapat, then
 * reloads the lists and notifies the adapter. Tapping a row passes its tid and day count to
 * YolculukPlanlariGunler, a long press asks before deleting the plan with its day entries, and the
 * menu opens a dialog that inserts a new plan.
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

public class YolculukPlanlari extends SherlockActivity {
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
	/** uzun tiklandi ise */
	boolean uzuntiklandi = false;

	/** listview icin plan basliklari */
	private ArrayList<String> results = new ArrayList<String>();
	/** listview icin plan idleri + gun sayilari */
	private ArrayList<veri> sonuc = new ArrayList<veri>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yolculuk_planlari);
		try {
			// The native action bar title lookup is wrapped so that any exception only prints a
			// stack trace and the screen still builds.
			getActionBar().setTitle(getText(R.string.kat_5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Order matters: kur finds the ListView that dinleyiciler and acilisAyarlari then use.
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
				// uzun tiklamanin ardindan gelen tiklama yok sayilir
				if (!uzuntiklandi) {
					Intent i = new Intent(mBUSINIF, YolculukPlanlariGunler.class);
					// The position indexes sonuc in step with the title shown from results, so
					// this tid and day count belong to the tapped row.
					i.putExtra("tid", sonuc.get(position).tid);
					i.putExtra("gun", sonuc.get(position).gun);
					startActivity(i);
				} else {
					uzuntiklandi = false;
				}
			}
		});
		liste.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Because this handler returns false, the list also delivers a normal click after
				// the long press; this flag makes that click be skipped, and the click clears it
				// again.
				uzuntiklandi = true;
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Only the positive button acts; the negative button shares this
							// listener and does nothing.
							case DialogInterface.BUTTON_POSITIVE:
								try {
									sqlite_baglan();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The plan row and its rows in yolplangunler are both removed by
								// the same tid, so no day entries stay behind for a deleted plan.
								db.delete("yolplan", "tid = " + sonuc.get(position).tid, null);
								db.delete("yolplangunler", "tid = " + sonuc.get(position).tid, null);

								try {
									sqliteKapat();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// results and sonuc are refilled in place before the adapter is
								// told that the data changed.
								planlariCek();
								adapterPlanlar.notifyDataSetChanged();
								Toast.makeText(mBUSINIF, getText(R.string.plansilindi), Toast.LENGTH_LONG).show();
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mBUSINIF);
				builder.setMessage(getText(R.string.buplanisilmekistiyormusunuz)).setPositiveButton(getText(R.string.evet), dialogClickListener).setNegativeButton(getText(R.string.vazgec), dialogClickListener).show();

				return false;
			}
		});
	}

	/** acilis actigi zaman oncelikli yapilmasi gerekenler */
	private void acilisAyarlari() {
		planlariCek();
		// The adapter is built after the first load, so results already holds the titles; later
		// reloads clear and refill this same list.
		adapterPlanlar = new ListViewSatirAdapter(mBUSINIF, results);
		liste.setAdapter(adapterPlanlar);
	}

	/** veritabanindan planlari cekiyor */
	private void planlariCek() {
		// Both lists are cleared together so that their positions stay aligned after a reload.
		results.clear();
		sonuc.clear();
		// sqlite baglantisi
		sqlite_baglan();
		String sorgu;
		sorgu = "SELECT * FROM yolplan ORDER BY tid DESC";
		Cursor c = db.rawQuery(sorgu, null);
		LogGoster.d("sayac : ", "" + c.getCount());
		// On an empty table moveToFirst returns false, so no row is read and both lists stay
		// empty.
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

		// Zero rows shows the no-plans toast, and the list stays empty.
		if (c.getCount() == 0) {
			Toast.makeText(mBUSINIF, getText(R.string.hicplanyok), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * If the helper constructor throws IOException, only the stack trace is printed and koridor
	 * keeps its previous value before the database is requested.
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
		// Closing is skipped while no database has been opened; otherwise it closes the database,
		// then the helper, then calls vtKapansin.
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
			// Any other item, including the home/up arrow enabled in onCreate, closes the screen.
			default:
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

		// Zero spacing lets the inflated layout fill the dialog.
		planAlert.setView(llPlan, 0, 0, 0, 0);
		planAlert.setButton(getResources().getString(R.string.olustur), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// parseInt throws on empty or non-numeric text, and the outer catch turns that
					// into the try-again toast; for example, days "abc" ends there, while "0"
					// reaches the check below.
					int gun = Integer.parseInt(gunsayisi.getText().toString());
					// A plan needs a non-empty title and a day count above zero: title "Ege" with
					// 3 days is inserted, while an empty title or 0 days shows the enter-name
					// toast.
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

						// Only baslik and gunsayisi are written; tid is not supplied here.
						db.insert("yolplan", null, icerikDegeri);
						Toast.makeText(mBUSINIF, getText(R.string.planolusturuldu), Toast.LENGTH_LONG).show();
						try {
							sqliteKapat();
						} catch (Exception e) {
							e.printStackTrace();
						}
						planlariCek();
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
	 * One entry per listed plan, holding its tid and day count at the same index as its title in
	 * results.
	 */
	class veri {
		int tid, gun;
	}
}
