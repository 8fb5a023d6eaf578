/*
 * Plain mutable record for one place: ids, text fields such as name, coordinates and address, an
 * image and media flags.
 */
package com.dalveren.android.yardimcilar;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ListeGidilecekYerModeli implements Serializable {

	public int nid, tid;
	public String makineadi, isim, enlem, boylam, telefon, km, adres,resimyolu="";

	public Bitmap resim;
	public int plaka;
	public boolean sesVarmi=false,resimVarmi=false;

}
