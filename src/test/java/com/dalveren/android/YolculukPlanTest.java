/*
 * Robolectric tests for trip plans: the plan list reached from the main screen, its day list, each
 * day's place list, and the flow that adds a place from its summary. Helpers drive the create
 * dialog and list clicks. They also read and write db.db directly: sorgu checks the yolplan and
 * yolplangunler tables, and gunlereEkle inserts day rows without the UI. senkronizeEt runs before
 * each test so the places exist.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;

import java.util.ArrayDeque;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YolculukPlanTest {

	@Before
	public void hazirla() {
		senkronizeEt();
	}

	@Test
	public void planOlusturmaBaslikVeGunSayisiniDenetlerYeniPlaniUsteListeler() {
		Activity p = planlar();
		// With no plans the list screen shows hicplanyok.
		toast(R.string.hicplanyok);
		// An empty title and a day count of "0" both get planadiniyaz, and a count that is not a
		// number gets hatatekrardene. None of these creates a row, which the count of "0"
		// confirms.
		planOlustur(p, "", "2");
		toast(R.string.planadiniyaz);
		planOlustur(p, "Gezi", "0");
		toast(R.string.planadiniyaz);
		planOlustur(p, "Gezi", "iki");
		toast(R.string.hatatekrardene);
		assertEquals("0", sorgu("SELECT COUNT(*) FROM yolplan"));
		planOlustur(p, "Gezi", "2");
		planOlustur(p, "Tur", "1");
		toast(R.string.planolusturuldu);
		// The newer plan is listed first; rows are the adapter items' toString values.
		assertEquals("Tur|Gezi|", satirlar(p));
		assertEquals("2", sorgu("SELECT COUNT(*) FROM yolplan"));
	}

	@Test
	public void uzunBasmaPlaniVeGunleriniSilerArdindakiTiklamaPlaniAcmaz() {
		Activity p = planlar();
		planOlustur(p, "Gezi", "2");
		planOlustur(p, "Tur", "1");
		// Plan tid 1 gets nid 1 on day 1; plan tid 2 gets nids 2 and 3 on day 1.
		gunlereEkle(1, 1, 1);
		gunlereEkle(2, 1, 2, 3);
		// Row 0 is Tur (tid 2, since newest is on top). Confirming the dialog deletes that plan
		// and its day rows, leaving only tid 1 in both tables.
		liste(p).getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		bekle();
		toast(R.string.plansilindi);
		assertEquals("Gezi|", satirlar(p));
		assertEquals("1", sorgu("SELECT group_concat(tid) FROM yolplan"));
		assertEquals("1", sorgu("SELECT group_concat(tid) FROM yolplangunler"));
		// The first click after the delete must start nothing; only the second opens the day list,
		// with tid 1.
		tikla(p, 0);
		assertNull(shadowOf(p).getNextStartedActivity());
		tikla(p, 0);
		assertEquals(1, acildi(p, YolculukPlanlariGunler.class).getIntExtra("tid", 0));
	}

	@Test
	public void planaDokununcaGunlerSiralanirGuneDokununcaOGununListesiAcilir() {
		Activity p = planlar();
		planOlustur(p, "Gezi", "3");
		tikla(p, 0);
		Activity g = ac(p, YolculukPlanlariGunler.class);
		assertEquals("1. Gün|2. Gün|3. Gün|", satirlar(g));
		// Position 2 is the third day, so the intent carries gun 3.
		tikla(g, 2);
		Intent i = acildi(g, YolculukPlan_ResimliListe.class);
		assertEquals(1, i.getIntExtra("tid", 0));
		assertEquals(3, i.getIntExtra("gun", 0));
	}

	@Test
	public void gununMekanlariEklenmeSirasiylaListelenirMesafeKendiSatirinaYazilir() {
		Activity p = planlar();
		planOlustur(p, "Gezi", "3");
		// Twelve entries, out of order and with repeats, to show the list keeps insertion order
		// and does not dedupe.
		int[] nidler = { 5, 3, 1, 2, 6, 4, 5, 3, 1, 2, 6, 4 };
		gunlereEkle(1, 1, nidler);
		// Day 2 holds only nid 4, which gives the enlemyok toast from the map menu. Day 3 stays
		// empty and gives hicmekaneklenmemis.
		gunlereEkle(1, 2, 4);
		tikla(p, 0);
		Activity g = ac(p, YolculukPlanlariGunler.class);
		tikla(g, 2);
		ac(g, YolculukPlan_ResimliListe.class);
		toast(R.string.hicmekaneklenmemis);
		tikla(g, 1);
		shadowOf(ac(g, YolculukPlan_ResimliListe.class)).clickMenuItem(R.id.menu_harita);
		toast(R.string.enlemyok);

		ArrayDeque<Runnable> isler = new ArrayDeque<>();
		// From here AsyncTasks are queued instead of run, so the test chooses when each distance
		// result arrives.
		ShadowPausedAsyncTask.overrideExecutor(isler::add);
		konumVer(37.76, 30.55);
		tikla(g, 0);
		Activity y = ac(g, YolculukPlan_ResimliListe.class);
		ListView l = liste(y);
		// Scrolls so that child view 0 shows place 3 while place 0's result is delivered. A result
		// written into a reused row view would show up here.
		l.setSelection(3);
		bekle();
		isler.poll().run();
		bekle();
		// 0. mekanın mesafesi geldi; ilk görünen satır 3. mekanınki, boş kalmalı
		assertFalse(mekan(l, 0).km.isEmpty());
		TextView km = l.getChildAt(0).findViewById(R.id.tvKm);
		assertEquals(View.GONE, km.getVisibility());
		while (!isler.isEmpty()) {
			isler.poll().run();
			bekle();
		}
		// Once every task has run, the visible row shows place 3's own distance.
		assertEquals(mekan(l, 3).km, km.getText().toString());
		for (int i = 0; i < nidler.length; i++) {
			assertEquals(nidler[i], mekan(l, i).nid);
			// A distance must appear exactly for places that have a latitude.
			assertEquals(mekan(l, i).enlem.isEmpty(), mekan(l, i).km.isEmpty());
		}
		tikla(y, 0);
		acildi(y, Seviye4_MekanOzetEkrani.class);
		shadowOf(y).clickMenuItem(R.id.menu_harita);
		acildi(y, Seviye5_Harita.class);
		shadowOf(y).clickMenuItem(R.id.menu_ara);
		acildi(y, Ara.class);

		// Yol tarifi bulunamayan ilk yer mesafesiz kalır, sıradakiler yine sorulur.
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		// Latitude 95 is outside ±90, so nid 5 (positions 0 and 6) cannot get a route.
		db.execSQL("UPDATE node SET enlem = '95' WHERE nid = 5");
		db.close();
		tikla(g, 0);
		l = liste(ac(g, YolculukPlan_ResimliListe.class));
		// Capped at 3 × 12 = 36 runs, so tasks that keep requeuing cannot loop forever; the queue
		// must then be empty.
		for (int i = 0; i < 3 * nidler.length && !isler.isEmpty(); i++) {
			isler.poll().run();
			bekle();
		}
		assertTrue(isler.isEmpty());
		// Position 0 (nid 5) stays without a distance while position 1 (nid 3) still gets one.
		assertTrue(mekan(l, 0).km.isEmpty());
		assertFalse(mekan(l, 1).km.isEmpty());
	}

	@Test
	public void mekanOzetindenPlaninGununeEklenirVeOGununListesindeGorunur() {
		Activity s3 = Robolectric.buildActivity(Seviye3_ResimliListe.class,
				new Intent(baglam(), Seviye3_ResimliListe.class).putExtra("kategori", "1|2|3|4|")).setup().get();
		// The nid is read from row 1's model before the click, to check it after the add.
		int nid = mekan(liste(s3), 1).nid;
		tikla(s3, 1);
		Activity s4 = ac(s3, Seviye4_MekanOzetEkrani.class);
		s4.findViewById(R.id.btnPlanaAl).performClick();
		Activity e = ac(s4, YolculukPlanlariEKLEMEKISMI.class);
		planOlustur(e, "Gezi", "2");
		toast(R.string.planolusturuldu);
		assertEquals("Gezi|", satirlar(e));
		tikla(e, 0);
		// Choosing a plan finishes this screen and opens the add-mode day list.
		assertTrue(e.isFinishing());
		Activity g = ac(e, YolculukPlanlariGunlerEKLEMEKISMI.class);
		assertEquals("1. Gün|2. Gün|", satirlar(g));
		// Position 1 is day 2, so the stored row must be tid 1, day 2 and this nid.
		tikla(g, 1);
		toast(R.string.bumekanplanaalindi);
		assertTrue(g.isFinishing());
		assertEquals("1,2," + nid, sorgu("SELECT tid || ',' || gun || ',' || nid FROM yolplangunler"));

		Activity p = planlar();
		tikla(p, 0);
		Activity pg = ac(p, YolculukPlanlariGunler.class);
		tikla(pg, 1);
		ListView l = liste(ac(pg, YolculukPlan_ResimliListe.class));
		assertEquals(1, l.getCount());
		assertEquals(nid, mekan(l, 0).nid);
	}

	/**
	 * Goes through the main screen's button, so the test also checks that this route opens
	 * YolculukPlanlari.
	 */
	private Activity planlar() {
		Activity a = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();
		a.findViewById(R.id.btnYolculukPlanlamasi).performClick();
		return ac(a, YolculukPlanlari.class);
	}

	/**
	 * Fills the menu's create dialog and confirms it. bekle() lets the save and list refresh
	 * finish before the caller checks the toast or the rows.
	 */
	private void planOlustur(Activity a, String baslik, String gun) {
		shadowOf(a).clickMenuItem(R.id.menu_yolplan);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etbaslik)).setText(baslik);
		((EditText) d.findViewById(R.id.etgunsayisi)).setText(gun);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		bekle();
	}

	private ListView liste(Activity a) {
		View v = a.findViewById(R.id.lvYolculukPlanlari);
		// Plan screens use lvYolculukPlanlari; list activities use android.R.id.list.
		return (ListView) (v != null ? v : a.findViewById(android.R.id.list));
	}

	private void tikla(Activity a, int p) {
		liste(a).performItemClick(null, p, p);
	}

	private ListeGidilecekYerModeli mekan(ListView l, int p) {
		return (ListeGidilecekYerModeli) l.getItemAtPosition(p);
	}

	private String satirlar(Activity a) {
		ListAdapter ad = liste(a).getAdapter();
		String s = "";
		for (int i = 0; i < ad.getCount(); i++) {
			// Joins each item's toString with a trailing "|", so two plans give "Tur|Gezi|" and an
			// empty list gives "".
			s += ad.getItem(i) + "|";
		}
		return s;
	}

	private void toast(int id) {
		// Compares only the latest toast, so the call must follow the action that shows it.
		assertEquals(baglam().getString(id), ShadowToast.getTextOfLatestToast());
	}

	private String sorgu(String sql) {
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		// Returns the first column of the first row as a string.
		String s = DatabaseUtils.stringForQuery(db, sql, null);
		db.close();
		return s;
	}

	private void gunlereEkle(int tid, int gun, int... nidler) {
		SQLiteDatabase db = baglam().openOrCreateDatabase("db.db", 0, null);
		for (int n : nidler) {
			// Bound arguments; the rows go straight into the table, skipping the UI.
			db.execSQL("INSERT INTO yolplangunler (tid, gun, nid) VALUES (?, ?, ?)", new Object[] { tid, gun, n });
		}
		db.close();
	}
}
