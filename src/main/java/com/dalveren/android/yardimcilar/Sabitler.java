/*
 * Holds the table and column names that VeriTabaniBaglantisi.suTablolariOlustur joins into CREATE
 * TABLE statements, along with preference keys, the database folder used for export, and builders
 * for the two fixed category lists. anaKategoriListesi and altKategoriListesi build a fresh list
 * on every call. The second of these reads each entry's on/off state from the default
 * SharedPreferences. altKategoriIsminiVer finds a title by rebuilding that list, and sehirIsmiVer
 * maps a plate code to a city name. Apart from the non-final THEME field, the class keeps no
 * changeable state.
 */
package com.dalveren.android.yardimcilar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import com.dalveren.android.R;

import java.util.ArrayList;

public class Sabitler {

	public static final boolean KODLAMAZAMANI = false;

	/*
	 * Veritabanı Tabloları
	 */
	public static final String VT_TABLO_NODE = "node";
	public static final String VT_TABLO_TAXONOMY = "taxonomy";
	public static final String VT_TABLO_DOSYA = "dosya";
	public static final String VT_TABLO_OKU = "oku";
	public static final String VT_TABLO_YOLPLAN = "yolplan";
	public static final String VT_TABLO_YOLPLANGUNLER = "yolplangunler";

	/*
	 * Veritabanı Tablo Alanları
	 */
	public static final String VT_NODE_nid = "nid";
	public static final String VT_NODE_makineadi = "makineadi";
	public static final String VT_NODE_isim = "isim";
	public static final String VT_NODE_enlem = "enlem";
	public static final String VT_NODE_boylam = "boylam";
	public static final String VT_NODE_telefon = "telefon";
	public static final String VT_NODE_adres = "adres";
	public static final String VT_NODE_tid = "tid";
	public static final String VT_NODE_plaka = "plaka";

	/**
	 * The node and taxonomy tables both have columns named tid and isim, so a query joining them
	 * needs table-qualified names.
	 */
	public static final String VT_TAXONOMY_tid = "tid";
	public static final String VT_TAXONOMY_ustTid = "ustTid";
	public static final String VT_TAXONOMY_isim = "isim";

	/**
	 * The dosya and oku tables both name their first column id and both carry nid and dil, which
	 * suTablolariOlustur declares as INTEGER, INTEGER and TEXT in each.
	 */
	public static final String VT_DOSYA_id = "id";
	public static final String VT_DOSYA_plaka = "plaka";
	public static final String VT_DOSYA_nid = "nid";
	public static final String VT_DOSYA_dosyaadi = "dosyaadi";
	public static final String VT_DOSYA_klasor = "klasor";
	public static final String VT_DOSYA_dil = "dil";
	public static final String VT_OKU_id = "id";
	public static final String VT_OKU_nid = "nid";
	public static final String VT_OKU_icerik = "icerik";
	public static final String VT_OKU_dil = "dil";

	/*
	 * Kullanıcıya uygulama ilk açıldığında, veritabanını güncelleyip
	 * güncellemeyeceğinin sorulup sorulmadığını saklayan anahtar.
	 */
	public static final String PREF_ILKGUNCELSORULDU = "ilkguncelsor";
	/*
	 * Seçili dil kodunu saklar.
	 */
	public static final String PREF_AKTIF_DIL_DODU = "prfaktifdilkodu";

	/**
	 * Not final, so any code can reassign the theme resource that later reads of THEME return.
	 */
	public static int THEME = R.style.Theme_Apptheme;

	/**
	 * Absolute folder that exportDatabse joins with a file name to find the source file;
	 * VeriTabaniBaglantisi keeps the same path, with a trailing slash, in DB_YOLU.
	 */
	public static final String VERI_TABANI_KALASOR = "/data/data/com.dalveren.android/databases";

