/*
 * Main-category entry with title, drawable resource id and id, built by
 * Sabitler.anaKategoriListesi.
 */
package com.dalveren.android.yardimcilar;

public class AnakategoriModeli {

	public int ikon = 0;
	public CharSequence baslik = "";
	public int anaKatId = 0;

	public AnakategoriModeli(CharSequence t, int icon, int id) {
		super();
		baslik = t;
		ikon = icon;
		anaKatId = id;
	}
}
