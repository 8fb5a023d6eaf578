/*
 * Static helper that reports whether an active network is connected; a null NetworkInfo, meaning
 * no active network, gives false.
 */
package com.dalveren.android.yardimcilar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Metotlar {

	/**
	 * Bağlı bir ağ olup olmadığını, kullanıcıya mesaj göstermeden döner.
	 */
	public static boolean internetBaglantisiVarmiMesajYok(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ag = cm.getActiveNetworkInfo();
		return ag != null && ag.isConnected();
	}
}
