package com.dalveren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.view.ExtendedViewPager;
import com.dalveren.android.view.TouchImageView;
import com.dalveren.android.yardimcilar.AnakategoriModeli;
import com.dalveren.android.yardimcilar.JSONParser;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.Metotlar;
import com.dalveren.android.yardimcilar.Sabitler;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seviye1_AnaKategoriListesi_Listeli extends SherlockListActivity {

	Context mBUSINIF = this;

	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;

	ListView lvListe;

	// Sunucudan veri çekmek için
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	JSONArray products = null;
	private static final String SONUC_KODU = "sonuckodu";
	private static String mekanlari_ver = "http://www.sunucu.example/eklentiler/vericek/mekanlari_ver.php";
	private static String kategorileri_ver = "http://www.sunucu.example/eklentiler/vericek/kategorileri_ver.php";
	private static String dosyalari_ver = "http://www.sunucu.example/eklentiler/vericek/dosyalari_ver.php";
	private static String oku_ver = "http://www.sunucu.example/eklentiler/vericek/oku_ver.php";

	ArrayList<HashMap<String, String>> mekanlarListesi, kategorilerListesi,  dosyaListesi, okuListesi;

	ExtendedViewPager vpResimler;
	ExtendedViewPager vpResimlerBuyuk;

	TextView tvIsim;
	
	int AKTIF_PLAKA = 32;
	
	RelativeLayout rvGenel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seviye1_4butonlu);

		mekanlarListesi = new ArrayList<HashMap<String, String>>();
		kategorilerListesi = new ArrayList<HashMap<String, String>>();
		dosyaListesi = new ArrayList<HashMap<String, String>>();
		okuListesi = new ArrayList<HashMap<String, String>>();
		
		tablolariOlustur();

		kur();

		dinleyiciler();
		
		ilkAyarlariYap();

		/* Anakategorileri listeye yazıyoruz */
		MyPerformanceArrayAdapter adapter = new MyPerformanceArrayAdapter(this,
				Sabitler.anaKategoriListesi(mBUSINIF));

		setListAdapter(adapter);
	}
	
	private void ilkAyarlariYap() {
		tvIsim.setText(Sabitler.sehirIsmiVer(AKTIF_PLAKA));
		
	}

	private void kur() {
		lvListe = getListView();

		vpResimler = (ExtendedViewPager) findViewById(R.id.vpResiler);
		vpResimler.setAdapter(new TouchImageAdapter(true));
		vpResimlerBuyuk = (ExtendedViewPager) findViewById(R.id.vpResilerBuyuk);
		vpResimlerBuyuk.setAdapter(new TouchImageAdapter(false));
		tvIsim = (TextView) findViewById(R.id.tvSehirIsmi);
		rvGenel = (RelativeLayout) findViewById(R.id.rvGenel);
	}

	private void dinleyiciler() {
		lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {

				if ((Sabitler.anaKategoriListesi(mBUSINIF)
						.get(position)).ikon == R.drawable.gezi) {
					Intent i = new Intent(mBUSINIF,
							Seviye3_ResimliListe.class);
					i.putExtra("kategori", 
							String.valueOf((Sabitler.anaKategoriListesi(mBUSINIF).get(position)).anaKatId));
					startActivity(i);
				}

				if ((Sabitler.anaKategoriListesi(mBUSINIF)
						.get(position)).ikon == R.drawable.barkod) {
					Intent i = new Intent(mBUSINIF, Barkod.class);
					startActivity(i);
				}

				if ((Sabitler.anaKategoriListesi(mBUSINIF)
						.get(position)).ikon == R.drawable.arackirala) {
					verileriTemizleveSenkronizasyonuYenidenBaslat();
				}
			}

			private void verileriTemizleveSenkronizasyonuYenidenBaslat() {
				// Öncelikle verileri temizliyoruz
				Toast.makeText(mBUSINIF, getText(R.string.veritemizlenipindirilecek),
						Toast.LENGTH_SHORT).show();
				try {
					sqlite_baglan();
					db.delete("node", "", null);
					db.delete("taxonomy", "", null);
					db.delete("dosya", "", null);
					db.delete("oku", "", null);
					sqliteKapat();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF)){
					// Şimdi yeniden veri aktarıyoruz.
					new MekanSenkronizasyonAsyncTask().execute();
				}else{
					Toast.makeText(mBUSINIF, getText(R.string.intyok),
							Toast.LENGTH_SHORT).show();					
				}
				
			}
		});
		
		vpResimler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                vpResimlerBuyuk.setCurrentItem(vpResimler.getCurrentItem());
            }
        });
		
		vpResimlerBuyuk.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                vpResimler.setCurrentItem(vpResimlerBuyuk.getCurrentItem());
            }
        });

	}

	class TouchImageAdapter extends PagerAdapter {
		boolean tiklamaAktif = false;
	    ArrayList<Bitmap> images;
	    
	    public TouchImageAdapter(boolean b) {
	        tiklamaAktif = b;
	        images = new ArrayList<Bitmap>();
	        
	        try{
	    		sqlite_baglan();
	    		String sorgu2 = "SELECT * FROM dosya WHERE plaka = '" + AKTIF_PLAKA + "'";
	    		Cursor c2 = db.rawQuery(sorgu2, null);
	    		if (c2.moveToFirst()) {
	    			do {
	    				String dosyaAdi = c2.getString(c2.getColumnIndex("dosyaadi"));
	    				String plaka = c2.getString(c2.getColumnIndex("plaka"));
	    				String makineadi = c2.getString(c2.getColumnIndex("klasor"));

	    		        // Dosyanın uzantısını ayır
	    		    	String format = dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length());
	    				if(format.equals("ngz")){
	    					
	    			        // Resmi SDCard'dan oku
	    			        String imageInSD = Environment.getExternalStorageDirectory()+ "/DalveRen/data/" + plaka + "/" + makineadi + "/" + dosyaAdi;
	    			        
	    					images.add(BitmapFactory.decodeFile(imageInSD));
	    				}
		    	    } while (c2.moveToNext());
		    	}
	    		c2.close();
	    		sqliteKapat();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    }

	    @Override
	    public int getCount() {
	        return images.size();
	    }

	    @Override
	    public View instantiateItem(ViewGroup container, final int position) {
	        TouchImageView img = new TouchImageView(container.getContext());
	        if(tiklamaAktif)
	        	img.setScaleType(ImageView.ScaleType.CENTER_CROP);

	        img.setImageBitmap(images.get(position));	        
	        container.addView(img, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	        
			if (tiklamaAktif) {

				img.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {

						LogGoster.e("tıklandı", "resme tıklandı");

						rvGenel.setVisibility(View.GONE);
						vpResimlerBuyuk.setVisibility(View.VISIBLE);
						vpResimlerBuyuk.setCurrentItem(position);
					}
				});
				
			}
	        
	        return img;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View)object);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	}

	private void tablolariOlustur() {
		try {
			sqlite_baglan();
			koridor.suTablolariOlustur(db);
			sqliteKapat();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sqlite_baglan() throws Exception {

		try {
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db = koridor.getReadableDatabase();
	}

	private void sqliteKapat() throws Exception {

		if (db != null) {
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	class MekanSenkronizasyonAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mekanlarListesi.clear();
			kategorilerListesi.clear();
			dosyaListesi.clear();
			okuListesi.clear();
			pDialog = new ProgressDialog(mBUSINIF);
			pDialog.setMessage(getText(R.string.mekansenk));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL

			// *************
			// * Mekanlari çekiyoruz *
			// *************
			int sonMekan = sonMekaniVer();
			JSONObject json = jParser.makeHttpRequest(mekanlari_ver + "?sonmekan=" + sonMekan , "GET",
					params);

			// Check your log cat for JSON reponse
			Log.d("Tüm mekanlar: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(SONUC_KODU);

				if (success == 1) {
					// products found
					// Getting Array of Products
					products = json.getJSONArray("mekanlar");

					// looping through All Products
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("nid", c.getString("nid"));
						map.put("isim", c.getString("isim"));
						map.put("makineadi", c.getString("makineadi"));
						map.put("adres", c.getString("adres"));
						map.put("enlem", c.getString("enlem"));
						map.put("boylam", c.getString("boylam"));
						map.put("telefon", c.getString("telefon"));
						map.put("tid", c.getString("tid"));
						map.put("plaka", c.getString("plaka"));
						
						// adding HashList to ArrayList
						mekanlarListesi.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// *************
			// * Kategorileri çekiyoruz *
			// *************
			List<NameValuePair> paramsKategori = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			int sonKategori = sonKategoriyiVer();
			JSONObject jsonKategori = jParser.makeHttpRequest(kategorileri_ver  + "?sonkategori=" + sonKategori, "GET",
					paramsKategori);

			// Check your log cat for JSON reponse
			Log.d("Tüm mekanlar: ", jsonKategori.toString());

			try {
				// Checking for SUCCESS TAG
				int success = jsonKategori.getInt(SONUC_KODU);

				if (success == 1) {
					// products found
					// Getting Array of Products
					products = jsonKategori.getJSONArray("kategoriler");

					// looping through All Products
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("tid", c.getString("tid"));
						map.put("isim", c.getString("isim"));
						map.put("ustTid", c.getString("ustTid"));

						// adding HashList to ArrayList
						kategorilerListesi.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// *************
			// * Dosyaları çekiyoruz *
			// *************
			List<NameValuePair> paramsDosya = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			
			int sonDosya = sonDosyayiVer();
			JSONObject jsonDosya = jParser.makeHttpRequest(dosyalari_ver  + "?sondosya=" + sonDosya, "GET",
					paramsDosya);

			// Check your log cat for JSON reponse
			Log.d("Tüm dosyalar: ", jsonDosya.toString());

			try {
				// Checking for SUCCESS TAG
				int success = jsonDosya.getInt(SONUC_KODU);

				if (success == 1) {
					// products found
					// Getting Array of Products
					products = jsonDosya.getJSONArray("dosyalar");

					// looping through All Products
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("id", c.getString("id"));
						map.put("nid", c.getString("nid"));

						String dosyaAdi = c.getString("dosyaadi");
						// Dosya uzantısını ayır
						String format = dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length());
						if(format.equals("jpg") || format.equals("png")){
							// Dosya jpg veya png ise onları ngz uzantısına çevir
							dosyaAdi = dosyaAdi.substring(0, dosyaAdi.length() - 4) + ".ngz";
						}
						
						map.put("dosyaadi", dosyaAdi);
						map.put("dil", c.getString("dil"));
						map.put("klasor", c.getString("klasor"));
						map.put("plaka", c.getString("plaka"));
						
						// Dosyayı indir.
						downloadFile("http://www.sunucu.example/dosyalar/" + c.getString("plaka") + "/" + c.getString("klasor") + "/" + c.getString("dosyaadi"),
								c.getString("dosyaadi"), c.getString("plaka") + "/" + c.getString("klasor"));
						
						// adding HashList to ArrayList
						dosyaListesi.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// *************
			// * okunacaklar çekiyoruz *
			// *************
			List<NameValuePair> paramsOku = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			
			int sonOku = sonOkuVer();
			JSONObject jsonOku = jParser.makeHttpRequest(oku_ver  + "?sonId=" + sonOku, "GET",
					paramsOku);

			// Check your log cat for JSON reponse
			Log.d("Tüm dosyalar: ", jsonOku.toString());

			try {
				// Checking for SUCCESS TAG
				int success = jsonOku.getInt(SONUC_KODU);

				if (success == 1) {
					// products found
					// Getting Array of Products
					products = jsonOku.getJSONArray("okunacaklar");

					// looping through All Products
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("id", c.getString("id"));
						map.put("nid", c.getString("nid"));
						map.put("icerik", c.getString("icerik"));
						map.put("dil", c.getString("dil"));
						
						// adding HashList to ArrayList
						okuListesi.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return null;
		}

		private int sonDosyayiVer() {
			
			int id = 0;
			try{
				sqlite_baglan();
				String sorgu2 = "SELECT * FROM dosya  ORDER BY id DESC LIMIT 1";
				Cursor c2 = db.rawQuery(sorgu2, null);
				if (c2.moveToFirst()) {
					do {
		    			id = c2.getInt(c2.getColumnIndex("id"));
			    	} while (c2.moveToNext());
		    	}
	    		c2.close();
	    		sqliteKapat();
	    		
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return id;
		}
		
		private int sonOkuVer() {
			
			int id = 0;
			try{
				sqlite_baglan();
				String sorgu2 = "SELECT * FROM oku  ORDER BY id DESC LIMIT 1";
				Cursor c2 = db.rawQuery(sorgu2, null);
				if (c2.moveToFirst()) {
					do {
		    			id = c2.getInt(c2.getColumnIndex("id"));
			    	} while (c2.moveToNext());
		    	}
	    		c2.close();
	    		sqliteKapat();
	    		
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return id;
		}
		
		public boolean downloadFile(String _url, String dosyaAdi, String klasor) {
		    //this is the downloader method
			try {
		        // Create a URL for the desired page
		        URL url = new URL(_url); 

		        URLConnection conexion = url.openConnection();
		        conexion.connect();
		        
		        // Dosyanın uzantısını ayır
		    	String format = dosyaAdi.substring(dosyaAdi.length() - 3, dosyaAdi.length());
				if(format.equals("jpg") || format.equals("png")){
					// Dosya jpg veya png ise onları ngz uzantısına çevir
					dosyaAdi = dosyaAdi.substring(0, dosyaAdi.length() - 4) + ".ngz";
				}
				
				// Dowload the file
				
		        File anaKlasor = new File(Environment.getExternalStorageDirectory() + "/DalveRen/data");
		        File folder = new File(Environment.getExternalStorageDirectory() + "/DalveRen/data/" + klasor);
		        File outputFile = new File(folder , dosyaAdi);

		        // Dosya veri klasörünün dışına çıkıyorsa yazmıyoruz.
		        if (!klasorIcindeMi(anaKlasor, outputFile)) {
		            LogGoster.e("Dosya çekilmedi", ":" + dosyaAdi);
		            return false;
		        }

		        if (!folder.exists()) {
		            folder.mkdirs();
		        }

		        // Dosya zaten varsa indirmiyoruz.
		        if(!outputFile.exists()){
		            InputStream input = new BufferedInputStream(url.openStream());
		            OutputStream output = new FileOutputStream(outputFile);

		            byte data[] = new byte[1024];

		            int count;
		            boolean tamam = false;
		            try {
		                while ((count = input.read(data)) != -1) {
		                    output.write(data, 0, count);
		                }
		                
		                output.flush();
		                tamam = true;
		            } finally {
		                //Close the output stream
		                output.close();
		                input.close();
		                // Yarım kalan dosya silinir, yoksa bir sonraki güncelleme onu var sayıp indirmez.
		                if (!tamam) {
		                    outputFile.delete();
		                }
		            }
	                
	                LogGoster.e("Dosya çekildi", ":" + dosyaAdi); 
	                
	                return true;
		        }
		    }catch (Exception e) {
		        e.printStackTrace();
		        return false;
		    }
			
		    return true;
		}

		private boolean klasorIcindeMi(File taban, File dosya) throws IOException {
			String tabanYolu = taban.getCanonicalPath() + File.separator;
			return dosya.getCanonicalPath().startsWith(tabanYolu);
		}

		private int sonMekaniVer() {
			int nid = 0;
			try{
				sqlite_baglan();
				String sorgu2 = "SELECT * FROM node  ORDER BY nid DESC LIMIT 1";
				Cursor c2 = db.rawQuery(sorgu2, null);
				if (c2.moveToFirst()) {
					do {
		    			nid = c2.getInt(c2.getColumnIndex("nid"));
			    	} while (c2.moveToNext());
		    	}
	    		c2.close();
	    		sqliteKapat();
			}catch(Exception e){
				e.printStackTrace();
			}
			return nid;
		}

		private int sonKategoriyiVer() {
			int tid = 0;
			try{
				sqlite_baglan();
				String sorgu2 = "SELECT * FROM taxonomy  ORDER BY tid DESC LIMIT 1";
				Cursor c2 = db.rawQuery(sorgu2, null);
				if (c2.moveToFirst()) {
					do {
		    			tid = c2.getInt(c2.getColumnIndex("tid"));
			    	} while (c2.moveToNext());
		    	}
	    		c2.close();
	    		sqliteKapat();
			}catch(Exception e){
				e.printStackTrace();
			}
			return tid;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Öncelikle mekanları yazalım.

						sqlite_baglan();
						for (int i = 0; i < mekanlarListesi.size(); i++) {

							LogGoster.e("yenimekan", mekanlarListesi.get(i)
									.get("isim"));

							ContentValues icerikDegeri = new ContentValues();
							icerikDegeri.put("nid",
									Integer.parseInt(mekanlarListesi.get(i)
											.get("nid")));
							icerikDegeri.put("isim",
									mekanlarListesi.get(i).get("isim"));
							icerikDegeri.put("makineadi",
									mekanlarListesi.get(i).get("makineadi"));
							icerikDegeri.put("adres",
									mekanlarListesi.get(i).get("adres"));
							icerikDegeri.put("enlem",
									mekanlarListesi.get(i).get("enlem"));
							icerikDegeri.put("boylam",
									mekanlarListesi.get(i).get("boylam"));
							icerikDegeri.put("telefon",
									mekanlarListesi.get(i).get("telefon"));
							icerikDegeri.put("tid",
									Integer.parseInt(mekanlarListesi.get(i)
											.get("tid")));
							icerikDegeri.put("plaka",
									Integer.parseInt(mekanlarListesi.get(i)
											.get("plaka")));

							db.insert("node", null, icerikDegeri);
						}
						sqliteKapat();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Ardından Kategorileri yazalım.

					try {
						sqlite_baglan();
						for (int i = 0; i < kategorilerListesi.size(); i++) {
							
							LogGoster.e("yenikategori", kategorilerListesi.get(i)
									.get("isim"));

							ContentValues icerikDegeri = new ContentValues();
							icerikDegeri.put("tid",
									Integer.parseInt(kategorilerListesi.get(i)
											.get("tid")));
							icerikDegeri.put("isim",
									kategorilerListesi.get(i).get("isim"));
							icerikDegeri
									.put("ustTid",
											Integer.parseInt(kategorilerListesi
													.get(i).get("ustTid")));

							db.insert("taxonomy", null, icerikDegeri);
						}
						sqliteKapat();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						sqlite_baglan();
						for (int i = 0; i < dosyaListesi.size(); i++) {
							ContentValues icerikDegeri = new ContentValues();
							icerikDegeri.put("id",
									Integer.parseInt(dosyaListesi.get(i).get("id")));
							icerikDegeri.put("nid",
									Integer.parseInt(dosyaListesi.get(i).get("nid")));
							icerikDegeri.put("dosyaadi",
									dosyaListesi.get(i).get("dosyaadi"));
							icerikDegeri.put("dil",
									dosyaListesi.get(i).get("dil"));
							icerikDegeri.put("klasor",
									dosyaListesi.get(i).get("klasor"));
							icerikDegeri.put("plaka",
									dosyaListesi.get(i).get("plaka"));
							
							db.insert("dosya", null, icerikDegeri);
						}
						sqliteKapat();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						sqlite_baglan();
						for (int i = 0; i < okuListesi.size(); i++) {
							ContentValues icerikDegeri = new ContentValues();
							icerikDegeri.put("id",
									Integer.parseInt(okuListesi.get(i).get("id")));
							icerikDegeri.put("nid",
									Integer.parseInt(okuListesi.get(i).get("nid")));
							icerikDegeri.put("icerik",
									okuListesi.get(i).get("icerik"));
							icerikDegeri.put("dil",
									okuListesi.get(i).get("dil"));
							
							db.insert("oku", null, icerikDegeri);
						}
						sqliteKapat();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Dosyaları yazdıktan sonra bahsedelim.
					StringBuffer mesaj = new StringBuffer();
					if(mekanlarListesi.size() > 0)
						mesaj.append(mekanlarListesi.size() + " " + getText(R.string.adetmekaneklendi));
					if(kategorilerListesi.size() > 0)
						mesaj.append(kategorilerListesi.size() + " " + getText(R.string.adetkateklendi));
					if(dosyaListesi.size() > 0)
						mesaj.append(dosyaListesi.size() + " " + getText(R.string.adetdosyaeklendi));
					
					if(mesaj.length() > 0){
						Toast.makeText(mBUSINIF, mesaj,
								Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}

	class MyPerformanceArrayAdapter extends ArrayAdapter<AnakategoriModeli> {
		private final Activity context;
		private final ArrayList<AnakategoriModeli> arrayList;

		public MyPerformanceArrayAdapter(Activity context,
				ArrayList<AnakategoriModeli> arrayList) {
			super(context, R.layout.seviye1_ikon_yazi_satir, arrayList);
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.seviye1_ikon_yazi_satir,
						null);
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) rowView.findViewById(R.id.label);
				viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);

				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			
			holder.text.setText(arrayList.get(position).baslik);
			holder.image.setImageResource(arrayList.get(position).ikon);

			return rowView;
		}

		class ViewHolder {
			public TextView text;
			public ImageView image;
		}
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * The default implementation simply returns false to have the normal
	 * processing happen (calling the item's Runnable or sending a message to
	 * its Handler as appropriate). You can use this method for any items for
	 * which you would like to do processing without those other facilities.
	 * 
	 * Derived classes should call through to the base class for it to perform
	 * the default menu handling.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 * 
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_ara:
			// Ara'yı göster
			Intent i = new Intent(mBUSINIF, Ara.class);
			startActivity(i);
			break;
			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Initialize the contents of the activity's options menu. You should place
	 * your menu items in to <var>menu</var>.
	 * 
	 * <p>
	 * This is only called once, the first time the options menu is displayed.
	 * To update the menu every time it is displayed, see
	 * {@link #onPrepareOptionsMenu}.
	 * 
	 * <p>
	 * The default implementation populates the menu with standard system menu
	 * items. These are placed in the {@link Menu#CATEGORY_SYSTEM} group so that
	 * they will be correctly ordered with application-defined menu items.
	 * Deriving classes should always call through to the base implementation.
	 * 
	 * <p>
	 * You can safely hold on to <var>menu</var> (and any items created from it)
	 * , making modifications to it as desired, until the next time
	 * onCreateOptionsMenu() is called.
	 * 
	 * <p>
	 * When you add items to the menu, you can implement the Activity's
	 * {@link #onOptionsItemSelected} method to handle them there.
	 * 
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return boolean You must return true for the menu to be displayed; if you
	 *         return false it will not be shown.
	 * 
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_seviye1, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && vpResimlerBuyuk.getVisibility() == View.VISIBLE) 
	    {
	    	rvGenel.setVisibility(View.VISIBLE);
			vpResimlerBuyuk.setVisibility(View.GONE);
			
	    	return true;
	    } 

	    return super.onKeyDown(keyCode, event); 
	}

}
