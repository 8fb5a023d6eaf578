/*
 * Shows one day of a travel plan as a list of places with thumbnails, then fills in driving
 * distances row by row. onCreate reads the plan id and day from the intent, builds listemiz from
 * local SQLite tables, and gives that same list to the adapter. The tables are read in order: plan
 * rows, then node rows, then dosya rows for the image and audio flags. If GPS is on and a location
 * and internet connection are available, a chain of AsyncTasks asks a directions service for each
 * place's distance in turn, storing it in the item's km and updating the visible row. Tapping a
 * row or choosing the map menu passes items, with bitmaps cleared, to other screens.
 */
package com.dalveren.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.Metotlar;
import com.dalveren.android.yardimcilar.Sabitler;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;
import com.dalveren.android.yoltarifi.GPSTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YolculukPlan_ResimliListe extends SherlockListActivity {

	/**
	 * Alias for this activity, used wherever a Context is needed, including inside the inner
	 * classes.
	 */
	Context mBUSINIF = YolculukPlan_ResimliListe.this;
	ListView lvListe;
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;
	MyPerformanceArrayAdapter adapter;
	int planId;
	int gun;
	String aktifDilKodu = "";
	/**
	 * Index of the item whose distance the running task looks up; only onPostExecute advances it,
	 * and onProgressUpdate uses it to find the row to update.
	 */
	int mesafesineBakilacakPozisyon = 0;

	/**
	 * Shared by the adapter, the click handlers and the distance tasks; the adapter holds this
	 * same list, so a km value set later shows when a row is bound again.
	 */
	ArrayList<ListeGidilecekYerModeli> listemiz = new ArrayList<ListeGidilecekYerModeli>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// The Up arrow reaches onOptionsItemSelected, whose default branch finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seviye3);
		kur();
		dinleyiciler();
		// Must run before listeyiOlustur, because aktifDilKodu decides whether an mp3 file counts
		// as available audio.
		acilisAyarlari();

		// Both values are read with getInt, which yields 0 for a missing key.
		planId = getIntent().getExtras().getInt("tid");
		gun = getIntent().getExtras().getInt("gun");
		listeyiOlustur();

		adapter = new MyPerformanceArrayAdapter(mBUSINIF, listemiz);
		setListAdapter(adapter);
		// Runs last, after the adapter is set, so the distance tasks have items to query and rows
		// to update.
		konumumuBul();
	}

	private void acilisAyarlari() {
		// Falls back to "tr" when the preference has never been stored.
		aktifDilKodu = PreferenceManager.getDefaultSharedPreferences(mBUSINIF).getString("prfaktifdilkodu", "tr");
	}

	private void listeyiOlustur() {

		try {
			sqlite_baglan();

			// Plan rows for this day, in id order; that order becomes the list order, and each row
			// names a place by nid.
			String sorguPlan = "SELECT * FROM yolplangunler WHERE tid = '" + planId + "' AND gun = '" + gun
					+ "' ORDER BY id ASC";
			Cursor cplan = db.rawQuery(sorguPlan, null);
			if (cplan.moveToFirst()) {
				do {
					int n = cplan.getInt(cplan.getColumnIndex("nid"));

					// Each node row matching the nid adds one item to the list.
					String sorgu2 = "SELECT * FROM node WHERE nid = " + n;
					Cursor c2 = db.rawQuery(sorgu2, null);
					if (c2.moveToFirst()) {
						do {

							int nid = c2.getInt(c2.getColumnIndex("nid"));
							String isim = c2.getString(c2.getColumnIndex("isim"));

							ListeGidilecekYerModeli m = new ListeGidilecekYerModeli();
							m.isim = isim;
							m.nid = nid;

							// makineadi, adres and enlem are trimmed; boylam and telefon are
							// stored as read.
							m.makineadi = c2.getString(c2.getColumnIndex("makineadi")).trim();
							m.adres = c2.getString(c2.getColumnIndex("adres")).trim();
							m.enlem = c2.getString(c2.getColumnIndex("enlem")).trim();

							m.boylam = c2.getString(c2.getColumnIndex("boylam"));
							m.telefon = c2.getString(c2.getColumnIndex("telefon"));
							m.tid = c2.getInt(c2.getColumnIndex("tid"));
							m.plaka = c2.getInt(c2.getColumnIndex("plaka"));
							// km starts empty so the adapter hides the distance view until a task
							// fills it.
							m.km = "";

							// Takes at most one .ngz file for the thumbnail.
							String sorguresim = "SELECT * FROM dosya WHERE nid = '" + nid
									+ "' AND dosyaadi LIKE '%.ngz' LIMIT 1";
							Cursor cresim = db.rawQuery(sorguresim, null);
							if (cresim.moveToFirst()) {
								do {
									String dosyaAdi = cresim.getString(cresim.getColumnIndex("dosyaadi"));
									String plaka = cresim.getString(cresim.getColumnIndex("plaka"));
									String makineadi = cresim.getString(cresim.getColumnIndex("klasor"));
									if (dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length()).equals("ngz")) {

										// Image path: external
										// storage/DalveRen/data/<plaka>/<klasor>/<dosyaadi>, with
										// plaka and klasor taken from the dosya row.
										String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/"
												+ plaka + "/" + makineadi + "/" + dosyaAdi;

										m.resimyolu = imageInSD;

										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inPurgeable = true;

										options.outHeight = 50;
										options.outWidth = 50;

										// Decodes at a quarter of the width and height, so a
										// 800x600 image becomes 200x150, one sixteenth of the
										// pixels.
										options.inSampleSize = 4;

										m.resim = BitmapFactory.decodeFile(imageInSD, options);
									}

								} while (cresim.moveToNext());
							}
							cresim.close();
							// Scans every file of the place: any .ngz file sets resimVarmi, and an
							// .mp3 file sets sesVarmi only when its dil matches the active
							// language code.
							String sorguresim2 = "SELECT * FROM dosya WHERE nid = '" + nid + "'";
							Cursor cresim2 = db.rawQuery(sorguresim2, null);
							if (cresim2.moveToFirst()) {
								do {
									String dosyaAdi = cresim2.getString(cresim2.getColumnIndex("dosyaadi"));
									String dil = cresim2.getString(cresim2.getColumnIndex("dil"));

									if (dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length()).equals("ngz")) {
										m.resimVarmi = true;
									} else if (dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length()).equals(
											"mp3")) {
										if (dil.equals(aktifDilKodu)) {
											m.sesVarmi = true;
										}
									}

								} while (cresim2.moveToNext());
							}
							cresim2.close();
							listemiz.add(m);

						} while (c2.moveToNext());
					}
					c2.close();
				} while (cplan.moveToNext());
			}
			cplan.close();

			sqliteKapat();

			// The toast appears only when the plan has no rows for this day.
			if (cplan.getCount() == 0) {
				Toast.makeText(mBUSINIF, getText(R.string.hicmekaneklenmemis), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogGoster.e("sayac", ":" + listemiz.size());
	}

	private void konumumuBul() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; with it off, no distances are requested and every km
		// stays empty.
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (gpsProvider) {
			// create class object
			GPSTracker gps = new GPSTracker(YolculukPlan_ResimliListe.this);

			// check if GPS enabled
			if (gps.canGetLocation()) {
				// Stored in fields read by the task; a latitude of 0 makes the task skip its
				// request.
				myEnlem = gps.getLatitude();
				myBoylam = gps.getLongitude();
				LogGoster.e("lokasyon", "e:" + gps.getLatitude() + "," + gps.getLongitude());
				if (Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF)) {
					// Starts the chain at position 0; without internet no task runs at all.
					new AradakiFarkNedir().execute();
				}
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}
		}

	}

	/**
	 * listeyi olusturma
	 */
	private void kur() {
		lvListe = getListView();
	}

	/**
	 * dinleyicileri set etme
	 */
	private void dinleyiciler() {
		lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				Intent i = new Intent(mBUSINIF, Seviye4_MekanOzetEkrani.class);

				ArrayList<ListeGidilecekYerModeli> gidecekListe = new ArrayList<ListeGidilecekYerModeli>();
				// The receiving screen gets a one-element list under "data".
				gidecekListe.add(listemiz.get(position));

				// The list holds the same object as listemiz, so clearing resim here also clears
				// it for this row, which shows the placeholder the next time it is bound.
				gidecekListe.get(0).resim = null;

				i.putExtra("data", gidecekListe);
				startActivity(i);
			}
		});
	}

	class MyPerformanceArrayAdapter extends ArrayAdapter<ListeGidilecekYerModeli> {
		private final Context sinif;
		private ArrayList<ListeGidilecekYerModeli> arrayList;

		public MyPerformanceArrayAdapter(Context mBUSINIF, ArrayList<ListeGidilecekYerModeli> arrayList) {
			super(mBUSINIF, R.layout.seviye3_satir, arrayList);
			sinif = mBUSINIF;
			this.arrayList = arrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) sinif.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.seviye3_satir, null);
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.baslik = (TextView) rowView.findViewById(R.id.tvBaslik);
				viewHolder.km = (TextView) rowView.findViewById(R.id.tvKm);
				viewHolder.kategori = (TextView) rowView.findViewById(R.id.tvkategori);
				viewHolder.resim = (ImageView) rowView.findViewById(R.id.ivResim);
				viewHolder.rv = (RelativeLayout) rowView.findViewById(R.id.rv);
				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();

			holder.baslik.setText(arrayList.get(position).isim);

			// An empty km hides the view, so rows without a distance take no space for it.
			if (arrayList.get(position).km.length() > 0) {
				holder.km.setVisibility(View.VISIBLE);
				holder.km.setText(arrayList.get(position).km);

			} else {
				holder.km.setVisibility(View.GONE);

			}

			if (arrayList.get(position).resim != null) {
				holder.resim.setImageBitmap(arrayList.get(position).resim);
				holder.resim.setVisibility(View.VISIBLE);
			} else {
				// Items without a decoded bitmap show the resimyok placeholder.
				holder.resim.setImageDrawable(getResources().getDrawable(R.drawable.resimyok));
			}

			// The category label is derived from the item's tid.
			holder.kategori.setText(Sabitler.altKategoriIsminiVer(mBUSINIF, arrayList.get(position).tid));

			// Rows alternate backgrounds: even positions use list_item_selector, odd ones
			// list_item_selector2.
			if (position % 2 == 0) {
				holder.rv.setBackgroundResource(R.drawable.list_item_selector);
			} else {
				holder.rv.setBackgroundResource(R.drawable.list_item_selector2);
			}

			return rowView;
		}

	}

	class ViewHolder {
		public TextView baslik;
		public ImageView resim;
		public TextView km;
		public TextView kategori;
		public RelativeLayout rv;
	}

	/**
	 * Each instance handles the single item at mesafesineBakilacakPozisyon; the URL parameters and
	 * the Long result are not used.
	 */
	private class AradakiFarkNedir extends AsyncTask<URL, Integer, Long> {
		String result_in_kms = "";

		protected Long doInBackground(URL... urls) {
			result_in_kms = "";
			/**
			 * Mesafe
			 */
			if (myEnlem != 0 && listemiz.size() >= mesafesineBakilacakPozisyon + 1) {
				// Items with an empty latitude or longitude string get no request, but the chain
				// still moves on.
				if (listemiz.get(mesafesineBakilacakPozisyon).enlem.length() > 0
						&& listemiz.get(mesafesineBakilacakPozisyon).boylam.length() > 0) {
					double lat2 = Double.parseDouble(listemiz.get(mesafesineBakilacakPozisyon).enlem);
					double lon2 = Double.parseDouble(listemiz.get(mesafesineBakilacakPozisyon).boylam);
					String url = "http://maps.google.com/maps/api/directions/xml?origin=" + myEnlem + "," + myBoylam
							+ "&destination=" + lat2 + "," + lon2 + "&sensor=false&units=metric";
					String[] tag = { "text" };
					try {
						// BAGLANTI
						HttpClient httpClient = new DefaultHttpClient();
						HttpContext localContext = new BasicHttpContext();
						HttpPost httpPost = new HttpPost(url);

						// Sends the request as a POST and parses the response body as XML.
						HttpResponse response = httpClient.execute(httpPost, localContext);
						InputStream is = response.getEntity().getContent();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// do not expand entity references from the response
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(is);
						if (doc != null) {
							ArrayList args = new ArrayList();
							for (String s : tag) {
								NodeList nl = doc.getElementsByTagName(s);
								if (nl.getLength() > 0) {
									// Uses the last element named text in the response; when there
									// is none, an empty string is added and no distance is shown.
									Node node = nl.item(nl.getLength() - 1);
									args.add(node.getTextContent());
								} else {
									// no tag found
									args.add("");
								}
							}
							// args has one entry per tag, so index 0 is the text found for "text".
							result_in_kms = String.format("%s", args.get(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			try {
				// Waits 100 ms before reporting, which also spaces out the requests made by the
				// chain.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Called without values; onProgressUpdate runs on the UI thread and reads
			// result_in_kms directly.
			publishProgress();
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

			if (result_in_kms.length() > 0) {

				LogGoster.e("MESAFE", mesafesineBakilacakPozisyon + " - " + result_in_kms);

				try {
					// Stored in the model too, so the distance stays when the row is scrolled away
					// and bound again.
					listemiz.get(mesafesineBakilacakPozisyon).km = result_in_kms;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Converts the list position to a child index among the visible rows: position 7
				// with first visible 5 gives child 2; a row off screen gives null and only the
				// model is updated.
				View v = lvListe.getChildAt(mesafesineBakilacakPozisyon - lvListe.getFirstVisiblePosition());

				if (v != null) {
					TextView someText = (TextView) v.findViewById(R.id.tvKm);
					someText.setVisibility(View.VISIBLE);
					someText.setText(result_in_kms);
				}

			}

		}

		/**
		 * Moves on after each task, whether the item could not be queried (no location, empty
		 * coordinates), a distance was found or the request returned nothing, so the chain ends
		 * past the list. Only one task runs at a time because each new one starts from here.
		 */
		protected void onPostExecute(Long result) {

			mesafesineBakilacakPozisyon++;

			LogGoster.e("mesafesineBakilacakPozisyon", "." + mesafesineBakilacakPozisyon);
			if (mesafesineBakilacakPozisyon < listemiz.size()) {
				new AradakiFarkNedir().execute();
			}

		}
	}

	// ///////////////////////////////////////////
	// VERITABANI BAGLANTISI - AC KAPA
	// ///////////////////////////////////////////
	private void sqlite_baglan() throws Exception {
		try {
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Opens a new helper and a readable database on every call; sqliteKapat closes both.
		db = koridor.getReadableDatabase();

	}

	/**
	 * VT'yi kapatan fonksiyon(acik oldugu durumdan dolayi hatanin onune
	 * gecmek)
	 * 
	 * @throws Exception
	 */
	private void sqliteKapat() throws Exception {
		if (db != null) {
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");

			// Closes the database first, then the helper, then calls its vtKapansin.
			db.close();
			koridor.close();
			koridor.vtKapansin();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_seviye2, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_ara:
			Intent i = new Intent(mBUSINIF, Ara.class);
			startActivity(i);

			break;
		case R.id.menu_harita:

			int sayac = 0;
			// Counts items with a latitude; the map opens only if at least one has one, otherwise
			// a toast explains why.
			for (int j = 0; j < listemiz.size(); j++) {
				if (listemiz.get(j).enlem.length() > 0) {
					sayac++;
				}
			}
			if (sayac > 0) {
				Intent i2 = new Intent(mBUSINIF, Seviye5_Harita.class);
				ArrayList<ListeGidilecekYerModeli> listegidecek = new ArrayList<ListeGidilecekYerModeli>();
				for (int j = 0; j < listemiz.size(); j++) {
					listegidecek.add(listemiz.get(j));
					// These are the same objects as in listemiz, so their bitmaps are cleared for
					// the list rows as well.
					listegidecek.get(j).resim = null;
				}
				i2.putExtra("data", listegidecek);
				startActivity(i2);
			} else {
				Toast.makeText(mBUSINIF, getText(R.string.enlemyok), Toast.LENGTH_LONG).show();
			}
			break;

		default:

			// Any other item, including Up, closes this screen.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Device location set by konumumuBul; 0 means no location was obtained.
	 */
	double myEnlem = 0;
	double myBoylam = 0;
}
