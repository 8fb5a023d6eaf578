/*
 * Starts a barcode scan as soon as the screen is created and turns the scanned text into a place
 * id. If the local database has that place, it opens the place's summary screen; otherwise it
 * shows a toast. The id comes from nidiVer and the database check from mekanVarmi, which opens and
 * closes its own connection on each call through sqlite_baglan and sqliteKapat.
 */
package com.dalveren.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.Messages;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Barkod okuyucu uygulamasıyla bir kod okutur ve koddaki nid'e ait mekanı Seviye4'te açar.
 */
public class Barkod extends SherlockActivity {

	Context mBUSINIF = this;
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Okuyucu yüklü değilse çıkan kurulum penceresi Türkçe konuşsun.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setTitle(Messages.getString("baslik"));
		integrator.setMessage(Messages.getString("mesaj"));
		integrator.setButtonYes(Messages.getString("evet"));
		integrator.setButtonNo(Messages.getString("hayir"));
		// When no scanner app is present, this shows the install dialog with the texts set above
		// instead of starting the scan.
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null when the result does not belong to the scan request.
		IntentResult sonuc = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		// İptal edilen okumada içerik boş gelir, ekran sadece kapanır.
		if (sonuc != null && sonuc.getContents() != null) {
			int nid = nidiVer(sonuc.getContents());
			if (mekanVarmi(nid)) {
				Intent i = new Intent(mBUSINIF, Seviye4_MekanOzetEkrani.class);
				i.putExtra("nid", nid);
				startActivity(i);
			} else {
				Toast.makeText(mBUSINIF, getText(R.string.barkodmekanyok), Toast.LENGTH_LONG).show();
			}
		}
		// Runs whether or not a place was opened, so this screen never stays behind the summary
		// screen or the toast.
		finish();
	}

	/**
	 * Koddaki son sayıyı verir: "15" için 15, "http://.../mekan/15" için de 15. Sayı yoksa 0.
	 */
	private int nidiVer(String kod) {
		int nid = 0;
		Matcher m = Pattern.compile("\\d+").matcher(kod);
		while (m.find()) {
			try {
				// The last number wins: for a code ending in 32/mekan/2 the loop sees 32, then 2,
				// and returns 2. A digit run too long for an int resets nid to 0, but any later
				// number still replaces it.
				nid = Integer.parseInt(m.group());
			} catch (NumberFormatException e) {
				nid = 0;
			}
		}
		return nid;
	}

	private boolean mekanVarmi(int nid) {
		boolean varmi = false;
		try {
			sqlite_baglan();
			Cursor c = db.rawQuery("SELECT nid FROM node WHERE nid = ?", new String[] { String.valueOf(nid) });
			// nid 0, from a code without digits, always counts as missing.
			varmi = nid > 0 && c.getCount() > 0;
			c.close();
			sqliteKapat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return varmi;
	}

	private void sqlite_baglan() throws Exception {
		try {
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db = koridor.getReadableDatabase();
	}

	private void sqliteKapat() throws Exception {
		if (db != null) {
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
	}
}
