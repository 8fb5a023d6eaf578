/*
 * Wraps a list of ListeGidilecekYerModeli in one Serializable object, so the whole list can be
 * passed as a single value.
 */
package com.dalveren.android.yardimcilar;

import java.io.Serializable;
import java.util.ArrayList;

public class DataWrapper implements Serializable {

	private ArrayList<ListeGidilecekYerModeli> mekanlar;

	public DataWrapper(ArrayList<ListeGidilecekYerModeli> data) {
		this.mekanlar = data;
	}

	public ArrayList<ListeGidilecekYerModeli> getMekanlar() {
		return mekanlar;
	}

}
