/*
 * Shows a summary screen for one place. The data comes either from a list passed in the launching
 * intent or from a single node loaded from the local SQLite database by nid, and only element 0 is
 * displayed. onCreate reads the language preference, fills listemiz, finds views, wires listeners
 * and then fills text and disables buttons whose content is absent. Two view pagers use separate
 * TouchImageAdapter instances that decode the place's images from external storage. Each database
 * step opens a connection through sqlite_baglan and closes it through sqliteKapat, so the shared
 * db and koridor fields hold only the latest connection.
 */
package com.dalveren.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.view.ExtendedViewPager;
import com.dalveren.android.view.TouchImageView;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;
import java.util.ArrayList;

public class Seviye4_MekanOzetEkrani extends SherlockActivity{
	
	/**
	 * The activity itself, used as the Context for intents, preferences and the database helper.
	 */
	Context 					mBUSINIF						= this;
	Button 						btnHarita,btnAra,btnFavori,btnDinle,btnOku,btnPlanaAl;
	TextView 					tvBaslik,tvKilometre,tvAdres,tvTelefon,tvYolTarifi;
	LinearLayout 				llAdres,llTelefon,llYoltarifi;
	ExtendedViewPager           vpResimler,vpResimlerBuyuk;
	ScrollView 					scrollView;
	
	/**
	 * Replaced on every sqlite_baglan call and closed by sqliteKapat, so no connection stays open
	 * between the database helpers.
	 */
	SQLiteDatabase              db                              = null;
	VeriTabaniBaglantisi        koridor 	                    = null;
	/**
	 * Language code read from the "prfaktifdilkodu" preference, "tr" when unset; it filters mp3
	 * files and is passed on to Dinle.
	 */
	String 						aktifDilKodu					= "";
	/**
	 * Every part of the screen reads only get(0), so the list needs at least one element before
	 * kur, dinleyiciler and verileriCekYerlestir run.
	 */
	ArrayList<ListeGidilecekYerModeli> listemiz;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enables the up arrow; onOptionsItemSelected then finishes the activity for any selected
		// item.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seviye4_mekan_ozet_ekrani);	
		
