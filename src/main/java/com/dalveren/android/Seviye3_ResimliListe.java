/*
 * Lists the places whose category ids arrive in the "kategori" extra. Each place is read from the
 * local SQLite database, and its thumbnail is decoded from a .ngz file on external storage. The
 * list then gets road distances filled in one row at a time. onCreate reads the language
 * preference, builds listemiz from the node and dosya tables, binds it to
 * MyPerformanceArrayAdapter and, when a GPS location and a network connection are available,
 * starts a chain of AradakiFarkNedir tasks. Each task handles one position, writes the distance
 * text into the model and the visible row, and schedules the next task until the list ends or
 * onPause sets mesafeOlcmeyiBirak. Taps and the map menu pass models on after clearing their
 * bitmaps, and onResume decodes the missing bitmaps again.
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
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Seviye3_ResimliListe extends SherlockListActivity
{
    ListView lvListe;
    /**
     * Assigned in the adapter constructor, so it is the very list object held in listemiz;
     * resimleriYenidenCek reads it and so relies on onCreate having created the adapter.
     */
    private ArrayList<ListeGidilecekYerModeli>  arrayList;
    MyPerformanceArrayAdapter adapter;
    
    SQLiteDatabase db = null;
    String[] kategoriId;
    Context mBUSINIF = this;
    
    //uzaklık
    int mesafesineBakilacakPozisyon = 0;
    /**
     * Set by onPause and never cleared here, so after a pause no further distance task is started
     * for this instance; a task already running still finishes its current position.
     */
    boolean mesafeOlcmeyiBirak = false;
    /**
     * Shared by the adapter, the distance tasks and the click and menu handlers; entries are only
     * appended in listeyiOlustur, so a position stays valid for the life of the activity.
     */
    ArrayList<ListeGidilecekYerModeli> listemiz = new ArrayList<ListeGidilecekYerModeli>();

    /**
     * Zero means no location was taken; doInBackground skips the lookup while myEnlem is 0.
     */
    double myEnlem = 0;
    double myBoylam = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seviye3);
        kur();
        dinleyiciler();
        // Must run before listeyiOlustur, which compares each mp3 file's dil column with
        // aktifDilKodu.
        acilisAyarlari();

        // Split on a literal "|", e.g. "3|7" gives {"3","7"}; an empty piece such as the leading
        // one in "|3" is skipped when the query is built.
        kategoriId = getIntent().getExtras().getString("kategori").split("\\|");
        
        listeyiOlustur();
        
        adapter = new MyPerformanceArrayAdapter(mBUSINIF, listemiz);
    	setListAdapter(adapter);
    	
    	//mesafe buluyoruz  
    	konumumuBul();
    	
    	
	}
    @Override
	protected void onPause() {
		super.onPause();
		mesafeOlcmeyiBirak = true;
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Entries whose resim was cleared before being sent to another screen get their thumbnail
    	// decoded again when the user returns.
    	resimleriYenidenCek();
    }
    
    private void resimleriYenidenCek() {
		try
		{
			sqlite_baglan(); //veri tabanını aç
			
			//resim kartları
	        for (int i = 0; i < arrayList.size(); i++) {
				// Only entries without a bitmap are queried, so a resume costs one query per
				// missing image.
				if(arrayList.get(i).resim==null){
	    			String sorguresim = "SELECT * FROM dosya WHERE nid = '"+arrayList.get(i).nid+"' AND dosyaadi LIKE '%.ngz' LIMIT 1";
	    			Cursor cresim = db.rawQuery(sorguresim, null);
	    			if(cresim.moveToFirst())
	    			{
	    				do{
	    					String dosyaAdi = cresim.getString(cresim.getColumnIndex("dosyaadi"));
	    					String plaka 	= cresim.getString(cresim.getColumnIndex("plaka"));
	    					String makineadi = cresim.getString(cresim.getColumnIndex("klasor"));
	    					
	    					// SQLite LIKE ignores ASCII case while equals does not, so of the
	    					// matched rows only names ending in lowercase ngz are decoded.
	    					if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
	    						// Path is DalveRen/data/<plaka>/<klasor>/<dosyaadi> under external
	    						// storage, e.g. plaka 34, klasor x and a.ngz give
	    						// .../DalveRen/data/34/x/a.ngz.
	    						String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/"+plaka+"/"+makineadi+"/"+dosyaAdi;
	    						BitmapFactory.Options 	options = new BitmapFactory.Options(); //resim oluşturmak için set leme
	    						options.inPurgeable 	= true;
	    					    options.outHeight		= 50;
	    					    options.outWidth		= 50;
	    						options.inSampleSize	= 4; //4'te bir örnekleme
	    						arrayList.get(i).resim 	= BitmapFactory.decodeFile(imageInSD, options);
	    					}
	    				}while(cresim.moveToNext());
	    			}
	    			cresim.close();
				}
			}
			

			sqliteKapat(); //veri tabanını kapat
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void acilisAyarlari() {
		// Falls back to "tr" when the preference was never written.
		aktifDilKodu = PreferenceManager.getDefaultSharedPreferences(mBUSINIF).getString("prfaktifdilkodu", "tr");
	}

	private void listeyiOlustur()
    {
        try
        {
			sqlite_baglan(); //veri tabanını aç
			
			// One "tid = ?" per non-empty id, joined by OR, with the ids bound as arguments;
			// {"3","7"} gives SELECT * FROM node WHERE tid = ? OR tid = ? with 3 and 7.
			String idSorgu="";
			ArrayList<String> idParametreleri = new ArrayList<String>();
			for(int i=0;i<kategoriId.length;i++)
			{
				if(kategoriId[i].length()>0)
				{
					if(idSorgu.length()==0)
					{
						idSorgu = "tid = ?";	
					}else
					{
						idSorgu += " OR tid = ?";
					}
					idParametreleri.add(kategoriId[i]);
				}
			}
			
			//tid kaç tane olursa olsun OR ile bağlanır
			String sorgu2 = "SELECT * FROM node WHERE "+idSorgu;
			Cursor c2 = db.rawQuery(sorgu2, idParametreleri.toArray(new String[0]));
			if(c2.moveToFirst())
			{
				do{
					int nid = c2.getInt(c2.getColumnIndex("nid"));
					String isim = c2.getString(c2.getColumnIndex("isim"));
				
					ListeGidilecekYerModeli m = new ListeGidilecekYerModeli();
					m.isim		= isim;
					m.nid		= nid;
					m.makineadi	= c2.getString(c2.getColumnIndex("makineadi")).trim();
					m.adres		= c2.getString(c2.getColumnIndex("adres")).trim();
					m.enlem		= c2.getString(c2.getColumnIndex("enlem")).trim();
					m.boylam	= c2.getString(c2.getColumnIndex("boylam"));
					m.telefon	= c2.getString(c2.getColumnIndex("telefon"));
					m.tid		= c2.getInt(c2.getColumnIndex("tid"));
					m.plaka		= c2.getInt(c2.getColumnIndex("plaka"));
					// Starts empty, which getView treats as hiding the distance view until
					// onProgressUpdate fills it.
					m.km = "";
					
					//resim varmı
					String sorguresim = "SELECT * FROM dosya WHERE nid = '"+nid+"' AND dosyaadi LIKE '%.ngz' LIMIT 1";
	    			Cursor cresim = db.rawQuery(sorguresim, null);
	    			if(cresim.moveToFirst())
	    			{
	    				do{
	    					String dosyaAdi = cresim.getString(cresim.getColumnIndex("dosyaadi"));
	    					String plaka 	= cresim.getString(cresim.getColumnIndex("plaka"));
	    					String makineadi = cresim.getString(cresim.getColumnIndex("klasor"));
	    					
	    					if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
	    						String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/"+plaka+"/"+makineadi+"/"+dosyaAdi;
	    						
	    						// The path is kept even when decoding fails and resim stays null.
	    						m.resimyolu = imageInSD;
	    						
		    					// With inSampleSize 4 an 800x600 file decodes as 200x150, one
		    					// sixteenth of the pixels.
		    					BitmapFactory.Options 	options = new BitmapFactory.Options(); //resim oluşturmak için set leme
		    					options.inPurgeable 	= true;
		    					options.outHeight		= 50;
		    					options.outWidth		= 50;
		    					options.inSampleSize	= 4; //4'te bir örnekleme
		    					
		    					m.resim = BitmapFactory.decodeFile(imageInSD, options);
	    					}
	    				}while(cresim.moveToNext());
	    			}
	    			cresim.close();
	    			
	    			
	    			//resim veya ses varmı
	    			String sorguresim2 = "SELECT * FROM dosya WHERE nid = '"+nid+"'";
	    			Cursor cresim2 = db.rawQuery(sorguresim2, null);
	    			if(cresim2.moveToFirst()){
	    				do{
	    					String dosyaAdi = cresim2.getString(cresim2.getColumnIndex("dosyaadi"));
	    					String dil = cresim2.getString(cresim2.getColumnIndex("dil"));
	    					
	    					if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
	    						m.resimVarmi = true;
	    					}else if(dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("mp3") && dil.equals(aktifDilKodu) ){
	    						m.sesVarmi = true;
	    					}
	    				}while(cresim2.moveToNext());
	    			}
	    			cresim2.close();

					
					listemiz.add(m);
				}while (c2.moveToNext());
			}
			
			// Read before close; an empty result shows a long toast instead of any rows.
			if(c2.getCount() == 0)
			{
				Toast.makeText(mBUSINIF, getText(R.string.guncellestirmelisiniz), Toast.LENGTH_LONG).show();
			}
				
			c2.close();
			sqliteKapat();	//veri tabanını kapat
        }catch (Exception e) {
			e.printStackTrace();
		}
        LogGoster.e("sayac", ":"+listemiz.size());
        
        
    }
    private void konumumuBul()
	{
		LocationManager locationManager = (LocationManager) mBUSINIF.getSystemService(Context.LOCATION_SERVICE);
		String provider = "gps";
		// Without an enabled "gps" provider nothing happens: no location is read and no distances
		// are requested.
		if(locationManager.isProviderEnabled(provider) == false)
		{
		}else
		{
			//lokasyon al
			GPSTracker gps = new GPSTracker(Seviye3_ResimliListe.this);
			// check if GPS enabled
			if(gps.canGetLocation()){
				//kendi konumumuz
				myEnlem = gps.getLatitude();
				myBoylam = gps.getLongitude();
				
				LogGoster.e("lokasyon", "e:"+gps.getLatitude()+","+gps.getLongitude());
				
				if(Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF) ) {
					// Started only for a non-empty list because the first task reads the entry at
					// position 0.
					if(mesafeOlcmeyiBirak == false && !listemiz.isEmpty()){
						new AradakiFarkNedir().execute(new URL[0]);    	
					}
				}
			}else{
				// When GPSTracker reports no location its settings dialog is shown and myEnlem
				// stays 0.
				gps.showSettingsAlert();
			}
		}
	}
	private void kur()
    {
		lvListe = getListView();
    }
    private void dinleyiciler()
	{
		lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent i = new Intent(mBUSINIF,Seviye4_MekanOzetEkrani.class);
				//hepsini değil sadece seçileni gönderiyoruz
				ArrayList<ListeGidilecekYerModeli> gidecekListe = new ArrayList<>();
				// Only the tapped model is sent; it is the same object as the entry in listemiz,
				// so clearing its resim also blanks that row's thumbnail until onResume decodes it
				// again.
				gidecekListe.add(listemiz.get(position));
				gidecekListe.get(0).resim = null;
				i.putExtra("data",gidecekListe);
				startActivity(i);
				
			}
		});
	}
    String aktifDilKodu = "";
    /**
     * Callers wrap this in try/catch, so any exception thrown here ends their database work early.
     */
    private void sqlite_baglan()throws Exception
    {
    	try{
    		koridor 	= new VeriTabaniBaglantisi(mBUSINIF,"db.db"); 
    	}catch(IOException ioe){
	       	  ioe.printStackTrace();
	    }
	    db 		    = koridor.getReadableDatabase();
    	
    }
    private void sqliteKapat() throws Exception
	{
		// Skips closing only when no database has been opened yet in this activity.
		if (db != null) {
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
	}
    
    VeriTabaniBaglantisi koridor;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        getSupportMenuInflater().inflate(R.menu.menu_seviye2, menu);

		return super.onCreateOptionsMenu(menu);
    	
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    
    	switch (item.getItemId()) {
    	case R.id.menu_harita:
    		
    		//enlemi olan var mı ?
    		int sayac=0;
    		for(int j=0;j<listemiz.size();j++)
			{
				
				if(listemiz.get(j).enlem.length()>0)
				{
					sayac++;
				}
			}
    		
			if(sayac>0)
			{
			
			
				Intent i = new Intent(mBUSINIF,Seviye5_Harita.class);
			
			
			ArrayList<ListeGidilecekYerModeli> listegidecek = new ArrayList<>(); 
			
			
			// Same objects as listemiz, so every thumbnail is cleared before the list goes into
			// the intent; onResume decodes them again on return.
			for(int j=0;j<listemiz.size();j++)
			{
					listegidecek.add(listemiz.get(j));
					listegidecek.get(j).resim = null;
			}	 
			
			i.putExtra("data",listegidecek);
			startActivity(i);
			}else
			{
				Toast.makeText(mBUSINIF, getText(R.string.enlemyok), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.menu_ara:
			Intent i = new Intent(mBUSINIF,Ara.class);
			startActivity(i);
			
			break;
		// Any other item, including the home-as-up button enabled in onCreate, closes the screen.
		default:
			finish();
			break;
		} 
    	
		return super.onOptionsItemSelected(item);
	}
    
    
    
    /**
     * Rows reuse a ViewHolder kept as the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    class MyPerformanceArrayAdapter extends ArrayAdapter<ListeGidilecekYerModeli>
    {
        private final Context sinif;
        
        public MyPerformanceArrayAdapter(Context mBUSINIF,ArrayList<ListeGidilecekYerModeli> _arrayList) 
        {
        	super(mBUSINIF, R.layout.seviye3_satir, _arrayList);
        	this.sinif 			= mBUSINIF;
        	arrayList			= _arrayList;
        }
      
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          View rowView = convertView;
          try{
	          if(rowView==null){
				LayoutInflater 	inflater 	= (LayoutInflater) sinif.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView 					= inflater.inflate(R.layout.seviye3_satir, null);
				ViewHolder viewHolder 		= new ViewHolder();
				viewHolder.baslik			= (TextView) rowView.findViewById(R.id.tvBaslik);
				viewHolder.km				= (TextView) rowView.findViewById(R.id.tvKm);
				viewHolder.kategori			= (TextView) rowView.findViewById(R.id.tvkategori);
				viewHolder.resim			= (ImageView) rowView.findViewById(R.id.ivResim);
				viewHolder.rv				= (RelativeLayout) rowView.findViewById(R.id.rv);
				
				
				rowView.setTag(viewHolder);
	          }
	    
		      ViewHolder holder = (ViewHolder) rowView.getTag();
		      holder.baslik.setText(arrayList.get(position).isim);
		      // An empty km hides the distance view (GONE), so rows without a result take no space
		      // for it.
		      if(arrayList.get(position).km.length()>0){
		    	  holder.km.setVisibility(View.VISIBLE);
		    	  holder.km.setText(arrayList.get(position).km);  
		      }else{
		    	  holder.km.setVisibility(View.GONE);
		      }
		      
		      LogGoster.e("resim", position+"  - "+arrayList.get(position).resim);
		      
		      if(arrayList.get(position).resim != null){
		    	  holder.resim.setImageBitmap(arrayList.get(position).resim);
		    	  holder.resim.setVisibility(View.VISIBLE);
		      }else{
		    	  // Bitmaps nulled by the click or map handlers show the resimyok placeholder
		    	  // instead.
		    	  holder.resim.setImageDrawable(getResources().getDrawable(R.drawable.resimyok));
		      }
		      
		      holder.kategori.setText(Sabitler.altKategoriIsminiVer(mBUSINIF,arrayList.get(position).tid));
		      
		      // Alternates backgrounds: even positions (0, 2, ...) get list_item_selector, odd
		      // ones list_item_selector2.
		      if(position%2==0)
				{
		    	 holder.rv.setBackgroundResource(R.drawable.list_item_selector);
				}
				else
				{
					holder.rv.setBackgroundResource(R.drawable.list_item_selector2);
				}
	          }catch (Exception e) {
					e.printStackTrace();
					// Any exception while binding a row closes the activity.
					finish();
					return null;
				}
          
          return rowView;
        }
    }
    class ViewHolder
    {
        public TextView baslik;
        public TextView kategori;
        public TextView km;
        public RelativeLayout rv;
        public ImageView resim;
    }
    /*
     * Listedeki yerlerin mesafesi sırayla sorgulanır,
     * her sorgudan sonra kısa bir bekleme konur
     * */
    @SuppressWarnings("unchecked")
	private class AradakiFarkNedir extends AsyncTask<URL,Integer,Long>
    {
    	
		/**
		 * Reset at the start of each lookup, so a skipped or failed lookup publishes nothing.
		 */
		String result_in_kms="";
		@Override
		protected Long doInBackground(URL... params) {
			
			result_in_kms = "";
			//mesafe bilgisini alabiliyesek al
			if(myEnlem != 0 && listemiz.get(mesafesineBakilacakPozisyon).enlem.length()>0 && listemiz.get(mesafesineBakilacakPozisyon).boylam.length()>0){
				double lat2	= Double.parseDouble(listemiz.get(mesafesineBakilacakPozisyon).enlem);
				double lon2	= Double.parseDouble(listemiz.get(mesafesineBakilacakPozisyon).boylam);
				// Origin is our location, destination the entry's, in metric units from the Google
				// Maps directions XML service.
				String url ="http://maps.google.com/maps/api/directions/xml?origin="+myEnlem+","+myBoylam+"&destination="+lat2+","+lon2+"&sensor=false&units=metric";
				
				String tag[] = {"text"};
				try{
					  HttpClient httpClient 			= new DefaultHttpClient();
					  HttpContext localContext 			= new BasicHttpContext();
					  HttpPost httpPost 				= new HttpPost(url);
					  HttpResponse response 			= httpClient.execute(httpPost, localContext);
					  InputStream is 					= response.getEntity().getContent();
					  DocumentBuilderFactory factory 	= DocumentBuilderFactory.newInstance();
					  factory.setExpandEntityReferences(false);
					  try{
						  //DOCTYPE ve dış varlıkları reddet
						  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					  }catch(ParserConfigurationException pce){
						  pce.printStackTrace();
					  }
					  DocumentBuilder builder 			= factory.newDocumentBuilder();
					  Document doc 						= builder.parse(is);
					  if (doc!=null){
						  ArrayList args 				= new ArrayList();
						  for(String s:tag)
						  {
							  NodeList nl				= doc.getElementsByTagName(s);
							  if(nl.getLength()>0){
								  // Takes the text of the last element named "text"; with none, an
								  // empty string is stored and nothing is shown.
								  Node node				= nl.item(nl.getLength() - 1);
								  args.add(node.getTextContent());
							  }else{
								  args.add("");
							  }
						  }
						  result_in_kms			 		= String.format("%s", args.get(0));
					  }
					}catch(Exception e){
						e.printStackTrace();
					} 
			}
			try {
				// Short pause between consecutive requests, since the next one starts right after
				// onPostExecute.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The null value is never read; the call only runs onProgressUpdate on the UI thread.
			publishProgress((Integer)null);
			return null;
	    }

	    protected void onProgressUpdate(Integer... progress) {
	    	if(result_in_kms.length()>0){
	    		LogGoster.e("MESAFE", 
				mesafesineBakilacakPozisyon+" - "+result_in_kms);
	    		
	    		try{
					// Stored in the model so getView shows the distance whenever this row is bound
					// later.
					listemiz.get(mesafesineBakilacakPozisyon).km = result_in_kms;	
		    	}catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		// Converts the list position into a child index among visible rows, e.g. position
	    		// 12 with first visible 9 gives child 3; an off-screen row returns null.
	    		View v = lvListe.getChildAt(mesafesineBakilacakPozisyon - lvListe.getFirstVisiblePosition());
	
	    		if(v!=null){
	    			TextView someText = (TextView) v.findViewById(R.id.tvKm);
	    			someText.setVisibility(View.VISIBLE);
	    			someText.setText(result_in_kms);
		    	}
	    	}
	    }

	    protected void onPostExecute(Long result) {
	    	// The position advances after every lookup, also when it returned no text (no route or
	    	// a network error), so that entry keeps no distance and the chain ends past the list.
	    	mesafesineBakilacakPozisyon++;
			LogGoster.e("mesafesineBakilacakPozisyon","."+mesafesineBakilacakPozisyon);
			
			  
			// Each next task is created only here, after the previous one finished, so one task at
			// a time reads and advances mesafesineBakilacakPozisyon.
			if(mesafesineBakilacakPozisyon<listemiz.size() && mesafeOlcmeyiBirak == false)
			{
				
				new AradakiFarkNedir().execute(new URL[0]);
			}
	    }
    }
    
    
    
   
}
