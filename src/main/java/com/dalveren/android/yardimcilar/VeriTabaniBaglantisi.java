/*
 * Wraps an SQLite file stored under the app's databases folder. The constructor records the
 * context and file name in static fields and prepares a preferences editor. When the file db.db
 * exists there, it opens DB_YOLU plus the given name in read-write mode into vtBaglanti. onCreate
 * and onUpgrade do nothing, so the six tables appear only when a caller passes a database to
 * suTablolariOlustur. vtKapansin closes both the direct connection and the helper, and
 * exportDatabse copies a database file to the root of external storage.
 */
package com.dalveren.android.yardimcilar;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Bu sınıf, kullanıcının cihazında uygulamanın kurduğu veritabanını açan,
 * tablolarını oluşturan ve kapatan fonksiyonları içerir.
 */
public class VeriTabaniBaglantisi extends SQLiteOpenHelper {

	/**
	 * Connection opened directly by vtAcilsin, separate from any database the SQLiteOpenHelper
	 * base class opens; it is null until an open succeeds.
	 */
	SQLiteDatabase vtBaglanti = null;

	private static String DB_YOLU = "/data/data/com.dalveren.android/databases/";
	/**
	 * Static, so each new instance overwrites the name that vtAcilsin uses in every instance.
	 */
	private static String DB_ADI = "";

	/**
	 * Static like DB_ADI, so the context of the last constructed instance is the one preff_kur
	 * reads.
	 */
	static Context sinif;

	SharedPreferences preff;
	SharedPreferences.Editor preffeditor;

	public static final int DATABASE_VERSION = 1;

	public VeriTabaniBaglantisi(Context context, String dbadi)
			throws IOException {

		super(context, dbadi, null, DATABASE_VERSION);
		sinif = context;
		DB_ADI = dbadi;

		// Must run after sinif is set, because preff_kur reads the default preferences of that
		// context.
		preff_kur();

		boolean dbexist = vtVarlikKontrolu();
		if (dbexist) {
			LogGoster.e("DB", "Database exists");
			vtAcilsin();
		}
	}

	private void preff_kur() {

		preff = PreferenceManager.getDefaultSharedPreferences(sinif);
		preffeditor = preff.edit();

	}

	/*
	 * Tablolar burada oluşturulmaz; gerektiğinde suTablolariOlustur çağrılır.
	 */
	@Override
	public void onCreate(SQLiteDatabase p) {
	}

	public void suTablolariOlustur(SQLiteDatabase p) {
		LogGoster.e("suTablolariOlustur", "suTablolariOlustur");
		// Every statement uses IF NOT EXISTS, so running this on a database that already has the
		// tables leaves them and their rows unchanged.
		String node = "CREATE TABLE IF NOT EXISTS " + Sabitler.VT_TABLO_NODE
				+ " ( " + Sabitler.VT_NODE_nid + " INTEGER,"
				+ Sabitler.VT_NODE_isim + " TEXT, " + Sabitler.VT_NODE_makineadi
				+ " TEXT, " + Sabitler.VT_NODE_adres + " TEXT, "
				+ Sabitler.VT_NODE_enlem + " TEXT, " + Sabitler.VT_NODE_boylam
				+ " TEXT, " + Sabitler.VT_NODE_telefon + " TEXT, "
				+ Sabitler.VT_NODE_plaka + " INTEGER," + Sabitler.VT_NODE_tid
				+ " INTEGER  )";

		p.execSQL(node);
		String taxonomy = "CREATE TABLE IF NOT EXISTS "
				+ Sabitler.VT_TABLO_TAXONOMY + " ( " + Sabitler.VT_TAXONOMY_tid
				+ " INTEGER," + Sabitler.VT_TAXONOMY_isim + " TEXT, "
				+ Sabitler.VT_TAXONOMY_ustTid + " INTEGER )";
		p.execSQL(taxonomy);
		String dosya = "CREATE TABLE IF NOT EXISTS " + Sabitler.VT_TABLO_DOSYA
				+ " ( " + Sabitler.VT_DOSYA_id + " INTEGER,"
				+ Sabitler.VT_DOSYA_nid + " INTEGER," + Sabitler.VT_DOSYA_dosyaadi
				+ " TEXT, " + Sabitler.VT_DOSYA_dil
				+ " TEXT, " + Sabitler.VT_DOSYA_plaka + " INTEGER,"
				+ Sabitler.VT_DOSYA_klasor + " TEXT )";
		p.execSQL(dosya);
		String oku = "CREATE TABLE IF NOT EXISTS " + Sabitler.VT_TABLO_OKU
				+ " ( " + Sabitler.VT_OKU_id + " INTEGER," + Sabitler.VT_OKU_nid
				+ " INTEGER," + Sabitler.VT_OKU_icerik + " TEXT, "
				+ Sabitler.VT_OKU_dil + " TEXT )";
		p.execSQL(oku);

		// Only yolplan and yolplangunler get an autoincrement primary key; the other four tables
		// have no key or constraint.
		String yp = "CREATE TABLE IF NOT EXISTS " + Sabitler.VT_TABLO_YOLPLAN
				+ " ( " + "tid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "gunsayisi INTEGER," + "baslik TEXT  )";
		p.execSQL(yp);

