/*
 * Robolectric tests for the Seviye5_Harita screen, opened either from the place list's map menu or
 * through the summary screen's route link. Each test first fills the tables with senkronizeEt,
 * then builds a Seviye3_ResimliListe whose field the helpers click on. The tests check the markers
 * and map centre, the route line and its distance toast, and the dialog or toast shown when there
 * is no GPS location or no network. The XML parser property is set before each test and cleared
 * after it.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HaritaTest {

	/**
	 * JAXP system property key that chooses the DocumentBuilderFactory implementation; hazirla
	 * sets it and bitir clears it, so it holds for one test at a time.
	 */
	private static final String DBF = "javax.xml.parsers.DocumentBuilderFactory";
	private Seviye3_ResimliListe liste;

	@Before
	public void hazirla() {
		// Android'in XML ayrıştırıcısı, cihazdaki gibi
		System.setProperty(DBF, "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
		// Must run before the list is built, so the list reads filled tables.
		senkronizeEt();
		liste = Robolectric.buildActivity(Seviye3_ResimliListe.class, new Intent().putExtra("kategori", "1|2|3|4|")).setup().get();
	}

	@After
	public void bitir() {
		// Without this the Harmony factory would stay selected for test classes that run later in
		// the same JVM.
		System.clearProperty(DBF);
	}

	/**
	 * setup() takes the activity through create, start and resume; bekle() then runs work posted
	 * to the main looper, so results arrive before any assertion.
	 */
	private Seviye5_Harita harita(Intent intent) {
		Seviye5_Harita ekran = Robolectric.buildActivity(Seviye5_Harita.class, intent).setup().get();
		bekle();
		return ekran;
	}

	/**
	 * Opens the first row's summary with the intent the list started, clicks tvYolTarifi and
	 * returns the intent that click starts. MekanOzetTest shows this intent carries "yoltarifi" =
	 * "al".
	 */
	private Intent yolTarifiIntent() {
		liste.getListView().performItemClick(null, 0, 0);
		Seviye4_MekanOzetEkrani ozet = Robolectric.buildActivity(Seviye4_MekanOzetEkrani.class,
				shadowOf(liste).getNextStartedActivity()).setup().get();
		ozet.findViewById(R.id.tvYolTarifi).performClick();
		return shadowOf(ozet).getNextStartedActivity();
	}

	@Test
	public void haritaMenusuKoordinatliMekanlariIsaretler() {
		shadowOf(liste).clickMenuItem(R.id.menu_harita);
		Seviye5_Harita ekran = harita(shadowOf(liste).getNextStartedActivity());

		List<Marker> isaretler = new ArrayList<>();
		// Every overlay is cast, so any overlay that is not a Marker fails the test with a
		// ClassCastException.
		for (Overlay o : ekran.harita.getOverlays()) {
			isaretler.add((Marker) o);
		}
		assertEquals(3, isaretler.size());
		String[] isimler = { "Yeşilyurt Tarihi Konağı", "Gülistan Kent Müzesi", "Çınaraltı Camii" };
		for (int i = 0; i < 3; i++) {
			assertEquals(isimler[i], isaretler.get(i).getTitle());
		}
		assertEquals("Hisar Mahallesi, Çınar Sokak No:1, Merkez / Isparta", isaretler.get(2).getSnippet());
		assertEquals(new GeoPoint(37.7589, 30.5521), isaretler.get(2).getPosition());
		// The expected centre, 37.7648 / 30.5566, is the same point the route test reaches at the
		// end of its line for row 0, checked to within 1e-4 degrees.
		IGeoPoint merkez = ekran.harita.getMapCenter();
		assertEquals(37.7648, merkez.getLatitude(), 1e-4);
		assertEquals(30.5566, merkez.getLongitude(), 1e-4);
	}

	@Test
	public void yolTarifiKonumdanMekanaCizgiVeMesafeGosterir() {
		Intent intent = yolTarifiIntent();
		// The location is set after the intent is built but before the activity is created, so the
		// activity finds it as the last known GPS fix.
		konumVer(37.76, 30.55);
		Seviye5_Harita ekran = harita(intent);

		assertEquals(2, ekran.harita.getOverlays().size());
		// The route is expected at overlay index 1.
		Polyline yol = (Polyline) ekran.harita.getOverlays().get(1);
		List<GeoPoint> noktalar = yol.getActualPoints();
		assertEquals(new GeoPoint(37.76, 30.55), noktalar.get(0));
		assertEquals(new GeoPoint(37.7648, 30.5566), noktalar.get(noktalar.size() - 1));
		// The toast text is compared exactly, so the distance must be formatted with one decimal
		// and the " km" suffix.
		assertEquals("0.8 km", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void konumYoksaAyarlarCevrimdisiysaUyariVerir() {
		Intent intent = yolTarifiIntent();
		// Clears earlier dialogs so getLatestAlertDialog returns the one this activity shows.
		ShadowAlertDialog.reset();
		harita(intent);
		assertEquals(baglam().getString(R.string.gpsbaslik),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Second phase: the same intent, now with a location but no active network. The result is
		// a toast and one overlay, so no line is drawn.
		konumVer(37.76, 30.55);
		cevrimdisi();
		Seviye5_Harita ekran = harita(intent);
		assertEquals(baglam().getString(R.string.intyok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ekran.harita.getOverlays().size());
	}
}
