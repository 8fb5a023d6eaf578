package com.dalveren.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Testlerin ortak adımları. AsyncTask'lar ana iş parçacığında sırayla çalışır; sonuçları
 * bekle() ile ana döngüden gelir.
 */
final class TestAraclari {

	private TestAraclari() {
	}

	static void asyncTaskSirali() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void bekle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Context baglam() {
		return RuntimeEnvironment.getApplication();
	}

	static void cevrimdisi() {
		ConnectivityManager cm = (ConnectivityManager) baglam().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Ekranın başlattığı sonraki ekranın Intent'i; beklenen sınıfa gider. */
	static Intent acildi(Activity ekran, Class<?> sinif) {
		Intent i = shadowOf(ekran).getNextStartedActivity();
		assertEquals(sinif.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Ekranın başlattığı sonraki ekranı, uygulamanın verdiği Intent'le açar. */
	static <T extends Activity> T ac(Activity ekran, Class<T> sinif) {
		T yeni = Robolectric.buildActivity(sinif, acildi(ekran, sinif)).setup().get();
		bekle();
		return yeni;
	}

	/** GPS açık ve son bilinen konum verilen nokta olur. */
	static void konumVer(double enlem, double boylam) {
		LocationManager lm = (LocationManager) baglam().getSystemService(Context.LOCATION_SERVICE);
		Location konum = new Location(LocationManager.GPS_PROVIDER);
		konum.setLatitude(enlem);
		konum.setLongitude(boylam);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, konum);
	}

	/** Tabloları, uygulamanın kendi güncellemesiyle stubs/sunucu.py'den doldurur. */
	static void senkronizeEt() {
		asyncTaskSirali();
		Seviye1_AnaKategoriListesi_Butonlu ekran = Robolectric.buildActivity(Seviye1_AnaKategoriListesi_Butonlu.class)
				.setup().get();
		bekle();
		ekran.findViewById(R.id.btnGuncelle).performClick();
		bekle();
		ekran.finish();
	}
}