		// Holds the columns tid, gun and nid, where the tid name matches the key column of
		// yolplan.
		String ypgunler = "CREATE TABLE IF NOT EXISTS " + Sabitler.VT_TABLO_YOLPLANGUNLER
				+ " ( " + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "tid INTEGER,"
				+ "gun INTEGER," + Sabitler.VT_NODE_nid + " INTEGER )";

		p.execSQL(ypgunler);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Veritabanı dosyasının varlığını kontrol eder.
	 * 
	 * @return true,false
	 */
	public boolean vtVarlikKontrolu() {
		boolean checkdb = false;
		try {
			// Checks the fixed name db.db rather than DB_ADI, so the constructor calls vtAcilsin
			// for any name once db.db is present.
			File dbfile = new File(DB_YOLU + "db.db");
			if (dbfile.exists()) {
				checkdb = true;
			}
		} catch (SQLiteException e) {
			LogGoster.e("DB", "Database doesn't exist");
		}
		return checkdb;
	}

	/**
	 * Veritabanı bağlantısını açar.
	 * 
	 * @throws IOException
	 */
	public void vtAcilsin() throws IOException {

		String myPath = DB_YOLU + DB_ADI;
		// Failures are caught and printed, so nothing is thrown and vtBaglanti keeps its earlier
		// value, which is null on first use.
		try {
			vtBaglanti = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}

	}

	/**
	 * veritabanı bağlantısını kapatır.
	 */
	public synchronized void vtKapansin() {
		// The null check lets this run even when the direct open never succeeded; super.close then
		// closes any database the helper itself opened.
		if (vtBaglanti != null) {
			vtBaglanti.close();
			LogGoster.e("VTKAPANIYOR2", "Kapandı");
		}
		super.close();
	}

	public void exportDatabse(String databaseName) {
		try {

			String currentDBPath = Sabitler.VERI_TABANI_KALASOR + "/" + databaseName;
			File currentDB = new File(currentDBPath);
			// The destination is the external storage root under the same file name, and an
			// existing file there is overwritten.
			File backupDB = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ databaseName);

			FileChannel src = new FileInputStream(currentDB).getChannel();
			// The nested finally blocks close the output channel first and always close the input
			// channel. Any failure, such as a missing source file, is printed and swallowed by the
			// outer catch.
			try {
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				try {
					dst.transferFrom(src, 0, src.size());
				} finally {
					dst.close();
				}
			} finally {
				src.close();
			}

			LogGoster.e("KAYDEDİLDİ", "db kaydedildi");

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
