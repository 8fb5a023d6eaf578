package com.dalveren.android.yardimcilar;

import android.util.Log;

/**
 * Bu sınıf, log mesajlarının aynı yerden kontrolünü yapar. Projede log
 * mesajlarını hep bu sınıf üzerindeki fonksiyonlar ile gönderin.
 * loglarGorunsun değişkenini "True" yaparsanız, tüm log mesajları görünür,
 * "False" yaparsanız hiç bir log mesajı gözükmeyecektir.
 */
public class LogGoster {

	/**
	 * While false, every method returns without logging, though callers still build their message
	 * strings.
	 */
	static boolean loglarGorunsun = false;

	public static void e(String etiket, String mesaj) {
		if (loglarGorunsun)
			Log.e(etiket, mesaj);
	}

	public static void v(String etiket, String mesaj) {
		if (loglarGorunsun)
			Log.v(etiket, mesaj);
	}

	public static void d(String etiket, String mesaj) {
		if (loglarGorunsun)
			Log.d(etiket, mesaj);
	}

}
