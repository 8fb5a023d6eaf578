/*
 * Home screen of a city guide: it shows a city name, two linked image pagers built from files
 * stored on the device, and buttons that open other screens, and it syncs places, categories,
 * files and texts from a remote server into local SQLite. onCreate creates the tables, binds the
 * views and attaches listeners, then, when online, runs CekilmesiGerekenMekanVarmiASYNTASK to ask
 * how many places are newer than the highest local nid. That count is shown in tvguncel and the
 * first time offers a sync, which MekanSenkronizasyonAsyncTask performs: it fetches rows newer
 * than each table's highest local id, downloads the files to external storage, then inserts
 * everything. Every database access opens and closes the shared koridor/db fields through
 * sqlite_baglan and sqliteKapat, and tvguncel's visibility serves as the "updates pending" flag
 * read by the update button.
 */
package com.dalveren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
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

/**
 * Built on ActionBarSherlock's activity, so the options menu is inflated through
 * getSupportMenuInflater and uses the Sherlock Menu and MenuItem types.
 */
public class Seviye1_AnaKategoriListesi_Butonlu extends SherlockActivity {

	/**
	 * Each endpoint receives the highest id already stored locally as a query parameter, so the
	 * server only has to return newer rows; this first one returns only a count, carried in the
	 * result-code field.
	 */
	private static String mekan_kac_yeni_var = "http://www.cityguide.example/eklentiler/vericek/mekan_kac_yeni_var.php";
	/**
	 * Used by the sync task in this order: places (node), categories (taxonomy), files (dosya) and
	 * texts (oku).
	 */
	private static String mekanlari_ver = "http://www.cityguide.example/eklentiler/vericek/mekanlari_ver.php";
	private static String kategorileri_ver = "http://www.cityguide.example/eklentiler/vericek/kategorileri_ver.php";
	private static String dosyalari_ver = "http://www.cityguide.example/eklentiler/vericek/dosyalari_ver.php";
	private static String oku_ver = "http://www.cityguide.example/eklentiler/vericek/oku_ver.php";
	
	Button btnGezilecekYerler;
	Button btnYolculukPlanlamasi;
	Button btnBarkodOkuyucu;
	Button btnGuncelle;
	ExtendedViewPager vpResimler;
	TextView tvIsim;
	TextView tvguncel;
	RelativeLayout rvGenel;
	ExtendedViewPager vpResimlerBuyuk;
	
	/**
	 * Refers to this activity, so the anonymous listeners and inner tasks can pass it as a Context
	 * where `this` would mean the inner object.
	 */
	Context mBUSINIF = this;
	/**
	 * Both fields are replaced by every sqlite_baglan call and closed by sqliteKapat. Code on the
	 * UI thread and in background tasks goes through these same two fields, each query opening and
	 * closing its own connection.
	 */
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;
		
	/**
	 * Filled by MekanSenkronizasyonAsyncTask.doInBackground and read back in its onPostExecute to
	 * insert rows. onPreExecute clears them, so a second run does not insert the previous run's
	 * rows again.
	 */
	ArrayList<HashMap<String, String>> mekanlarListesi;
	ArrayList<HashMap<String, String>> kategorilerListesi;
	ArrayList<HashMap<String, String>> dosyaListesi;
	ArrayList<HashMap<String, String>> okuListesi;
	
	// JSON parser class
	JSONParser jParser = new JSONParser();
	
	/**
	 * Scratch holder reused in turn by each of the four parsing blocks in the sync task.
	 */
	JSONArray products = null;

	/**
	 * In the sync task, value 1 under this key means rows follow. In the count task, the same key
	 * carries the number of newer places.
	 */
	private static final String SONUC_KODU = "sonuckodu";
		
	/**
	 * Passed to Sabitler.sehirIsmiVer for the displayed name and used as the plaka filter when the
	 * image adapters load files.
	 */
	int AKTIF_PLAKA = 32;

