package com.dalveren.android.yardimcilar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the place list as one Serializable value.
 */
public class DataWrapper implements Serializable {

	private ArrayList<ListeGidilecekYerModeli> parliaments;

	public DataWrapper(ArrayList<ListeGidilecekYerModeli> data) {
		this.parliaments = data;
	}

	public ArrayList<ListeGidilecekYerModeli> getParliaments() {
		return parliaments;
	}

}
