/*
 * Subcategory entry with title, selected flag and id, built by Sabitler.altKategoriListesi from
 * resources and preferences.
 */
package com.dalveren.android.yardimcilar;

public class AltkategoriModeli {
    public int altKatId = 0;
    public String baslik = "";
    public boolean secili = true;


    public AltkategoriModeli(String t, boolean s, int id) {
        super();
        baslik = t;
        altKatId = id;
        secili = s;

    }
}