	/*
	 * Uygulamada 1. Seviyede görünecek ikonlar ve başlık listesi verilir.
	 * 
	 * @param context activityden alınacak context değeri
	 * 
	 * @return dönen sonuç tüm 1.seviye listesidir
	 */
	@SuppressLint("UseSparseArrays")
	public static ArrayList<AnakategoriModeli> anaKategoriListesi(
			Context context) {
		// A new list is built on each call, with ids 1 to 8 in display order and each icon given
		// as a compiled drawable id.
		ArrayList<AnakategoriModeli> liste = new ArrayList<AnakategoriModeli>();

		// getText returns a CharSequence that may keep styling from the resource, matching the
		// CharSequence type of AnakategoriModeli.baslik.
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_1),
				R.drawable.gezi, 1));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_2),
				R.drawable.konaklama, 2));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_3),
				R.drawable.yemeicme, 3));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_4),
				R.drawable.etkinlik, 4));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_5),
				R.drawable.yolplanlama, 5));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_6),
				R.drawable.barkod, 6));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_7),
				R.drawable.kartpostal, 7));
		liste.add(new AnakategoriModeli(context.getText(R.string.kat_8),
				R.drawable.arackirala, 8));
		return liste;

	}

	/**
	 * 
	 * hangi kategorilerin gösterileceğini tercihlerden okuyoruz.
	 * 
	 * @param c
	 *            activity context bilgisi
	 * @return kategorilerin açık kapalı durum listesi
	 */
	public static ArrayList<AltkategoriModeli> altKategoriListesi(Context c) {
		// Each entry's selected flag comes from the boolean preference altkatN, where N equals the
		// entry id, and a key never written yields true. For example, after altkat3 is stored as
		// false, entry 3 comes back with secili false while the others stay true.
		ArrayList<AltkategoriModeli> ret = new ArrayList<AltkategoriModeli>();
		// toString drops any styling, because AltkategoriModeli.baslik is a String.
		ret.add(new AltkategoriModeli(c.getText(R.string.saidnursirisaleinur)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat1", true), 1));
		ret.add(new AltkategoriModeli(c.getText(R.string.camimedrese)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat2", true), 2));
		ret.add(new AltkategoriModeli(c.getText(R.string.muzeler).toString(),
				PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
						"altkat3", true), 3));
		ret.add(new AltkategoriModeli(c.getText(R.string.turistikyerler)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat4", true), 4));
		ret.add(new AltkategoriModeli(c.getText(R.string.dogaveparklar)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat5", true), 5));
		ret.add(new AltkategoriModeli(c.getText(R.string.kabristanlar)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat6", true), 6));
		ret.add(new AltkategoriModeli(c.getText(R.string.tarihimekanlar)
				.toString(), PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("altkat7", true), 7));
		ret.add(new AltkategoriModeli(c.getText(R.string.diger).toString(),
				PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
						"altkat8", true), 8));

		return ret;
	}

	/**
	 * Plaka kodundan şehir ismini döner.
	 * 
	 * @param plaka
	 * @return şehir ismi
	 */
	public static String sehirIsmiVer(int plaka) {
		// Returned for any code outside the cases below, such as 0, negative values or 82 and
		// above.
		String ret = "Bilinmiyor";
		// Plate codes 1 to 81 each map to one name; sehirIsmiVer(34), for example, returns
		// İstanbul.
		switch (plaka) {
		case 1:
			ret = "Adana";
			break;
		case 2:
			ret = "Adıyaman";
			break;
		case 3:
			ret = "Afyon";
			break;
		case 4:
			ret = "Ağrı";
			break;
		case 5:
			ret = "Amasya";
			break;
		case 6:
			ret = "Ankara";
			break;
		case 7:
			ret = "Antalya";
			break;
		case 8:
			ret = "Artvin";
			break;
		case 9:
			ret = "Aydın";
			break;
		case 10:
			ret = "Balıkesir";
			break;
		case 11:
			ret = "Bilecik";
			break;
		case 12:
			ret = "Bingöl";
			break;
		case 13:
			ret = "Bitlis";
			break;
		case 14:
			ret = "Bolu";
			break;
		case 15:
			ret = "Burdur";
			break;
		case 16:
			ret = "Bursa";
			break;
		case 17:
			ret = "Çanakkale";
			break;
		case 18:
			ret = "Çankırı";
			break;
		case 19:
			ret = "Çorum";
			break;
		case 20:
			ret = "Denizli";
			break;
		case 21:
			ret = "Diyarbakır";
			break;
		case 22:
			ret = "Edirne";
			break;
		case 23:
			ret = "Elazığ";
			break;
		case 24:
			ret = "Erzincan";
			break;
		case 25:
			ret = "Erzurum";
			break;
		case 26:
			ret = "Eskişehir";
			break;
		case 27:
			ret = "Gaziantep";
			break;
		case 28:
			ret = "Giresun";
			break;
		case 29:
			ret = "Gümüşhane";
			break;
		case 30:
			ret = "Hakkari";
			break;
		case 31:
			ret = "Hatay";
			break;
		case 32:
			ret = "Isparta";
			break;
		case 33:
			ret = "Mersin";
			break;
		case 34:
			ret = "İstanbul";
			break;
		case 35:
			ret = "İzmir";
			break;
		case 36:
			ret = "Kars";
			break;
		case 37:
			ret = "Kastamonu";
			break;
		case 38:
			ret = "Kayseri";
			break;
		case 39:
			ret = "Kırklareli";
			break;
		case 40:
			ret = "Kırşehir";
			break;
		case 41:
			ret = "Kocaeli";
			break;
		case 42:
			ret = "Konya";
			break;
		case 43:
			ret = "Kütahya";
			break;
		case 44:
			ret = "Malatya";
			break;
		case 45:
			ret = "Manisa";
			break;
		case 46:
			ret = "K.Maraş";
			break;
		case 47:
			ret = "Mardin";
			break;
		case 48:
			ret = "Muğla";
			break;
		case 49:
			ret = "Muş";
			break;
		case 50:
			ret = "Nevşehir";
			break;
		case 51:
			ret = "Niğde";
			break;
		case 52:
			ret = "Ordu";
			break;
		case 53:
			ret = "Rize";
			break;
		case 54:
			ret = "Sakarya";
			break;
		case 55:
			ret = "Samsun";
			break;
		case 56:
			ret = "Siirt";
			break;
		case 57:
			ret = "Sinop";
			break;
		case 58:
			ret = "Sivas";
			break;
		case 59:
			ret = "Tekirdağ";
			break;
		case 60:
			ret = "Tokat";
			break;
		case 61:
			ret = "Trabzon";
			break;
		case 62:
			ret = "Tunceli";
			break;
		case 63:
			ret = "Şanlıurfa";
			break;
		case 64:
			ret = "Uşak";
			break;
		case 65:
			ret = "Van";
			break;
		case 66:
			ret = "Yozgat";
			break;
		case 67:
			ret = "Zonguldak";
			break;
		case 68:
			ret = "Aksaray";
			break;
		case 69:
			ret = "Bayburt";
			break;
		case 70:
			ret = "Karaman";
			break;
		case 71:
			ret = "Kırıkkale";
			break;
		case 72:
			ret = "Batman";
			break;
		case 73:
			ret = "Şırnak";
			break;
		case 74:
			ret = "Bartın";
			break;
		case 75:
			ret = "Ardahan";
			break;
		case 76:
			ret = "Iğdır";
			break;
		case 77:
			ret = "Yalova";
			break;
		case 78:
			ret = "Karabük";
			break;
		case 79:
			ret = "Kilis";
			break;
		case 80:
			ret = "Osmaniye";
			break;
		case 81:
			ret = "Düzce";
			break;
		}
		return ret;
	}

	public static CharSequence altKategoriIsminiVer(Context context, int katId) {
		// Stays empty when no entry has the requested id.
		CharSequence ret = "";

		// The whole list is rebuilt on every lookup, including its eight preference reads.
		ArrayList<AltkategoriModeli> item = Sabitler.altKategoriListesi(context);

		// The loop does not stop at a match, so with duplicate ids the last one would win. The ids
		// 1 to 8 are unique in altKategoriListesi, so katId 3 returns the muzeler title and 9
		// returns the empty string.
		for (int i = 0; i < item.size(); i++) {
			if (item.get(i).altKatId == katId) {
				ret = item.get(i).baslik;
			}
		}

		return ret;
	}

}
