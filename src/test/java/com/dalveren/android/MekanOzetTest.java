/*
 * Robolectric tests for Seviye4_MekanOzetEkrani and the screens its buttons open. mekan(n) reaches
 * a summary through the real path: it builds the place list, clicks row n and opens whatever
 * activity that click started. The tests cover the text fields, the image pager and its full-size
 * mode, disabled buttons for places missing data, and the intent each button starts. They also
 * cover the reading screen's WebView content and the Dinle player's play, pause and teardown
 * behaviour. A BitmapFactory shadow simulates memory failure while decoding images.
 */
package com.dalveren.android;

import static com.dalveren.android.TestAraclari.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalveren.android.view.ExtendedViewPager;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MekanOzetTest {

	@Before
	public void hazirla() {
		// Every test needs filled tables before any list is built.
		senkronizeEt();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call after a click reads that
	 * click's intent and not an earlier one.
	 */
	private static Intent sonraki(Activity ekran) {
		return shadowOf(ekran).getNextStartedActivity();
	}

	/** Seviye3'te tid 1..4 listesinde satira dokunur; satir n, nid n+1'dir. */
	private static Seviye4_MekanOzetEkrani mekan(int satir) {
		Seviye3_ResimliListe liste = Robolectric.buildActivity(Seviye3_ResimliListe.class,
				new Intent(baglam(), Seviye3_ResimliListe.class).putExtra("kategori", "1|2|3|4|")).setup().get();
		ListView lv = liste.getListView();
		// The view is null and both position and id are set to the row number.
		lv.performItemClick(null, satir, satir);
		// ac also asserts that the started activity is a Seviye4_MekanOzetEkrani.
		return ac(liste, Seviye4_MekanOzetEkrani.class);
	}

	private static String yazi(Activity ekran, int id) {
		return ((TextView) ekran.findViewById(id)).getText().toString();
	}

	@Test
	public void mekanOzetiBilgileriVeResimleriGosterirResimTamEkranAcilirGeriIleKapanir() {
		Seviye4_MekanOzetEkrani ekran = mekan(0);
		assertEquals("Yeşilyurt Tarihi Konağı", yazi(ekran, R.id.tvBaslik));
		assertEquals("Kutlubey Mahallesi, Çeşme Sokak No:12, Merkez / Isparta", yazi(ekran, R.id.tvAdres));
		assertEquals("0246 223 45 67", yazi(ekran, R.id.tvTelefon));
		// Row 0 has two images in its pager.
		ExtendedViewPager resimler = (ExtendedViewPager) ekran.findViewById(R.id.vpResiler);
		assertEquals(2, resimler.getAdapter().getCount());
		View kaydir = ekran.findViewById(R.id.scrollView1), buyuk = ekran.findViewById(R.id.vpResilerBuyuk);

		// Clicking the first page shows the full-size pager and hides the scroll view. Back must
		// reverse this.
		resimler.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, buyuk.getVisibility());
		assertEquals(View.GONE, kaydir.getVisibility());
		// true means the back key was consumed by closing the full-size view, not passed on to
		// finish the activity.
		assertTrue(ekran.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, buyuk.getVisibility());
		assertEquals(View.VISIBLE, kaydir.getVisibility());
	}

	/** Tam boy açılışta belleği yetmeyen resimler. */
	@Implements(BitmapFactory.class)
	public static class BellekYetmez extends ShadowBitmapFactory {
		/**
		 * Only the single-argument decodeFile is replaced, and it throws with the path as its
		 * message. Other decode overloads keep the inherited shadow behaviour.
		 */
		@Implementation
		protected static Bitmap decodeFile(String yol) {
			throw new OutOfMemoryError(yol);
		}
	}

	@Test
	@Config(shadows = BellekYetmez.class)
	public void bellegiYetmeyenResimlerKucultulerekGosterilir() {
		ExtendedViewPager resimler = (ExtendedViewPager) mekan(0).findViewById(R.id.vpResiler);
		assertEquals(2, resimler.getAdapter().getCount());
	}

	/**
	 * Asserts both halves together: a disabled button must have a ColorDrawable background in
	 * pasifbuton, and an enabled one must not.
	 */
	private static void pasifmi(Activity ekran, int id, boolean pasif) {
		Button b = ekran.findViewById(id);
		assertEquals(!pasif, b.isEnabled());
		assertEquals(pasif, b.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) b.getBackground()).getColor() == ekran.getColor(R.color.pasifbuton));
	}

	@Test
	public void verisiOlmayanButonlarPasifOlur() {
		// Row 2 has no phone, so Ara, Dinle and Oku are disabled while Harita stays enabled.
		Seviye4_MekanOzetEkrani telefonsuz = mekan(2);
		for (int id : new int[] { R.id.btnAra, R.id.btnDinle, R.id.btnOku }) {
			pasifmi(telefonsuz, id, true);
		}
		pasifmi(telefonsuz, R.id.btnHarita, false);

		// Row 3 has no location, so Harita is disabled and the route row is hidden, while call and
		// read stay enabled.
		Seviye4_MekanOzetEkrani konumsuz = mekan(3);
		pasifmi(konumsuz, R.id.btnHarita, true);
		pasifmi(konumsuz, R.id.btnAra, false);
		pasifmi(konumsuz, R.id.btnOku, false);
		assertEquals(View.GONE, konumsuz.findViewById(R.id.llYolTarifi).getVisibility());
	}

	/**
	 * Covers the unchecked cast of the "data" extra further down.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void butonlarAramaOkumaDinlemePlanVeHaritaEkranlariniAcar() {
		Seviye4_MekanOzetEkrani ekran = mekan(0);
		ekran.findViewById(R.id.btnAra).performClick();
		Intent i = sonraki(ekran);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		// Rebuilds the tel: URI from its parts; the scheme-specific part keeps the spaces in the
		// number.
		assertEquals("tel:0246 223 45 67", i.getScheme() + ":" + i.getData().getSchemeSpecificPart());

		ekran.findViewById(R.id.btnOku).performClick();
		i = sonraki(ekran);
		assertEquals(Oku_Activty.class.getName(), i.getComponent().getClassName());
		// Row 0 maps to nid 1.
		assertEquals(1, i.getIntExtra("nid", 0));
		assertEquals("Yeşilyurt Tarihi Konağı", i.getStringExtra("baslik"));

		ekran.findViewById(R.id.btnDinle).performClick();
		assertEquals(Dinle.class.getName(), sonraki(ekran).getComponent().getClassName());

		ekran.findViewById(R.id.btnPlanaAl).performClick();
		i = sonraki(ekran);
		assertEquals(YolculukPlanlariEKLEMEKISMI.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("nid", 0));

		ekran.findViewById(R.id.btnHarita).performClick();
		i = sonraki(ekran);
		assertEquals(Seviye5_Harita.class.getName(), i.getComponent().getClassName());
		// The map intent carries an ArrayList of place models whose first entry is nid 1.
		assertEquals(1, ((ArrayList<ListeGidilecekYerModeli>) i.getSerializableExtra("data")).get(0).nid);
		// The map button sends no "yoltarifi" extra, while the route link below sends "al".
		// Seviye5_Harita tells the two modes apart by this extra.
		assertNull(i.getStringExtra("yoltarifi"));

		ekran.findViewById(R.id.tvYolTarifi).performClick();
		i = sonraki(ekran);
		assertEquals(Seviye5_Harita.class.getName(), i.getComponent().getClassName());
		assertEquals("al", i.getStringExtra("yoltarifi"));
	}

	@Test
	public void okuEkraniBaslikVeTurkceMetniGosterir() {
		Seviye4_MekanOzetEkrani mekan = mekan(0);
		mekan.findViewById(R.id.btnOku).performClick();
		Oku_Activty ekran = ac(mekan, Oku_Activty.class);
		assertEquals("Yeşilyurt Tarihi Konağı", yazi(ekran, R.id.textView1));
		WebView wv = (WebView) ekran.findViewById(R.id.webView1);
		// Reads what was last passed to loadDataWithBaseURL and checks that it contains a fragment
		// of the place's text.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("ahşap cumbaları ve taş avlusuyla"));
	}

	/**
	 * mediaPlayer is a private field of Dinle, so reflection is the only way to reach the player.
	 */
	private static MediaPlayer oynatici(Dinle ekran) throws Exception {
		Field f = Dinle.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(ekran);
	}

	@Test
	public void dinleEkraniSesiCalarCubukIlerlerButonDuraklatirVeResimleriGosterir() throws Exception {
		// Oynatıcı, geçersiz durumdaki çağrılara cihazdaki gibi karşılık verir.
		ShadowMediaPlayer.setCreateListener((mp, g) -> g.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Seviye4_MekanOzetEkrani mekan = mekan(0);
		mekan.findViewById(R.id.btnDinle).performClick();
		// Ses dosyası okunamıyor: oynatıcı hazırlanmadığı için başlatılmaz, hataya düşmez.
		ShadowMediaPlayer okunamayan = Shadow.extract(oynatici(ac(mekan, Dinle.class)));
		// The player stays IDLE, neither started nor in ERROR.
		assertEquals(ShadowMediaPlayer.State.IDLE, okunamayan.getState());

		// The audio path Dinle is expected to use for row 0; after this registration the shadow
		// player can prepare it.
		String yol = Environment.getExternalStorageDirectory() + "/DalveRen/data/32/yesilyurt-konagi/konak-tr.mp3";
		DataSource kaynak = DataSource.toDataSource(yol);
		// MediaInfo(5000, 0) gives a 5000 ms clip with no preparation delay, so the player can
		// start at once.
		ShadowMediaPlayer.addMediaInfo(kaynak, new ShadowMediaPlayer.MediaInfo(5000, 0));
		mekan.findViewById(R.id.btnDinle).performClick();
		// Built through a controller rather than ac so the test can later drive pause, stop and
		// destroy itself. acildi removes the second Dinle intent.
		ActivityController<Dinle> denetim = Robolectric.buildActivity(Dinle.class, acildi(mekan, Dinle.class)).setup();
		bekle();
		Dinle ekran = denetim.get();

		MediaPlayer oynatici = oynatici(ekran);
		ShadowMediaPlayer golge = Shadow.extract(oynatici);
		// Equality shows the player was given exactly this path.
		assertEquals(kaynak, golge.getDataSource());
		assertTrue(oynatici.isPlaying());
		// Advancing 2 s of the 5 s clip lets the seek bar updates run, so progress must be above
		// zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(((SeekBar) ekran.findViewById(R.id.SeekBar01)).getProgress() > 0);

		Button dugme = (Button) ekran.findViewById(R.id.ButtonPlayStop);
		// The first click pauses and shows the baslat label; the second resumes and shows
		// duraklat.
		dugme.performClick();
		assertEquals(ekran.getString(R.string.baslat), dugme.getText().toString());
		assertFalse(oynatici.isPlaying());
		dugme.performClick();
		assertEquals(ekran.getString(R.string.duraklat), dugme.getText().toString());
		assertTrue(oynatici.isPlaying());

		// The full-size pager on this screen shows the same two images as the summary.
		assertEquals(2, ((ExtendedViewPager) ekran.findViewById(R.id.vpResilerBuyuk)).getAdapter().getCount());

		// Çalarken kapanan ekranın çubuk güncellemesi artık çalışmaz.
		denetim.pause().stop().destroy();
		// After destroy the clock moves 2 s more; under EMULATE, a call on a player in a bad state
		// would move it to ERROR.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(ShadowMediaPlayer.State.ERROR, golge.getState());
	}
}
