/*
 * Robolectric tests of the barcode screen, launched with the same intent the start screen's
 * barcode button sends. A scanned code opens the place summary; cancelled and unmatched codes
 * close the screen without opening anything; with no scanner, a Turkish install dialog appears.
 * The oku helper fakes an installed scanner and feeds Barkod a scan result.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarkodTest {

	private static final String TARA = "com.google.zxing.client.android.SCAN";
	private Intent barkodIntent;

	@Before
	public void hazirla() {
		senkronizeEt();
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class).setup().get();
		ekran.findViewById(R.id.btnBarkodOkuyucu).performClick();
		// Kept so each test starts Barkod exactly as the start screen does.
		barkodIntent = shadowOf(ekran).getNextStartedActivity();
	}

	private Barkod oku(int sonuc, String metin) throws Exception {
		ComponentName okuyucu = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filtre = new IntentFilter(TARA);
		filtre.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an activity with the SCAN filter makes a scanner look installed, so Barkod
		// starts the scan instead of showing the install dialog.
		shadowOf(baglam().getPackageManager()).addActivityIfNotPresent(okuyucu);
		shadowOf(baglam().getPackageManager()).addIntentFilterForActivity(okuyucu, filtre);

		Barkod barkod = Robolectric.buildActivity(Barkod.class, barkodIntent).setup().get();
		Intent tarama = shadowOf(barkod).getNextStartedActivity();
		assertEquals(TARA, tarama.getAction());
		assertEquals(okuyucu.getPackageName(), tarama.getPackage());
		// SCAN_RESULT carries the scanned text, and the result is returned for the scan intent
		// Barkod started.
		shadowOf(barkod).receiveResult(tarama, sonuc, new Intent().putExtra("SCAN_RESULT", metin));
		// Barkod closes after every result, whether a place opened or not.
		assertTrue(barkod.isFinishing());
		return barkod;
	}

	@Test
	public void okunanBarkodunMekaniOzetEkranindaAcilir() throws Exception {
		// The code holds both 32 and 2; nid 2 shows that the last number is used.
		Intent ozet = shadowOf(oku(Activity.RESULT_OK, "http://www.cityguide.example/32/mekan/2")).getNextStartedActivity();

		assertEquals(Seviye4_MekanOzetEkrani.class.getName(), ozet.getComponent().getClassName());
		assertEquals(2, ozet.getIntExtra("nid", 0));
		Seviye4_MekanOzetEkrani ekran = Robolectric.buildActivity(Seviye4_MekanOzetEkrani.class, ozet).setup().get();
		assertEquals("Gülistan Kent Müzesi", ((TextView) ekran.findViewById(R.id.tvBaslik)).getText().toString());
		// Mekanın Türkçe sesi var: dinle düğmesi açık.
		assertTrue(ekran.findViewById(R.id.btnDinle).isEnabled());
	}

	@Test
	public void iptalVeOkunamayanBarkodMekanAcmadanKapanir() throws Exception {
		ShadowToast.reset();
		// A cancelled scan brings no text, so there is neither a new screen nor a toast.
		assertNull(shadowOf(oku(Activity.RESULT_CANCELED, null)).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The first text has no digits and gives nid 0; 99 has no node row; both end in the
		// barkodmekanyok toast.
		for (String metin : new String[] { "mekan yok", "http://www.cityguide.example/mekan/99" }) {
			ShadowToast.reset();
			assertNull(shadowOf(oku(Activity.RESULT_OK, metin)).getNextStartedActivity());
			assertEquals(baglam().getString(R.string.barkodmekanyok), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void okuyucuYoksaTurkceKurulumPenceresiCikar() {
		// oku is not called here, so no scanner is registered and the install dialog appears.
		Robolectric.buildActivity(Barkod.class, barkodIntent).setup();
		AlertDialog pencere = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("Barkod okuyucu yüklensin mi?", shadowOf(pencere).getTitle().toString());
		assertEquals("Bu işlem için bir barkod okuyucu uygulaması gerekiyor. Yüklemek ister misiniz?",
				shadowOf(pencere).getMessage().toString());
		assertEquals("Evet", pencere.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Hayır", pencere.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