	/**
	 * The order matters. Tables must exist before kur builds the adapters that query dosya, views
	 * must be bound before dinleyiciler and ilkAyarlariYap dereference them, and the lists must
	 * exist before any task runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seviye1_4butonlu);

		mekanlarListesi = new ArrayList<HashMap<String, String>>();
		kategorilerListesi  = new ArrayList<HashMap<String, String>>();
		dosyaListesi  = new ArrayList<HashMap<String, String>>();
		okuListesi  = new ArrayList<HashMap<String, String>>();
		
  	  	tablolariOlustur();
      
  	  	kur();
  	  
  		dinleyiciler();
  		
  		ilkAyarlariYap();
  
	}
	
	/**
	 * Fills the city name, then starts the newer-places count check only when a connection exists.
	 */
	private void ilkAyarlariYap() {
		
		tvIsim.setText(Sabitler.sehirIsmiVer(AKTIF_PLAKA));
		
		// Without a connection, the check is skipped and tvguncel keeps the visibility set by the
		// layout, which then decides how btnGuncelle reacts.
		if(Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF)){
			
  		  	new CekilmesiGerekenMekanVarmiASYNTASK().execute(); // sadece kaç tane mekan var yokmu sorgusu için. eğer varsa sadece sayı döner hiçbir veri çekilmez. onpost üzerinden mekan sayısı alınır textview a yazılır.
		}
		
	   
	   
	}

	
	
	private void kur() {
					
		btnGezilecekYerler = (Button) findViewById(R.id.btnGezilecekYerler);
		btnYolculukPlanlamasi = (Button) findViewById(R.id.btnYolculukPlanlamasi);
		btnBarkodOkuyucu = (Button) findViewById(R.id.btnBarkodOkuyucu);
		btnGuncelle= (Button) findViewById(R.id.btnGuncelle);
		vpResimler = (ExtendedViewPager) findViewById(R.id.vpResiler);
		// The small pager's adapter gets true, which makes its pages center-cropped and clickable
		// to open the fullscreen pager. Each adapter runs its own database query in its
		// constructor.
		vpResimler.setAdapter(new TouchImageAdapter(true));
		
		vpResimlerBuyuk = (ExtendedViewPager) findViewById(R.id.vpResilerBuyuk);
		// The fullscreen pager's adapter gets false: its pages have no click handler and the
		// default scale type.
		vpResimlerBuyuk.setAdapter(new TouchImageAdapter(false));
		
		tvIsim = (TextView) findViewById(R.id.tvSehirIsmi);
		tvguncel = (TextView) findViewById(R.id.tvguncel);
		
		rvGenel= (RelativeLayout) findViewById(R.id.rvGenel);
	}

	private void dinleyiciler() {
		
		btnGezilecekYerler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		
				Intent i = new Intent(mBUSINIF, Seviye2_AltKategoriler.class);
				startActivity(i);
				
			}
		});
		
		btnBarkodOkuyucu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent i = new Intent(mBUSINIF, Barkod.class);
				startActivity(i);
				
			}
		});
		
		// Starts a full sync only when a connection exists and tvguncel is visible. A gone badge
		// means the count check found nothing new or a sync already finished, so a "data already
		// current" toast is shown instead.
		btnGuncelle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				verileriTemizleveSenkronizasyonuYenidenBaslat();
				
				
			}

			private void verileriTemizleveSenkronizasyonuYenidenBaslat() {
				
				if(Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF)){

					// tvguncel is set to GONE by the count task when it finds zero new places, and
					// by the sync task after it inserts.
					if(tvguncel.getVisibility() == View.GONE){
						
						Toast.makeText(mBUSINIF, getText(R.string.verilerzatenguncel), Toast.LENGTH_LONG).show();
						
					}else{
						
	  			  		new MekanSenkronizasyonAsyncTask().execute();
						
					}
										
          	  }
          	  else{
          		  
          		  Toast.makeText(mBUSINIF, getText(R.string.intyok), Toast.LENGTH_SHORT).show();
          	  }
					
				
				
			}
		});
		
		btnYolculukPlanlamasi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				Intent i = new Intent(mBUSINIF, YolculukPlanlari.class);					
				startActivity(i);
	
			}
		});
		
		// Whenever either pager's scroll state changes, the other pager is moved to the same
		// index, so closing the fullscreen view leaves the small pager on the image last viewed.
		vpResimler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				vpResimlerBuyuk.setCurrentItem(vpResimler.getCurrentItem());
				
			}
		});
		
		vpResimlerBuyuk.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				vpResimler.setCurrentItem(vpResimlerBuyuk.getCurrentItem());
				
			}
		});		
		
	}

	
    /**
     * Opens the database, lets VeriTabaniBaglantisi create its tables, and closes it again. A
     * failure is only printed, so the activity still starts.
     */
    private void tablolariOlustur() {
    	try {
 		   sqlite_baglan();
 		   koridor.suTablolariOlustur(db);
 		   sqliteKapat();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}		
	}
    
    
    /**
     * Builds a fresh helper on the "db.db" file each call and stores the readable database in db.
     * If the constructor throws IOException, it is only printed, and the next line uses whatever
     * koridor held before (null on the first call).
     */
    private void sqlite_baglan() throws Exception {

        try {
            koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
        } catch (IOException e) {
            e.printStackTrace();        
        }
        db = koridor.getReadableDatabase();
    }
    
    //SQLite Kapatmak Metodu
    private void sqliteKapat() throws Exception {
        // Closes the database, the helper and the helper's own vtKapansin cleanup. It does nothing
        // when no database was ever opened.
        if (db != null) {
        	LogGoster.e("VTKAPANIYOR işaret", "kapandı");
            db.close();
            koridor.close();
            koridor.vtKapansin();
        }
    }
    
    
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {

	  
		    // Inflates the screen's menu from XML into the Sherlock menu.
		    getSupportMenuInflater().inflate(R.menu.menu_seviye1, menu);
	    
	        return super.onCreateOptionsMenu(menu);
	   }
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	      
	       // Only the search item is handled; every item, including that one, is then passed to
	       // the superclass.
	       switch (item.getItemId()) {
	      
               
	        case R.id.menu_ara:
	        						

	        					    Intent i = new Intent(mBUSINIF, Ara.class);					
	    							startActivity(i);    	
				
	        	break;

	    
	       }
	      
	       return super.onOptionsItemSelected(item);
	   }
	   
	   /**
	    * Back while the fullscreen pager is showing restores the main layout and hides the pager.
	    * It returns true to consume the key, so the activity does not close. Every other key gets
	    * the default handling.
	    */
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean donus = true;
		    
	        if (keyCode == KeyEvent.KEYCODE_BACK && vpResimlerBuyuk.getVisibility() == View.VISIBLE) {
	        	
	        	rvGenel.setVisibility(View.VISIBLE);
		    	vpResimlerBuyuk.setVisibility(View.GONE);
		        	
	        	
	         
	        } else {
	                donus = super.onKeyDown(keyCode, event);
	        }
	        
	    	return donus;
	       
	    }
		   
	/**
	 * Downloads new server data in the background and writes it to SQLite on the UI thread.
	 * Results pass between the two phases only through the four outer lists.
	 */
	class MekanSenkronizasyonAsyncTask extends AsyncTask<String, String, String> {

    	
    	private ProgressDialog pDialog;
		
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           
            // Clearing here, on the UI thread before the background work starts, keeps rows from
            // an earlier run out of this run's inserts.
            mekanlarListesi.clear();
            kategorilerListesi.clear();
            dosyaListesi.clear();
            okuListesi.clear();
            pDialog = new ProgressDialog(mBUSINIF);
            pDialog.setMessage(getText(R.string.mekansenk));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it
            // after all requests and downloads finish.
            pDialog.setCancelable(false);
            pDialog.show();	
        }

 
        /**
         * Runs four blocks in sequence (places, categories, files, texts), each reading the local
         * high-water id, requesting newer rows and parsing them into maps. It returns null;
         * results travel only through the lists.
         */
        protected String doInBackground(String... args) {
            // Building Parameters
        	List<NameValuePair> params = new ArrayList<NameValuePair>();

        	
        	// For example, if the highest stored nid is 57, the request ends in "?sonmekan=57". An
        	// empty table or a database failure gives 0.
        	int sonMekan = sonMekaniVer();
        	
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(mekanlari_ver + "?sonmekan=" + sonMekan, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("Tüm mekanlar: ", json.toString());
        	
            try {
                int success = json.getInt(SONUC_KODU);
                
                // Only result code 1 parses the array. For any other value the list stays empty
                // and nothing is inserted for that table.
                if (success == 1) {
                    // mekanlar found
                    // Getting Array of mekanlar
                    products = json.getJSONArray("mekanlar");

                    // looping through All mekanlar
                    for (int i = 0; i < products.length(); i++) {
                    	
                        JSONObject c = products.getJSONObject(i);
                 		
						HashMap<String, String> map = new HashMap<String, String>();
                        // All fields are kept as strings here; the numeric ones are parsed to int
                        // only when inserted in onPostExecute.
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
                // A JSONException ends the loop early, but maps already added stay in the list and
                // are still inserted.
                e.printStackTrace();
            }

         
            
            // Building Parameters
        	List<NameValuePair> params2 = new ArrayList<NameValuePair>();

        	
        	// Same high-water scheme for categories, keyed on taxonomy.tid.
        	int sonKategori = sonKategoriyiVer();
        	
            // getting JSON string from URL
            JSONObject json2 = jParser.makeHttpRequest(kategorileri_ver + "?sonkategori=" + sonKategori, "GET", params2);

            // Check your log cat for JSON reponse
            Log.d("Tüm mekanlar: ", json2.toString());
        	
            try {
                int success = json2.getInt(SONUC_KODU);
                
                if (success == 1) {
                    // kategoriler found
                    // Getting Array of kategoriler
                    products = json2.getJSONArray("kategoriler");

                    // looping through All kategoriler
                    for (int i = 0; i < products.length(); i++) {
                    	
                        JSONObject c = products.getJSONObject(i);
                 		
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

            ////////////////////////////////////////////////////////////
            // Building Parameters
        	List<NameValuePair> params3 = new ArrayList<NameValuePair>();

        	
        	// Same scheme for files, keyed on dosya.id; each listed file is also downloaded inside
        	// the loop below.
        	int sonDosya = sonDosyayiVer();
        	
            // getting JSON string from URL
            JSONObject json3 = jParser.makeHttpRequest(dosyalari_ver + "?sondosya=" + sonDosya, "GET", params3);

            // Check your log cat for JSON reponse
            Log.d("Tüm dosyalar: ", json3.toString());
        	
            try {
                int success = json3.getInt(SONUC_KODU);
                
                if (success == 1) {
                    // dosyalar found
                    // Getting Array of dosyalar
                    products = json3.getJSONArray("dosyalar");

                    // looping through All dosyalar
                    for (int i = 0; i < products.length(); i++) {
                    	
                        JSONObject c = products.getJSONObject(i);
                 		
						HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", c.getString("id"));
                        map.put("nid", c.getString("nid"));
                        String dosyaadi = c.getString("dosyaadi");
                        // The format is the last three characters of the name. For "kapak.png",
                        // format is "png", so the name becomes "kapak" + ".ngz" = "kapak.ngz". A
                        // name such as "rehber.pdf" is kept as is. Dropping four characters relies
                        // on a dot sitting before the three-letter extension.
                        String format = dosyaadi.substring(dosyaadi.length()-3, dosyaadi.length());
                        if(format.equals("jpg") || format.equals("png") ){
                        	
                        	dosyaadi  = dosyaadi .substring(0, dosyaadi .length()-4)+".ngz";
                  
                        }
                        	
                        // The renamed form is stored so the database row matches the name
                        // downloadFile writes to disk, which is the name TouchImageAdapter later
                        // looks up.
                        map.put("dosyaadi", dosyaadi);
                        map.put("dil", c.getString("dil"));
                        map.put("klasor", c.getString("klasor"));
                        map.put("plaka", c.getString("plaka"));
                        
                        // The URL uses the server's original name, because downloadFile applies
                        // the same .ngz rename itself when choosing the local file. Downloads run
                        // one by one inside this loop. The boolean result is ignored, so the row
                        // is recorded even when the download failed or was refused.
                        downloadFile("http://www.cityguide.example/dosyalar/" + c.getString("plaka") + "/" + c.getString("klasor") +"/" + c.getString("dosyaadi"), c.getString("dosyaadi"), c.getString("plaka") + "/" + c.getString("klasor"));
                        
                        // adding HashList to ArrayList
                        dosyaListesi.add(map);
                    }
                } 
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
     
            
            ////////////////////////////////////////////////////////////
            // Building Parameters
        	List<NameValuePair> params4 = new ArrayList<NameValuePair>();

        	
        	// Same scheme for texts, keyed on oku.id and sent as "sonId".
        	int sonOku = sonOkuVer();
        	
            // getting JSON string from URL
            JSONObject json4 = jParser.makeHttpRequest(oku_ver + "?sonId=" + sonOku, "GET", params4);

            // Check your log cat for JSON reponse
            Log.d("Tüm dosyalar: ", json4.toString());
        	
            try {
                int success = json4.getInt(SONUC_KODU);
                
                if (success == 1) {
                    // okunacaklar found
                    // Getting Array of okunacaklar
                    products = json4.getJSONArray("okunacaklar");

                    // looping through All okunacaklar
                    for (int i = 0; i < products.length(); i++) {
                    	
                        JSONObject c = products.getJSONObject(i);
                 		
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

		/**
		 * ORDER BY id DESC LIMIT 1 yields at most one row, the highest id, so the loop body runs
		 * at most once. The result is 0 when the table is empty or the query fails.
		 */
		private int sonDosyayiVer() {
			
            int id = 0;

            try {
                sqlite_baglan();

                String sorgu2 = "SELECT * FROM dosya " + " ORDER BY id DESC LIMIT 1";
                Cursor c2 = db.rawQuery(sorgu2, null);

                if (c2.moveToFirst()) {
                    do {
                        id = c2.getInt(c2.getColumnIndex("id"));

                       
                           
                    } while (c2.moveToNext());
                }

                c2.close();

                sqliteKapat();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
			return id;
		}
		
		/**
		 * Highest oku.id through the same single-row query; 0 when empty or on failure.
		 */
		private int sonOkuVer() {
			
            int id = 0;

            try {
                sqlite_baglan();

                String sorgu2 = "SELECT * FROM oku " + " ORDER BY id DESC LIMIT 1";
                Cursor c2 = db.rawQuery(sorgu2, null);

                if (c2.moveToFirst()) {
                    do {
                        id = c2.getInt(c2.getColumnIndex("id"));

                       
                           
                    } while (c2.moveToNext());
                }

                c2.close();

                sqliteKapat();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
			return id;
		}
		
		/**
		 * Returns true when the file was written or already existed, and false on any exception or
		 * when the target path falls outside the app's data folder.
		 */
		public boolean downloadFile(String _url, String dosyaadi, String klasor) {
			
		  try {
		    //Create a new URL object
		    URL url = new URL(_url);

		    //Create a new URL connection
		    URLConnection conexion = url.openConnection();
		    conexion.connect();
		    String dosyaadisonuc = dosyaadi;
		    // Applies the same jpg/png to .ngz rename as the caller, so the file on disk carries
		    // the name stored in dosya.
		    String format = dosyaadi.substring(dosyaadi.length()-3, dosyaadi.length());
            if(format.equals("jpg") || format.equals("png")){
          
            	dosyaadisonuc  = dosyaadi .substring(0, dosyaadi .length()-4)+".ngz";
          
            }
          
		    // Files land under external storage at DalveRen/data/<plaka>/<klasor>/<name>.
		    File anaKlasor = new File(Environment.getExternalStorageDirectory() + "/DalveRen/data/");
		    File folder = new File(Environment.getExternalStorageDirectory() + "/DalveRen/data/" + klasor);
		    File outputFile = new File(folder, dosyaadisonuc);
		    
		    // Both the folder and the file are resolved to canonical paths and must lie under
		    // DalveRen/data/. For example, a klasor of "a/../../x" resolves outside that folder,
		    // so the method returns false without creating anything.
		    if (!klasorIcindeMi(anaKlasor, folder) || !klasorIcindeMi(anaKlasor, outputFile)) {
		    	return false;
		    }
		    
		    // mkdirs also creates any missing parent folders, including the base data folder on
		    // first use.
		    if (!folder.exists()) {
		    	folder.mkdirs();
		    }

		    // An existing file is not fetched again and still counts as success through the final
		    // return. A server file that changed under the same name is therefore not downloaded
		    // again.
		    if (!outputFile.exists()){
		    	
		    	InputStream input = new BufferedInputStream(url.openStream());
			    OutputStream output = new FileOutputStream(outputFile);
			
			    //Define a bytes vector to read and write on the File
			    byte[] data = new byte[1024];

			    int count;
			    boolean tamam = false;
			    try {
			      while ((count = input.read(data)) != -1) {

			        //Writing data on the file...
			        output.write(data, 0, count);
			      }
			
			      output.flush();
			      tamam = true;
			    } finally {
			      output.close();
			      input.close();
			      // Yarım kalan dosya silinir, yoksa bir sonraki güncelleme onu var sayıp indirmez.
			      if (!tamam) {
			        outputFile.delete();
			      }
			    }
			    LogGoster.e("Dosya çekildi", ":" + dosyaadisonuc);
			    
			    return true;
		    }
		    
		  } 
		  catch (Exception e) {
		    e.printStackTrace();
		    return false;
		  }
		  
		  return true;
		}

		/**
		 * The separator is appended so a sibling such as ".../DalveRen/dataX" does not pass as
		 * being inside ".../DalveRen/data". Canonical paths resolve ".." segments before the
		 * comparison.
		 */
		private boolean klasorIcindeMi(File anaKlasor, File dosya) throws IOException {
			String anaYol = anaKlasor.getCanonicalPath() + File.separator;
			return dosya.getCanonicalPath().startsWith(anaYol);
		}

		/**
		 * Highest node.nid through the same single-row query; 0 when empty or on failure. The
		 * count task keeps its own copy of this method.
		 */
		private int sonMekaniVer() {
			
            int nid = 0;

            try {
                sqlite_baglan();

                String sorgu2 = "SELECT * FROM node " + " ORDER BY nid DESC LIMIT 1";
                Cursor c2 = db.rawQuery(sorgu2, null);

                if (c2.moveToFirst()) {
                    do {
                        nid = c2.getInt(c2.getColumnIndex("nid"));

                       
                           
                    } while (c2.moveToNext());
                }

                c2.close();

                sqliteKapat();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
			return nid;
		}

		/**
		 * Highest taxonomy.tid through the same single-row query; 0 when empty or on failure.
		 */
		private int sonKategoriyiVer() {
			int tid = 0;

            try {
                sqlite_baglan();

                String sorgu2 = "SELECT * FROM taxonomy " + " ORDER BY tid DESC LIMIT 1";
                Cursor c2 = db.rawQuery(sorgu2, null);

                if (c2.moveToFirst()) {
                    do {
                    	tid = c2.getInt(c2.getColumnIndex("tid"));

                       
                           
                    } while (c2.moveToNext());
                }

                c2.close();

                sqliteKapat();
            } catch (Exception e) {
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
            
           
            // onPostExecute already runs on the UI thread, and Activity.runOnUiThread runs the
            // action at once in that case, so all inserts happen synchronously on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                	
                	// Each table is inserted in its own try block. A failure such as
                	// Integer.parseInt on a non-numeric nid abandons the rest of that table's
                	// rows, but the later tables are still processed.
                	try {
            	        sqlite_baglan();
            	     
            	        for(int i = 0; i<mekanlarListesi.size(); i++){
            	        	LogGoster.e("yenimekan", mekanlarListesi.get(i).get("isim"));
            	        	  //Inserts the Parameters passed to the BD
                            ContentValues icerikDegeri = new ContentValues();
                            icerikDegeri.put("nid", Integer.parseInt(mekanlarListesi.get(i).get("nid")));
                            icerikDegeri.put("isim", mekanlarListesi.get(i).get("isim"));
                            icerikDegeri.put("makineadi", mekanlarListesi.get(i).get("makineadi")); 
                            icerikDegeri.put("adres", mekanlarListesi.get(i).get("adres")); 
                            icerikDegeri.put("enlem", mekanlarListesi.get(i).get("enlem"));
                            icerikDegeri.put("boylam", mekanlarListesi.get(i).get("boylam"));
                            icerikDegeri.put("telefon", mekanlarListesi.get(i).get("telefon"));
                            icerikDegeri.put("tid", Integer.parseInt(mekanlarListesi.get(i).get("tid")));
                            icerikDegeri.put("plaka", Integer.parseInt(mekanlarListesi.get(i).get("plaka")));
                         
                            // SQLiteDatabase.insert reports a rejected row by returning -1 rather
                            // than throwing, so such rows are skipped without interrupting the
                            // loop.
                            db.insert("node", null, icerikDegeri);
                        	
            	        }
            	        
            		    sqliteKapat();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                	
            		try {
            	        sqlite_baglan();
            	     
            	        for(int i = 0; i<kategorilerListesi.size(); i++){
            	        	LogGoster.e("yenikategori", kategorilerListesi.get(i).get("isim"));
            	        	  //Inserts the Parameters passed to the BD
                            ContentValues icerikDegeri = new ContentValues();
                            icerikDegeri.put("tid", Integer.parseInt(kategorilerListesi.get(i).get("tid")));
                            icerikDegeri.put("isim", kategorilerListesi.get(i).get("isim"));
                            icerikDegeri.put("ustTid", Integer.parseInt(kategorilerListesi.get(i).get("ustTid"))); 
                           
                            // ustTid is parsed as an int, so the server must send a numeric value
                            // even for categories at the top level.
                            db.insert("taxonomy", null, icerikDegeri);
                        	
            	        }
            	        
            		    sqliteKapat();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		
            		try {
            	        sqlite_baglan();
            	     
            	        for(int i = 0; i<dosyaListesi.size(); i++){
            	        	  //Inserts the Parameters passed to the BD
                            ContentValues icerikDegeri = new ContentValues();
                            icerikDegeri.put("id", Integer.parseInt(dosyaListesi.get(i).get("id")));
                            icerikDegeri.put("nid", Integer.parseInt(dosyaListesi.get(i).get("nid")));
                            icerikDegeri.put("dosyaadi", dosyaListesi.get(i).get("dosyaadi"));
                            icerikDegeri.put("dil", dosyaListesi.get(i).get("dil"));
                            icerikDegeri.put("klasor", dosyaListesi.get(i).get("klasor"));
                            // plaka is stored as the string received; TouchImageAdapter's query
                            // compares it against the quoted AKTIF_PLAKA value.
                            icerikDegeri.put("plaka", dosyaListesi.get(i).get("plaka"));
                           
                            db.insert("dosya", null, icerikDegeri);
                        	
            	        }
            	        
            		    sqliteKapat();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		
            		try {
            	        sqlite_baglan();
            	     
            	        for(int i = 0; i<okuListesi.size(); i++){
            	        	  //Inserts the Parameters passed to the BD
                            ContentValues icerikDegeri = new ContentValues();
                            icerikDegeri.put("id", Integer.parseInt(okuListesi.get(i).get("id")));
                            icerikDegeri.put("nid", Integer.parseInt(okuListesi.get(i).get("nid")));
                            icerikDegeri.put("icerik", okuListesi.get(i).get("icerik"));
                            icerikDegeri.put("dil", okuListesi.get(i).get("dil"));
                           
                            db.insert("oku", null, icerikDegeri);
                        	
            	        }
            	        
            		    sqliteKapat();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                    	// The toast and the hidden badge follow every sync, whatever happened in
                    	// the blocks above. From then on, btnGuncelle reports that the data is
                    	// current until the count check runs again on the next onCreate.
                    	Toast.makeText(mBUSINIF, getText(R.string.guncellemebasarili), Toast.LENGTH_LONG).show();
                	 tvguncel.setVisibility(View.GONE);
                 
                    
                }
            });

        }

    }
	
		/**
		 * Asks the server only how many places are newer than the highest local nid and reflects
		 * that count in the tvguncel badge; it downloads and stores no data.
		 */
		class CekilmesiGerekenMekanVarmiASYNTASK extends AsyncTask<String, String, String> {

	        int mekanSayisi=0;
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	           
	            mekanlarListesi.clear();
	    	
	        }

	 
	        protected String doInBackground(String... args) {
	            // Building Parameters
	        	List<NameValuePair> params = new ArrayList<NameValuePair>();


	        	
	        	// This copy of the query runs on the background thread; 0 (table empty or query
	        	// failed) asks the server to count every place.
	        	int sonMekan = sonMekaniVer();
	        	
	            // getting JSON string from URL
	            JSONObject json = jParser.makeHttpRequest(mekan_kac_yeni_var + "?sonmekan=" + sonMekan, "GET", params);

	            // Check your log cat for JSON reponse
	            Log.d("Tüm yeni mekanlar: ", json.toString());
	        	
	            try {
	                // Here the result-code field holds the number of newer places, not a success
	                // flag. On a JSON failure the count stays 0, and the badge is hidden.
	                mekanSayisi = json.getInt(SONUC_KODU);
	                
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }

	         
	            
				return null;
	        }

			private int sonMekaniVer() {
				
	            int nid = 0;

	            try {
	                sqlite_baglan();

	                String sorgu2 = "SELECT * FROM node " + " ORDER BY nid DESC LIMIT 1";
	                Cursor c2 = db.rawQuery(sorgu2, null);

	                if (c2.moveToFirst()) {
	                    do {
	                        nid = c2.getInt(c2.getColumnIndex("nid"));

	                       
	                           
	                    } while (c2.moveToNext());
	                }

	                c2.close();

	                sqliteKapat();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            
				return nid;
			}
	 
	        protected void onPostExecute(String file_url) {

	            // Any positive count is shown as text on the badge and makes it visible, which
	            // also enables btnGuncelle's sync.
	            if(mekanSayisi>0 ){
	            	
	        	 	tvguncel.setText(""+mekanSayisi);                			
	        	 	tvguncel.setVisibility(View.VISIBLE);
                    
	        	 	// The "ilkguncelsor" flag defaults to false and is saved as true before the
	        	 	// dialog is built. The prompt therefore appears at most once per install,
	        	 	// whether the user answers yes, no or backs out; later counts only update the
	        	 	// badge.
	        	 	if(PreferenceManager.getDefaultSharedPreferences(mBUSINIF).getBoolean("ilkguncelsor",false) == false ){
        	 		   
        	 			PreferenceManager.getDefaultSharedPreferences(mBUSINIF).edit().putBoolean("ilkguncelsor", true).commit();
            	    	
            	   
        	 		   AlertDialog.Builder builder = new AlertDialog.Builder(mBUSINIF);
                	   
        	         	// Set the dialog title
        	         	builder.setTitle(getText(R.string.guncelleme))
        	         	 
        	         	// Set the dialog message
        	         	.setMessage(getText(R.string.guncellemeacik))
        	         	
        	         	// Set the action buttons
        	         	.setPositiveButton(getText(R.string.evet), new DialogInterface.OnClickListener() {
        	                   public void onClick(DialogInterface dialog, int id) {
        	                 	  
        	                 	   // Yes starts the full sync, which shows its own progress
        	                 	   // dialog.
        	                 	   new MekanSenkronizasyonAsyncTask()
          	  		            .execute();
        	                
        	                	 dialog.dismiss();
        	                   }
        	               })
        	               .setNegativeButton(getText(R.string.hayir), new DialogInterface.OnClickListener() {
        	                   public void onClick(DialogInterface dialog, int id) {
        	                       
        	                	 dialog.dismiss();
        	                	   
        	                   }
        	               });
        	         	AlertDialog alert = builder.create();

        	         	alert.show();
        	 		   
			  	          
        	 	   
               }		  	   
            }else{
            	
            	tvguncel.setVisibility(View.GONE);
            	
            }
	              

	        }

	    }
		
		 /**
		  * Supplies bitmaps to a pager as TouchImageView pages. The flag decides whether pages are
		  * cropped and open the fullscreen pager when tapped.
		  */
		 class TouchImageAdapter extends PagerAdapter {

			    ArrayList<Bitmap> images;
			    
			    boolean tiklamaAktif = false;
			    
			    public TouchImageAdapter(boolean tiklamaAktif) {
			    	
			    	this.tiklamaAktif = tiklamaAktif;
			    	
			    	images = new ArrayList<Bitmap>();
			    	
			    	try {
			 		   sqlite_baglan();

			 		  // Loads at most ten dosya rows for the active plaka, with no ORDER BY. Both
			 		  // adapters run this same query, and the pager syncing and the tap's
			 		  // setCurrentItem(position) rely on both lists holding the same images at the
			 		  // same indexes.
			 		  String sorgu2 = "SELECT * FROM dosya WHERE plaka = '" + AKTIF_PLAKA  + "' LIMIT 10";
			 		   Cursor c2 = db.rawQuery(sorgu2, null);

			 		 
			 		  if (c2.moveToFirst()) {
		 			        do {
		 			        	String dosyaAdi = c2.getString(c2.getColumnIndex("dosyaadi"));
		 			        	String plaka = c2.getString(c2.getColumnIndex("plaka"));
		 			        	String makineadi= c2.getString(c2.getColumnIndex("klasor"));
		 			         	/////////////////////////////////// RESİM VAR MI YOK MU KONTROLU /////////////
		 			        	 
		 			        	 	if( dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
		 			        		 
		 			        		 // Only names ending in "ngz", the images renamed during sync,
		 			        		 // are decoded. The path mirrors downloadFile's plaka/klasor
		 			        		 // layout. BitmapFactory.decodeFile returns null when the file
		 			        		 // is missing or cannot be decoded, and that null is still
		 			        		 // added as a page.
		 			        		 String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/" + plaka +"/"+ makineadi + "/"+ dosyaAdi;
		 						
		 							 try {
		 					
		 								images.add(BitmapFactory.decodeFile(imageInSD));
		 								
		 							} catch (Exception e) {
		 								e.printStackTrace();
		 							}
		 			        	 	}
		 			        	
		 			   
		 			        	/////////////////////////////////// RESİM VAR MI YOK MU KONTROLU /////////////
		 			    
		 			        	
		 			        } while (c2.moveToNext());
		 			    } else{
		 			    	// The bundled drawable is used only when no rows match. Rows that
		 			    	// include no "ngz" file leave the list empty, so the pager has zero
		 			    	// pages.
		 			    	images.add( BitmapFactory.decodeResource(getResources(), R.drawable.ispartagulu));
		 			    	
		 	    	
		 			    }
			 		  
			 		  c2.close();
			 		  
			 		  sqliteKapat();
			 		   
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    	
			    }

			    @Override
			    public int getCount() {
			        // The page count is fixed by the constructor's query; data synced later
			        // appears only in adapters created afterwards.
			        return images.size();
			    }

			    @Override
			    public View instantiateItem(ViewGroup container, final int position) {
			        // A new view is built for each page and added to the container; destroyItem
			        // removes it, so pages are not reused.
			        TouchImageView img = new TouchImageView(container.getContext());
			        
			        if(tiklamaAktif){
			        
			        	img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			        }
			        
			        img.setImageBitmap(images.get(position));
			        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			        
			        
			        if(tiklamaAktif){
			        	
			            img.setOnClickListener( new View.OnClickListener() {
			    			
			    			@Override
			    			public void onClick(View arg0) {
			    				
			    				LogGoster.e("tıklandı", "resme tıklandı");
			    				rvGenel.setVisibility(View.GONE);
			    				vpResimlerBuyuk.setVisibility(View.VISIBLE);
			    				// position is captured as final, so the fullscreen pager opens on
			    				// the tapped image. The back key in onKeyDown reverses this
			    				// switch.
			    				vpResimlerBuyuk.setCurrentItem(position);
			    			}
			    		});
			        }
			        
			        return img;
			    }

			    @Override
			    public void destroyItem(ViewGroup container, int position, Object object) {
			        // The object given here is the view that instantiateItem returned, so removing
			        // it is enough to drop the page.
			        container.removeView((View) object);
			    }

			    @Override
			    public boolean isViewFromObject(View view, Object object) {
			        // instantiateItem returns the view itself as the page key, so identity
			        // comparison matches a page to its view.
			        return view == object;
			    }

			}
		 
		 /**
		  * List adapter that draws each AnakategoriModeli as one row with its baslik text and ikon
		  * image resource.
		  */
		 class MyPerformanceArrayAdapter extends ArrayAdapter<AnakategoriModeli> {
	        	private final Activity context;
	        	private final ArrayList<AnakategoriModeli> arrayList;
	        
	        	public MyPerformanceArrayAdapter(Activity context, ArrayList<AnakategoriModeli> arrayList) {
	        		super(context, R.layout.seviye1_ikon_yazi_satir, arrayList);
	        		this.context = context;
	        		this.arrayList = arrayList;
	        	}
	        
	        	class ViewHolder {
	        		public TextView text;
	        		public ImageView image;
	        	}
	        
	        	@Override
	        	public View getView(int position, View convertView, ViewGroup parent) {
	        		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only
	        		// when a row is first inflated.
	        		View rowView = convertView;
	        		// reuse views
	        		if (rowView == null) {
	        			LayoutInflater inflater = context.getLayoutInflater();
	        			// Inflated with a null parent, so the layout parameters of the row's root
	        			// element are not applied from a parent.
	        			rowView = inflater.inflate(R.layout.seviye1_ikon_yazi_satir, null);
	        			// configure view holder
	        			ViewHolder viewHolder = new ViewHolder();
	        			viewHolder.text = (TextView) rowView.findViewById(R.id.label);
	        			viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
	        			rowView.setTag(viewHolder);
	        		}
	        
	        		// fill data
	        		ViewHolder holder = (ViewHolder) rowView.getTag();
	        		// baslik is set as the row text and ikon as a drawable resource id, read fresh
	        		// for each position.
	        		holder.text.setText(arrayList.get(position).baslik);
	        		holder.image.setImageResource(arrayList.get(position).ikon);
	        
	        		return rowView;
	        	}
	        }
	
		
}
