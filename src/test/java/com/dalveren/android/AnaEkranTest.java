/*
 * Robolectric tests of the start screens, run with AsyncTasks made sequential and the device
 * offline. They cover the button screen's city name, its visible buttons and its one-page image
 * pager, and the activities its buttons and search menu start. They also cover the full-screen
 * image view, opened by tapping and closed with the back key, and the eight category rows of the
 * list screen.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveren.android.view.ExtendedViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest {

	@Before
	public void hazirla() {
		asyncTaskSirali();
		cevrimdisi();
	}

	@Test
	public void baslangicEkraniSehriButonlariVeYerTutucuResmiGosterir() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();

		assertEquals("Isparta", ((TextView) ekran.findViewById(R.id.tvSehirIsmi)).getText().toString());
		for (int id : new int[] { R.id.btnGezilecekYerler, R.id.btnYolculukPlanlamasi, R.id.btnBarkodOkuyucu, R.id.btnGuncelle }) {
			assertEquals(View.VISIBLE, ekran.findViewById(id).getVisibility());
		}
		// Without synchronised data the pager holds a single page.
		assertEquals(1, ((ExtendedViewPager) ekran.findViewById(R.id.vpResiler)).getAdapter().getCount());
	}

	@Test
	public void butonlarVeAramaMenusuEkranlariAcar() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();
		int[] butonlar = { R.id.btnGezilecekYerler, R.id.btnYolculukPlanlamasi, R.id.btnBarkodOkuyucu };
		Class<?>[] ekranlar = { Seviye2_AltKategoriler.class, YolculukPlanlari.class, Barkod.class };
		for (int i = 0; i < butonlar.length; i++) {
			ekran.findViewById(butonlar[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against the activity that click started.
			assertEquals(ekranlar[i].getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(ekran).clickMenuItem(R.id.menu_ara);
		assertEquals(Ara.class.getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resmeDokununcaTamEkranAcilirGeriIleKapanir() {
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();
		View genel = ekran.findViewById(R.id.rvGenel), buyuk = ekran.findViewById(R.id.vpResilerBuyuk);
		assertEquals(View.GONE, buyuk.getVisibility());

		((ExtendedViewPager) ekran.findViewById(R.id.vpResiler)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, buyuk.getVisibility());
		assertEquals(View.GONE, genel.getVisibility());

		// Back must be consumed (true) while the large pager is open, and it restores the normal
		// view.
		assertTrue(ekran.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, buyuk.getVisibility());
		assertEquals(View.VISIBLE, genel.getVisibility());
	}

	@Test
	public void listeliEkranSekizAnaKategoriyiGosterir() {
		Seviye1_AnaKategoriListesi_Listeli ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Listeli.class).setup().get();
		ListView liste = ekran.getListView();
		int[] basliklar = { R.string.kat_1, R.string.kat_2, R.string.kat_3, R.string.kat_4, R.string.kat_5, R.string.kat_6,
				R.string.kat_7, R.string.kat_8 };
		assertEquals(8, liste.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			// Each row is built fresh with a null convertView, and its label is compared to
			// kat_1..kat_8 in order.
			View satir = liste.getAdapter().getView(i, null, liste);
			assertEquals(ekran.getString(basliklar[i]), ((TextView) satir.findViewById(R.id.label)).getText().toString());
		}
	}
}
