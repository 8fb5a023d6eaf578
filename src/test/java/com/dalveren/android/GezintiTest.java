/*
 * Robolectric tests of browsing places. They check that sub-category choices are saved in default
 * preferences and sent as a "|"-terminated id list. They check the picture list's names,
 * categories, distances, images and menus, the search screen's matching of a messy query, the list
 * screen's trip row, and the Seviye1_Listadapter row count. Helpers walk down from the start
 * screen through each screen's button. The picture-list test also runs its background tasks one by
 * one from a queue.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveren.android.adapter.Seviye1_Listadapter;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;
import com.dalveren.android.yardimcilar.Sabitler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GezintiTest {

	@Before
	public void hazirla() {
		asyncTaskSirali();
	}

	private static Seviye1_AnaKategoriListesi_Butonlu baslangic() {
		return Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();
	}

	private static Seviye2_AltKategoriler altKategoriler() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = baslangic();
		ekran.findViewById(R.id.btnGezilecekYerler).performClick();
		return ac(ekran, Seviye2_AltKategoriler.class);
	}

	private static Seviye3_ResimliListe resimliListe() {
		Seviye2_AltKategoriler ekran = altKategoriler();
		ekran.findViewById(R.id.btnAra).performClick();
		return ac(ekran, Seviye3_ResimliListe.class);
	}

	private static CheckBox kutu(Activity ekran, int k) {
		return ((ListView) ekran.findViewById(R.id.listView1)).getChildAt(k).findViewById(R.id.checkBox1);
	}

	/**
	 * Asserts the "data" list size and returns the first entry's nid, so callers check both how
	 * many places were passed and which one comes first.
	 */
	private static int nid(Intent i, int boyut) {
		List<?> veri = (List<?>) i.getSerializableExtra("data");
		assertEquals(boyut, veri.size());
		return ((ListeGidilecekYerModeli) veri.get(0)).nid;
	}

	/**
	 * A hidden TextView counts as empty text, so hidden distance fields compare equal to "".
	 */
	private static String yazi(View satir, int id) {
		TextView t = satir.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void altKategoriSecimleriKaydedilirVeAraSeciliIdleriGonderir() {
		Seviye2_AltKategoriler ekran = altKategoriler();
		for (int k = 0; k < 8; k++) {
			assertEquals(Sabitler.altKategoriListesi(ekran).get(k).baslik, kutu(ekran, k).getText().toString());
		}
		kutu(ekran, 0).performClick();
		// Unchecking writes altkat1 as false; the default of true here makes the assert fail if
		// nothing was written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ekran).getBoolean("altkat1", true));

		// A fresh screen reads the saved choices back: box 0 stays off and box 1 stays on.
		ekran = altKategoriler();
		assertFalse(kutu(ekran, 0).isChecked());
		assertTrue(kutu(ekran, 1).isChecked());
		ekran.findViewById(R.id.btnAra).performClick();
		// Checked ids 2 to 8, each followed by "|", trailing bar included.
		assertEquals("2|3|4|5|6|7|8|", acildi(ekran, Seviye3_ResimliListe.class).getStringExtra("kategori"));
		for (int k = 1; k < 8; k++) {
			kutu(ekran, k).performClick();
		}
		ekran.findViewById(R.id.btnAra).performClick();
		// With every box off, Ara starts no screen.
		assertNull(shadowOf(ekran).getNextStartedActivity());
	}

	@Test
	public void resimliListeYerleriMesafeleriVeMenuleriGosterir() {
		Seviye3_ResimliListe ekran = resimliListe();
		// Before any synchronisation the list is empty, and the guncellestirmelisiniz toast asks
		// for an update.
		assertEquals(0, ekran.getListView().getCount());
		assertEquals(ekran.getString(R.string.guncellestirmelisiniz), ShadowToast.getTextOfLatestToast());

		senkronizeEt();
		konumVer(37.75, 30.55);
		ekran = resimliListe();
		ListView liste = ekran.getListView();
		String[] isimler = { "Yeşilyurt Tarihi Konağı", "Gülistan Kent Müzesi", "Çınaraltı Camii", "Lavanta Tepesi Seyir Noktası",
				"Söğütlü Göl Parkı" };
		// The fourth place shows no distance; the others show kilometres with one decimal.
		String[] km = { "1.7 km", "2.4 km", "1.0 km", "", "0.6 km" };
		assertEquals(6, liste.getCount());
		for (int k = 0; k < 5; k++) {
			View satir = liste.getChildAt(k);
			assertEquals(isimler[k], yazi(satir, R.id.tvBaslik));
			assertEquals(Sabitler.altKategoriIsminiVer(ekran, k + 1), yazi(satir, R.id.tvkategori));
			assertEquals(km[k], yazi(satir, R.id.tvKm));
			ImageView resim = satir.findViewById(R.id.ivResim);
			// Only the fourth row uses the resimyok resource; the other images are not created
			// from a resource id and report -1.
			assertEquals(k == 3 ? R.drawable.resimyok : -1, shadowOf(resim.getDrawable()).getCreatedFromResId());
		}
		assertEquals(4, ((BitmapDrawable) ((ImageView) liste.getChildAt(0).findViewById(R.id.ivResim)).getDrawable()).getBitmap().getWidth());

		// Row 1 opens the summary with a one-place list for nid 2; the map menu passes all six
		// places, with nid 1 first.
		liste.performItemClick(liste.getChildAt(1), 1, 1);
		assertEquals(2, nid(acildi(ekran, Seviye4_MekanOzetEkrani.class), 1));
		shadowOf(ekran).clickMenuItem(R.id.menu_harita);
		assertEquals(1, nid(acildi(ekran, Seviye5_Harita.class), 6));
		shadowOf(ekran).clickMenuItem(R.id.menu_ara);
		acildi(ekran, Ara.class);

		SharedPreferences.Editor tercih = PreferenceManager.getDefaultSharedPreferences(ekran).edit();
		// Only altkat4 stays on, so one place remains and the map menu shows the enlemyok toast
		// instead of opening the map.
		for (int k = 1; k <= 8; k++) {
			tercih.putBoolean("altkat" + k, k == 4);
		}
		tercih.commit();
		ekran = resimliListe();
		assertEquals(1, ekran.getListView().getCount());
		shadowOf(ekran).clickMenuItem(R.id.menu_harita);
		assertEquals(ekran.getString(R.string.enlemyok), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ekran).getNextStartedActivity());

		// Yol tarifi bulunamayan yer mesafesiz kalır, sıradaki yerin mesafesi yine gelir.
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		// A latitude of 95 is beyond 90, the largest valid value.
		db.execSQL("UPDATE node SET enlem = '95' WHERE nid = 1");
		db.close();
		ArrayDeque<Runnable> isler = new ArrayDeque<>();
		// Tasks are queued instead of run, so each one is started by hand below and followed by
		// bekle before the next.
		ShadowPausedAsyncTask.overrideExecutor(isler::add);
		liste = Robolectric.buildActivity(Seviye3_ResimliListe.class,
				new Intent(baglam(), Seviye3_ResimliListe.class).putExtra("kategori", "1|2|")).setup().get().getListView();
		// At most five runs, and the queue must be empty afterwards, so no task is left waiting.
		for (int k = 0; k < 5 && !isler.isEmpty(); k++) {
			isler.poll().run();
			bekle();
		}
		assertEquals("", yazi(liste.getChildAt(0), R.id.tvKm));
		assertEquals("2.4 km", yazi(liste.getChildAt(1), R.id.tvKm));
		assertTrue(isler.isEmpty());
	}

	@Test
	public void araYazilanMetniSadelestirerekYerBulur() {
		senkronizeEt();
		Seviye1_AnaKategoriListesi_Butonlu bas = baslangic();
		shadowOf(bas).clickMenuItem(R.id.menu_ara);
		Ara ara = ac(bas, Ara.class);
		// Spaces, capitals, the circumflex, the comma and the dot must not stop the match with
		// Lavanta Tepesi.
		ara.searchView.setQuery(" LAVÂN,TA. ", false);
		ListView liste = ara.getListView();
		assertEquals(1, liste.getAdapter().getCount());
		assertEquals("Lavanta Tepesi Seyir Noktası", ((ListeGidilecekYerModeli) liste.getAdapter().getItem(0)).isim);

		liste.performItemClick(null, 0, 0);
		// Both the summary and the map receive only the single found place, nid 4.
		assertEquals(4, nid(acildi(ara, Seviye4_MekanOzetEkrani.class), 1));
		shadowOf(ara).clickMenuItem(R.id.menu_harita);
		assertEquals(4, nid(acildi(ara, Seviye5_Harita.class), 1));

		// An empty query lists nothing rather than every place.
		ara.searchView.setQuery("", false);
		assertEquals(0, ara.getListView().getAdapter().getCount());
	}

	@Test
	public void listeliEkranGeziSatiriResimliListeyiAcar() {
		senkronizeEt();
		Seviye1_AnaKategoriListesi_Listeli ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Listeli.class).setup().get();
		ekran.getListView().performItemClick(null, 0, 0);
		Intent i = acildi(ekran, Seviye3_ResimliListe.class);
		// The list screen's first row sends the single category "1" with no trailing bar, and the
		// list shows one place.
		assertEquals("1", i.getStringExtra("kategori"));
		ListView liste = Robolectric.buildActivity(Seviye3_ResimliListe.class, i).setup().get().getListView();
		assertEquals(1, liste.getCount());
		assertEquals("Yeşilyurt Tarihi Konağı", yazi(liste.getChildAt(0), R.id.tvBaslik));
	}

	@Test
	public void seviye1ListadapterListesiKadarSatirGosterir() {
		ArrayList<HashMap<String, String>> satirlar = new ArrayList<>();
		for (String ikon : new String[] { "gezi", "barkod" }) {
			HashMap<String, String> satir = new HashMap<>();
			satir.put("baslik", "B " + ikon);
			satir.put("ikon", ikon);
			satirlar.add(satir);
		}
		Seviye1_Listadapter adapter = new Seviye1_Listadapter(baglam(), satirlar);
		ListView liste = new ListView(baglam());
		liste.setAdapter(adapter);
		assertEquals(2, liste.getCount());
		// Removing a row from the same list and notifying shrinks the count, so the adapter reads
		// the caller's list rather than a copy.
		satirlar.remove(1);
		adapter.notifyDataSetChanged();
		assertEquals(1, liste.getCount());
		View satir = adapter.getView(0, null, liste);
		assertEquals("B gezi", yazi(satir, R.id.label));
		// The ikon value "gezi" selects the gezi drawable.
		assertEquals(R.drawable.gezi, shadowOf(((ImageView) satir.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}
}
