/*
 * Shows one reading entry: onCreate takes the entry id "nid" and a title from the launching
 * Intent, puts the title in the TextView and, when the id is nonzero, loads the Turkish "icerik"
 * text for that id from the bundled "db.db" database. icerigiVer opens the database with
 * sqlite_baglan, runs the query and closes it again with sqliteKapat, so the connection lives only
 * for that one lookup. The text is wrapped in html tags and shown in the WebView.
 */
package com.dalveren.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;

public class Oku_Activty extends SherlockActivity {

	// veri tabani baglantilari icin
	Context mContext = this;
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;

	TextView tvBaslik;
	WebView wvIcerik;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.oku_aktivty);

		kur();
		dinleyiciler();

		// A missing "nid" extra gives 0, which skips the database lookup entirely; the title is
		// still shown.
		int nid = getIntent().getIntExtra("nid", 0);
		String baslik = getIntent().getStringExtra("baslik");

		LogGoster.e("nid", ":" + nid);
		tvBaslik.setText(baslik);
		
		
		if (nid != 0) {
			String icerik = icerigiVer(nid);
			LogGoster.e("icerik", ":" + icerik);

			
			icerik = "<html>" + icerik + "</html>";
			
			wvIcerik.getSettings().setJavaScriptEnabled(true);
			wvIcerik.loadDataWithBaseURL(null, icerik, "text/html", "utf-8", null);
		}

	}

	/**
	 * Returns the empty string when no row matches or when any exception is thrown, because the
	 * catch below swallows it and sonuc keeps its initial value.
	 */
	private String icerigiVer(int nid) {

		String sonuc = "";

		try {

			sqlite_baglan();
			String sorgu2 = "SELECT * FROM oku WHERE nid = '" + nid
					+ "' AND dil = 'tr'";
			Cursor c2 = db.rawQuery(sorgu2, null);
			LogGoster.e("sayac111", ":" + c2.getCount());

			if (c2.moveToFirst()) {
				// If several rows match, each pass overwrites sonuc, so the last row's text is
				// returned.
				do {
					sonuc = c2.getString(c2.getColumnIndex("icerik"));
					LogGoster.e("sonuc", ":" + sonuc);
				} while (c2.moveToNext()); // bir sonraki satir varsa dogru
											// doner, do'nun basina donulur
			}
			c2.close();
			sqliteKapat();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sonuc;
	}

	private void kur() {
		tvBaslik = (TextView) findViewById(R.id.textView1);
		wvIcerik = (WebView) findViewById(R.id.webView1);
	}

	private void dinleyiciler() {

	}

	public void sqlite_baglan() throws Exception {
		try {
			koridor = new VeriTabaniBaglantisi(mContext, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db = koridor.getReadableDatabase();
	}

	/**
	 * Closes the database, then the helper, then calls vtKapansin; it does nothing when db is
	 * null, i.e. when sqlite_baglan never reached getReadableDatabase.
	 */
	public void sqliteKapat() throws Exception {
		if (db != null) {
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}

	}

	/**
	 * Any item, including the up arrow enabled in onCreate, closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // hangi oge secilirse secilsin ekran kapatilir
		 finish();
		 return super.onOptionsItemSelected(item);
		}

}
