/*
 * Robolectric tests of data updates against stub data. They check the start screen's new-place
 * badge and its one-time update question, and the update button downloading rows and files and
 * then reporting up to date or offline. They also check the list screen's row that reloads
 * everything and reports what it added, and the city images shown after an update. Row counts are
 * compared through sayilar against STUB_SAYILARI.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalveren.android.view.ExtendedViewPager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuncellemeTest {

	/**
	 * Expected row counts after a full update, in sayilar's table order: node, taxonomy, dosya,
	 * oku.
	 */
	private static final long[] STUB_SAYILARI = { 6, 8, 9, 3 };

	@Before
	public void hazirla() {
		asyncTaskSirali();
	}

	@Test
	public void acilistaYeniMekanSayisiGorunurIlkSeferSorulurEvetGunceller() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = ac();
		TextView rozet = (TextView) ekran.findViewById(R.id.tvguncel);
		assertEquals(View.VISIBLE, rozet.getVisibility());
		assertEquals("6", rozet.getText().toString());
		AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ekran.getString(R.string.guncelleme), shadowOf(soru).getTitle().toString());

		// Opening the screen again still shows 6 but raises no new dialog, so the question is
		// asked only once.
		assertEquals("6", ((TextView) ac().findViewById(R.id.tvguncel)).getText().toString());
		assertSame(soru, ShadowAlertDialog.getLatestAlertDialog());

		// Confirming the question leads to the same row counts as the update button.
		soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		bekle();
		assertArrayEquals(STUB_SAYILARI, sayilar());
	}

	@Test
	public void guncelleButonuVeriVeDosyalariIndirirSonraGuncelDerCevrimdisiUyarir() throws Exception {
		Seviye1_AnaKategoriListesi_Butonlu ekran = ac();
		ekran.findViewById(R.id.btnGuncelle).performClick();
		bekle();
		assertArrayEquals(STUB_SAYILARI, sayilar());
		assertEquals(ekran.getString(R.string.guncellemebasarili), ShadowToast.getTextOfLatestToast());
		// The badge hides once nothing new is left.
		assertEquals(View.GONE, ekran.findViewById(R.id.tvguncel).getVisibility());
		int dosyalar = 0;
		for (File klasor : new File("stubs/dosyalar/32").listFiles()) {
			for (File f : klasor.listFiles()) {
				// Each stub image must be saved byte for byte in the same subfolder under the
				// external storage folder for plaka 32, with .jpg or .png renamed to .ngz.
				File kayit = new File(Environment.getExternalStorageDirectory() + "/DalveRen/data/32/" + klasor.getName(),
						f.getName().replaceAll("\\.(jpg|png)$", ".ngz"));
				assertArrayEquals(kayit.getPath(), Files.readAllBytes(f.toPath()), Files.readAllBytes(kayit.toPath()));
				dosyalar++;
			}
		}
		// Nine files, matching the dosya count in STUB_SAYILARI.
		assertEquals(9, dosyalar);

		Seviye1_AnaKategoriListesi_Butonlu yeni = ac();
		assertEquals(View.GONE, yeni.findViewById(R.id.tvguncel).getVisibility());
		yeni.findViewById(R.id.btnGuncelle).performClick();
		// A second press with nothing new gives verilerzatenguncel; after cevrimdisi the same
		// press gives intyok instead.
		assertEquals(yeni.getString(R.string.verilerzatenguncel), ShadowToast.getTextOfLatestToast());
		cevrimdisi();
		yeni.findViewById(R.id.btnGuncelle).performClick();
		assertEquals(yeni.getString(R.string.intyok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aracKiralaSatiriVerileriSilipYenidenIndirirEklenenleriSayar() {
		senkronizeEt();
		Seviye1_AnaKategoriListesi_Listeli ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Listeli.class)
				.setup().get();
		// Position 7 is the eighth row of the list screen.
		ekran.getListView().performItemClick(null, 7, 7);
		bekle();
		assertArrayEquals(STUB_SAYILARI, sayilar());
		// The toast joins the place, category and file counts, each followed by its label, with
		// nothing added between the parts.
		assertEquals("6 " + ekran.getString(R.string.adetmekaneklendi) + "8 " + ekran.getString(R.string.adetkateklendi)
				+ "9 " + ekran.getString(R.string.adetdosyaeklendi), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guncellemedenSonraBaslangicEkraniSehrinResimleriniGosterir() {
		senkronizeEt();
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		// Only .ngz rows of plaka 32 count as city images, and the pager must have one page per
		// row.
		long resimler = DatabaseUtils.queryNumEntries(db, "dosya", "plaka = 32 AND dosyaadi LIKE '%.ngz'");
		db.close();
		assertEquals(6, resimler);
		assertEquals(resimler, ((ExtendedViewPager) ac().findViewById(R.id.vpResiler)).getAdapter().getCount());
	}

	private Seviye1_AnaKategoriListesi_Butonlu ac() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class)
				.setup().get();
		bekle();
		return ekran;
	}

	private long[] sayilar() {
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		String[] tablolar = { "node", "taxonomy", "dosya", "oku" };
		long[] sayilar = new long[4];
		for (int i = 0; i < 4; i++) {
			// queryNumEntries counts all rows of each table in the app's db.db.
			sayilar[i] = DatabaseUtils.queryNumEntries(db, tablolar[i]);
		}
		db.close();
		return sayilar;
	}
}