		// Order matters. acilisAyarlari sets aktifDilKodu before a node loaded by nid checks its
		// mp3 language, kur finds the views before dinleyiciler attaches to them, and
		// verileriCekYerlestir runs last because it needs both the views and listemiz.
		acilisAyarlari();
		gelenIntentiAl();
		kur();
		dinleyiciler();
		verileriCekYerlestir();	
	}
	
	private void acilisAyarlari() {
		aktifDilKodu = PreferenceManager.getDefaultSharedPreferences(mBUSINIF).getString("prfaktifdilkodu", "tr");
	}

	@SuppressWarnings("unchecked")
	private void gelenIntentiAl() {
		// An absent "nid" extra yields 0, which selects the path where the whole list arrives as
		// the serializable "data" extra.
		Integer nid = getIntent().getIntExtra("nid", 0);
		
		if(nid == 0){
			listemiz = (ArrayList<ListeGidilecekYerModeli>) getIntent().getSerializableExtra("data");
		}else{
			nideGoreBilgileriCek(nid);
		}		
		LogGoster.e("gelensayac", ":"+listemiz.size());
	}

	/**
	 * Builds one model per node row matching nid, with km left empty so the distance view is later
	 * hidden. For each row it scans the dosya rows of that nid. A name ending in "ngz" sets
	 * resimVarmi, and a name ending in "mp3" sets sesVarmi only when its dil equals aktifDilKodu.
	 * For example, "x.mp3" with dil "en" and aktifDilKodu "tr" leaves sesVarmi false. Any
	 * exception is printed, and the list keeps whatever models were added before it.
	 */
	private void nideGoreBilgileriCek(Integer nid) {
		listemiz = new ArrayList<ListeGidilecekYerModeli>();
		try{
			 sqlite_baglan();  			
	 		 String     sorgu2 = "SELECT * FROM node WHERE nid = "+nid;
	 		 Cursor     c2  	= db.rawQuery(sorgu2,null); 
	 		 if (c2.moveToFirst()){
	 			do{ 
	 				ListeGidilecekYerModeli model = new ListeGidilecekYerModeli();
	 				model.adres = c2.getString(c2.getColumnIndex("adres"));
	 				model.boylam = c2.getString(c2.getColumnIndex("boylam")).trim();
	 				model.enlem = c2.getString(c2.getColumnIndex("enlem")).trim();
	 				model.isim = c2.getString(c2.getColumnIndex("isim"));
	 				model.km = "";
	 				model.makineadi = c2.getString(c2.getColumnIndex("makineadi")).trim();
	 				model.nid = c2.getInt(c2.getColumnIndex("nid"));
	 				model.tid = c2.getInt(c2.getColumnIndex("tid"));
	 				model.telefon = c2.getString(c2.getColumnIndex("telefon"));
	 				model.plaka = c2.getInt(c2.getColumnIndex("plaka"));
	 				
	 				String      sorguresim 		= "SELECT * FROM dosya WHERE nid = '"+nid+"'";
	                Cursor      cresim           = db.rawQuery(sorguresim,null);
	                if (cresim.moveToFirst()){
	                    do{
	                        String dosyaAdi     = cresim.getString(cresim.getColumnIndex("dosyaadi"));
	                        String dil          = cresim.getString(cresim.getColumnIndex("dil"));
	                        
	                        // Compares the last three characters of the file name; a name shorter
	                        // than three characters throws here and ends the whole load through
	                        // the outer catch.
	                        if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
	                        	model.resimVarmi = true;
	                        }else if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("mp3")&& dil.equals(aktifDilKodu)){
	                            model.sesVarmi = true;
	                        }
	                    }while(cresim.moveToNext());
	                }
	                cresim.close();
	                
	                // Added only after the file scan, so both flags are already final when the
	                // model enters the list.
	                listemiz.add(model);	 				
	 			}while (c2.moveToNext());
	 		 }	 		
	 		 c2.close();
	 		 sqliteKapat(); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void kur() {
		btnHarita = (Button)findViewById(R.id.btnHarita);
		btnOku    = (Button)findViewById(R.id.btnOku);
		btnDinle  = (Button)findViewById(R.id.btnDinle);
		btnAra     = (Button)findViewById(R.id.btnAra);
		btnFavori  = (Button)findViewById(R.id.btnFavori);
		btnPlanaAl = (Button)findViewById(R.id.btnPlanaAl);
		
		tvBaslik        = (TextView)findViewById(R.id.tvBaslik);
		tvKilometre     = (TextView)findViewById(R.id.tvKilometre);
		tvAdres		    = (TextView)findViewById(R.id.tvAdres);
		tvTelefon		= (TextView)findViewById(R.id.tvTelefon);
		tvYolTarifi		= (TextView)findViewById(R.id.tvYolTarifi);
		
		llAdres        		= (LinearLayout)findViewById(R.id.llAdres);
		llTelefon      		= (LinearLayout)findViewById(R.id.llTelefon);
		llYoltarifi         = (LinearLayout)findViewById(R.id.llYolTarifi);
		
		vpResimler     		= (ExtendedViewPager)findViewById(R.id.vpResiler);
		vpResimlerBuyuk     = (ExtendedViewPager)findViewById(R.id.vpResilerBuyuk);
		
		scrollView          = (ScrollView)findViewById(R.id.scrollView1);
	}

	private void dinleyiciler() {
		btnHarita.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mBUSINIF,Seviye5_Harita.class);
				// The map receives the whole list, not just the first element.
				i.putExtra("data", listemiz);
				startActivity(i);
			}
		});
		
		btnAra.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; the number is trimmed and URI-encoded first.
				callIntent.setData(Uri.parse("tel:" + Uri.encode(listemiz.get(0).telefon.trim())));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});
		
		btnFavori.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		btnOku.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mBUSINIF,Oku_Activty.class);
				i.putExtra("nid",listemiz.get(0).nid);
				i.putExtra("baslik",listemiz.get(0).isim);
			    startActivity(i);
			}
		});
	
		btnDinle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mBUSINIF,Dinle.class);
				i.putExtra("nid",listemiz.get(0).nid);
				i.putExtra("dil",aktifDilKodu);
				i.putExtra("baslik",listemiz.get(0).isim);
				startActivity(i);
			}
		});
		
		btnPlanaAl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mBUSINIF,YolculukPlanlariEKLEMEKISMI.class);
				i.putExtra("nid",listemiz.get(0).nid);
				startActivity(i);
			}
		});
		
		tvYolTarifi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mBUSINIF,Seviye5_Harita.class);
				i.putExtra("data", listemiz);
				// Same map activity as btnHarita, but with the extra "yoltarifi" set to "al",
				// which the map button does not send.
				i.putExtra("yoltarifi","al");
				startActivity(i);
			}
		});
		
		// Whenever the small pager's scroll state changes, the large pager is moved to the same
		// index; the listener below mirrors this, so both pagers keep showing the same image.
		vpResimler.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				vpResimlerBuyuk.setCurrentItem(vpResimler.getCurrentItem());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {			
			}

			@Override
			public void onPageSelected(int arg0) {
			}});
		
		vpResimlerBuyuk.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				vpResimler.setCurrentItem(vpResimlerBuyuk.getCurrentItem());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {			
			}
			@Override
			public void onPageSelected(int arg0) {
			}});
	}
	
	/**
	 * Shows each field only when it is non-empty, and disables the button that depends on it. For
	 * example, an empty telefon hides the phone row and grays out btnAra, and an empty enlem hides
	 * the directions row and disables btnHarita.
	 */
	private void verileriCekYerlestir() {
        // The favourite button is hidden on every load.
        btnFavori.setVisibility(View.GONE);
 		tvBaslik.setText(listemiz.get(0).isim);
		
		if (listemiz.get(0).km.length()>0){
			tvKilometre.setText(listemiz.get(0).km);
		}else{ tvKilometre.setVisibility(View.GONE); }
		
		if (listemiz.get(0).adres.length()>0){
			llAdres.setVisibility(View.VISIBLE);
			tvAdres.setText(listemiz.get(0).adres);
		}else{ llAdres.setVisibility(View.GONE); }
		
		if (listemiz.get(0).telefon.length()>0){
			llTelefon.setVisibility(View.VISIBLE);
			tvTelefon.setText(listemiz.get(0).telefon);
		}else{ llTelefon.setVisibility(View.GONE); suButonuPasifYap(btnAra); }
		
		if (listemiz.get(0).enlem.length()>0){
			llYoltarifi.setVisibility(View.VISIBLE);
		}else{ llYoltarifi.setVisibility(View.GONE); suButonuPasifYap(btnHarita); }
		
		// Only the missing-audio case acts: without an mp3 in the active language, the listen
		// button is disabled.
		if (listemiz.get(0).sesVarmi){
		
		}else{ suButonuPasifYap(btnDinle); }	
		
		// Each adapter runs its own query and decode, so every image is decoded once per pager.
		if (listemiz.get(0).resimVarmi){
			vpResimler.setAdapter(new TouchImageAdapter(true));
			vpResimlerBuyuk.setAdapter(new TouchImageAdapter(false));
		}else{
		  vpResimler.setVisibility(View.GONE);
		  vpResimlerBuyuk.setVisibility(View.GONE);
		}
		// Queries the oku table; with no rows, the read button is disabled.
		if (okunacakVarmi()){
		}else{ suButonuPasifYap(btnOku); }	
	}
	
	
	/**
	 * Disables the button and swaps its background to the pasifbuton colour so it looks inactive.
	 */
	private void suButonuPasifYap(Button btn) {
		btn.setEnabled(false);
		btn.setBackgroundResource(R.color.pasifbuton);
	}

    /**
     * Counts oku rows for the first model's nid, always with dil 'tr' whatever aktifDilKodu holds,
     * and returns true when there is at least one. If the query throws, sayac stays 0 and the
     * result is false.
     */
    private boolean okunacakVarmi() {
	    int sayac = 0;
	    try{
	        sqlite_baglan();
	        String     sorgu2 = "SELECT * FROM oku WHERE nid = "+ listemiz.get(0).nid + " AND dil = 'tr'";
	        Cursor     c2       = db.rawQuery(sorgu2,null);
	        sayac = c2.getCount();
	        c2.close();
	        sqliteKapat();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    LogGoster.e("SAYAC", ":"+sayac);
	    if (sayac > 0){
	        return true;
	    }else{
	        return false;
	    }
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean deger = false;
		
		// While the full-size pager is open, Back closes it and brings the scroll view back,
		// consuming the key instead of leaving the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (vpResimlerBuyuk.getVisibility() == View.VISIBLE)){
			scrollView.setVisibility(View.VISIBLE);
			vpResimlerBuyuk.setVisibility(View.GONE);
			deger =  true;
		}else{
			deger =  super.onKeyDown(keyCode, event);
		}
		return deger;
	}	
	
	/**
	 * Decodes all "ngz" images of the first model into memory in its constructor. With
	 * tiklamaAktif true, which is how the small pager is built, pages are center-cropped and a tap
	 * opens the large pager at the same index; with false, pages keep TouchImageView's default
	 * scale and do nothing on tap.
	 */
	class TouchImageAdapter extends PagerAdapter {
		ArrayList<Bitmap> images;
		boolean tiklamaAktif = false;
		
		public TouchImageAdapter(boolean tiklamaAktif) {
			this.tiklamaAktif = tiklamaAktif;
			images = new ArrayList<Bitmap>();
						
			try{
		         sqlite_baglan();  			
		 		 String     sorgu2 = "SELECT * FROM dosya WHERE nid = "+listemiz.get(0).nid;
		 		 Cursor     c2  	= db.rawQuery(sorgu2,null); 
		 		 if (c2.moveToFirst()){
		 			do{ 
		 				String dosyaAdi = c2.getString(c2.getColumnIndex("dosyaadi"));
		 				String plaka = c2.getString(c2.getColumnIndex("plaka"));
		 				if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
			 				// Images are read from <external
			 				// storage>/DalveRen/data/<plaka>/<makineadi>/<dosyaAdi>.
			 				String imageInSD = Environment.getExternalStorageDirectory()+"/DalveRen/data/"+plaka+"/"+listemiz.get(0).makineadi+"/"+dosyaAdi;
			 				
			 				// Overwritten for each image, so resimyolu ends up holding the path of
			 				// the last "ngz" file found.
			 				listemiz.get(0).resimyolu = imageInSD;
			 				try {
				 				// BitmapFactory.decodeFile returns null for a file it cannot
				 				// decode, and that null is still added, so page positions stay
				 				// aligned with the rows.
				 				images.add(BitmapFactory.decodeFile(imageInSD));
							} catch (Exception | OutOfMemoryError e) {
								e.printStackTrace();
						        System.gc();
						        System.gc();
						        // If a full decode throws or runs out of memory, the file is
						        // decoded again with inSampleSize 4. That is a quarter of each
						        // side, so 2000x1600 becomes 500x400.
						        BitmapFactory.Options options = new BitmapFactory.Options();						        
						        options.inPurgeable = true;
						        options.outHeight = 200;
					 			options.outWidth = 200;
					 			options.inSampleSize=4;						 		
				 				images.add(BitmapFactory.decodeFile(imageInSD, options));
							}
		 				}
		 			}while (c2.moveToNext());
		 		 }
		 		 c2.close();
		 		 sqliteKapat();
			}catch(Exception e){
				e.printStackTrace();
			}	

		}

		@Override
		public int getCount() {
			// The page count equals the number of "ngz" rows reached before any exception.
			return images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// A new view is created for each page and removed again in destroyItem; the pager keys
			// pages by the view itself, as isViewFromObject shows.
			TouchImageView img = new TouchImageView(container.getContext());
			img.setImageBitmap(images.get(position));
			if (tiklamaAktif){
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			if(tiklamaAktif){
				img.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						LogGoster.e("tıklandı", "resme tıklandı");
						scrollView.setVisibility(View.GONE);
						vpResimlerBuyuk.setVisibility(View.VISIBLE);
						// Uses the captured position, so the large pager opens on the image that
						// was tapped.
						vpResimlerBuyuk.setCurrentItem(position);
					}});	
			}
			
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	
	// SQLITE NESNELERI AC KAPA
	public void sqlite_baglan()throws Exception {
	    try {
	        // Creates a new helper on "db.db" on each call; an IOException is only printed, and
	        // the readable database is then taken from koridor.
	        koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    db = koridor.getReadableDatabase();
	}
	
	public void sqliteKapat() throws Exception{
	    // Does nothing when no database was ever opened; otherwise it closes the database, the
	    // helper and then calls vtKapansin on it.
	    if(db != null){
	    	LogGoster.e("VTKAPANIYOR işaret", "kapandı");
	        db.close();
	        koridor.close();
	        koridor.vtKapansin();
	    }
	} 
}
