/*
 * Searches the place records in the local SQLite database as the user types into the action bar
 * search view, and lists the places it finds. `onCreateOptionsMenu` installs the search view with
 * the activity as its listener. `onQueryTextChange` normalizes the text and passes it to
 * `listeyiGuncelle`. `listeyiGuncelle` opens the database, refills `listemiz` with one model per
 * matching node (thumbnail plus image and audio flags), closes the database and rebinds a fresh
 * adapter. `listemiz` is shared by the query, the row adapter, the row click handler (by position)
 * and the map menu item, so its order must match what is on screen.
 */
package com.dalveren.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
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
import com.actionbarsherlock.widget.SearchView;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.Sabitler;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;
import java.util.ArrayList;

public class Ara extends SherlockListActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener  {
	/**
	 * The activity itself, used as the Context for the database helper, adapters, intents and
	 * preferences.
	 */
	Context mBUSINIF = this;
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;
	ListView lvListe;
	String aktifDilKodu = "";
	/**
	 * Cleared and refilled on each non-empty query. List positions are the row positions the click
	 * listener relies on.
	 */
	ArrayList<ListeGidilecekYerModeli>listemiz = new ArrayList<ListeGidilecekYerModeli>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ara);
		// `kur` must run before `dinleyiciler`, because the click listener is attached to the list
		// view that `kur` fetches.
		kur();
		dinleyiciler();
		// Loads the language code before any search runs. `listeyiGuncelle` compares each audio
		// file's language with it.
		acilisAyarlari();
		// Starts with an empty list, so nothing is shown until the user types.
		MyPerformanceArrayAdapter adapter = new MyPerformanceArrayAdapter(mBUSINIF, listemiz);
		setListAdapter(adapter);
	}
	
	
	private void acilisAyarlari(){
		// Falls back to "tr" when the preference has never been saved.
		aktifDilKodu = PreferenceManager.getDefaultSharedPreferences(mBUSINIF).getString("prfaktifdilkodu", "tr");
	}
	
	/**
	 * Any exception inside the try stops the loop and is printed. The rows added up to that point
	 * are still shown, because the adapter rebuild sits after the catch.
	 */
	private void listeyiGuncelle(final String gelen) {
		listemiz.clear();
    	try{
		sqlite_baglan();
		
		String sorgu2  = "SELECT * FROM node WHERE isim LIKE ?";
		Cursor c2;
		// The term is bound as a parameter and wrapped in % wildcards, so "kale" matches any name
		// containing "kale", such as "eski kale yolu".
		c2 = db.rawQuery(sorgu2, new String[]{"%"+gelen+"%"});
		if (c2.moveToFirst()) {
			do {
				int nid = c2.getInt(c2.getColumnIndex("nid"));
				String isim = c2.getString(c2.getColumnIndex("isim"));
				// A fixed label for every row; it is not computed from the coordinates.
				String km = "10 km";
				ListeGidilecekYerModeli m = new ListeGidilecekYerModeli();
				m.isim = isim;
				m.km = km;
				m.nid = nid;
				m.makineadi = c2.getString(c2.getColumnIndex("makineadi"));
				m.adres = c2.getString(c2.getColumnIndex("adres"));
				m.enlem = c2.getString(c2.getColumnIndex("enlem"));
				m.boylam =  c2.getString(c2.getColumnIndex("boylam"));
				m.telefon = c2.getString(c2.getColumnIndex("telefon"));
				m.tid = c2.getInt(c2.getColumnIndex("tid"));
				m.plaka = c2.getInt(c2.getColumnIndex("plaka"));
				
				// LIMIT 1 keeps at most one image row, so each place gets at most one thumbnail.
				String sorguresim  = "SELECT * FROM dosya WHERE nid = '"+nid+"' AND dosyaadi LIKE '%.ngz' LIMIT 1";
				Cursor cresim;
				cresim = db.rawQuery(sorguresim, null);
				if (cresim.moveToFirst()) {
					do {
						String  dosyaAdi  =  cresim.getString(cresim.getColumnIndex("dosyaadi"));
						String  plaka     =  cresim.getString(cresim.getColumnIndex("plaka"));
						String  makineadi =  cresim.getString(cresim.getColumnIndex("klasor"));
						// Compares the last three characters of the file name. A name shorter than
						// three characters throws here, which ends the whole search through the
						// outer catch.
						if (dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
							 // The file path is built from the row's plaka and klasor values:
							 // external storage, then DalveRen/data/plaka/klasor/file name.
							 String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/"+plaka+"/"+makineadi+"/"+dosyaAdi;
							 
							 BitmapFactory.Options options=new BitmapFactory.Options();
							 // `inPurgeable` lets the system reclaim the pixel memory of these
							 // thumbnails.
							 options.inPurgeable = true;
							 // `outHeight` and `outWidth` are output fields that the decoder fills
							 // in, so setting them does not size the result.
							 options.outHeight=50;
							 options.outWidth=50;
							 // Decodes at a quarter of the width and of the height; for example,
							 // an 800x600 file gives a 200x150 bitmap.
							 options.inSampleSize= 4;
						  	 // `decodeFile` returns null for a missing or unreadable file, and the
						  	 // row then shows the placeholder image.
						  	 Bitmap bitmap = BitmapFactory.decodeFile(imageInSD,options);
						  	m.resim = bitmap;
							
						}
						
			            
					} while (cresim.moveToNext());
				}
				cresim.close();
				
				// A second pass over all files of the node sets the flags. An "ngz" file sets
				// `resimVarmi`. An "mp3" file sets `sesVarmi` only if its dil equals
				// `aktifDilKodu`; for example, with "tr" active, an "en" mp3 leaves it false.
				String sorguresim2  = "SELECT * FROM dosya WHERE nid = '"+nid+"'";
				Cursor cresim2;
				cresim2 = db.rawQuery(sorguresim2, null);
				if (cresim2.moveToFirst()) {
					do {
						String  dosyaAdi  =  cresim2.getString(cresim2.getColumnIndex("dosyaadi"));
						String  dil  =  cresim2.getString(cresim2.getColumnIndex("dil"));
						if (dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("ngz")){
							
							m.resimVarmi = true;
							
						}
						else if (dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("mp3") && dil.equals(aktifDilKodu)){
							
							m.sesVarmi = true;
							
						}
						
			            
					} while (cresim2.moveToNext());
				}
				cresim2.close();
				
				
				// The model is added only after both file queries, so the flags and thumbnail are
				// complete when the adapter reads it.
				listemiz.add(m);
				
			} while (c2.moveToNext());
		}
		c2.close();
		
    	sqliteKapat();
    	
    	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}
    	LogGoster.e("sayac", ":"+listemiz.size());
    	// A new adapter is built on each search, and it wraps the same `listemiz` instance.
    	MyPerformanceArrayAdapter adapter = new MyPerformanceArrayAdapter(mBUSINIF, listemiz);
		setListAdapter(adapter);
	}
	
	private void kur(){
		lvListe = getListView();
		
	}
	

	

	
	private void dinleyiciler() {
		lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        		// Sends a one-element list holding the tapped place.
        		Intent i = new Intent(mBUSINIF,Seviye4_MekanOzetEkrani.class);
        		ArrayList<ListeGidilecekYerModeli>gidecekListe = new ArrayList<ListeGidilecekYerModeli>();
        		gidecekListe.add(listemiz.get(position));
        		// Clears the bitmap before it goes into the intent. This changes the shared model
        		// too, so this row shows the placeholder once it is redrawn.
        		gidecekListe.get(0).resim = null;
        		i.putExtra("data", gidecekListe);
        		startActivity(i);
            }
        });
		
	}


	private void sqlite_baglan() throws Exception{

		try {
			// A new helper is created on each connect for the same "db.db" file. An IOException is
			// only printed.
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db  = koridor.getReadableDatabase();


	}

	/**
	 * Closes the database, then the helper, then calls the helper's `vtKapansin`. It does nothing
	 * when `db` was never opened.
	 */
	private void sqliteKapat() throws Exception{
		if(db!=null){
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_harita:
			Intent i2 = new Intent(mBUSINIF,Seviye5_Harita.class);
			// Passes the whole current result list, thumbnails included, to the map screen.
			i2.putExtra("data", listemiz);
    		startActivity(i2);
			break;
		default:
			break;
		}
		// The superclass call still runs after the map screen starts, so other menu ids get the
		// default handling.
		return super.onOptionsItemSelected(item);
	}
	
	
	private SuggestionsAdapter mSuggestionsAdapter;
	SearchView searchView;
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_ara, menu);
        MenuItem item = menu.findItem(R.id.menu_ara);
        if (item != null) {
            // Built from the action bar's themed context so that it picks up the action bar
            // styling.
            searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setQueryHint(getResources().getString(R.string.mekanara));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSuggestionListener(this);
            searchView.setSuggestionsAdapter(mSuggestionsAdapter);
            item.setActionView(searchView);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only shows a toast, because the list is already updated on each text change.
        Toast.makeText(this, "You searched for: " + query, Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
    	Log.e("yeni",  newText);
    	// Empty text clears the list and shows it without querying the database.
    	if(newText.length()>0){
    		
    		String gelen = newText;
    		// Lowercases, trims, folds â, î and û to plain vowels and drops periods and commas;
    		// for example, " Kâle. " becomes "kale".
    		gelen = gelen.toLowerCase();
    		gelen = gelen.trim(); 
    		gelen = gelen.replace('â', 'a');
    		gelen = gelen.replace('î', 'i');
    		gelen = gelen.replace('û', 'u');
    		gelen = gelen.replace(".", "");
    		gelen = gelen.replace(",", "");
    		listeyiGuncelle(gelen);
    		
    	}
    	else {
    		listemiz.clear();
    		MyPerformanceArrayAdapter adapter = new MyPerformanceArrayAdapter(mBUSINIF, listemiz);
    		setListAdapter(adapter);
		}
        // Returning false leaves the search view's default handling in place.
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // get suggestion cursor of clicked item
        Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);

        // get query result from cursor
        String query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        Toast.makeText(this, "Suggestion clicked: " + query, Toast.LENGTH_LONG).show();

        return true;
    }

    private final static String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1 };

    /**
     * Shows the `SUGGEST_COLUMN_TEXT_1` column of each cursor row as a single-line list item.
     */
    private class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view;
            final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            tv.setText(cursor.getString(textIndex));
        }
    }
    
    
    
    /**
     * Binds place models to rows, using the ViewHolder pattern so that view lookups happen only
     * when a row is first inflated.
     */
    class MyPerformanceArrayAdapter extends ArrayAdapter<ListeGidilecekYerModeli> {
		private final Context sinif;
		private final ArrayList<ListeGidilecekYerModeli> arrayList;

		public MyPerformanceArrayAdapter(Context mBUSINIF, ArrayList<ListeGidilecekYerModeli> arrayList) {
			super(mBUSINIF, R.layout.seviye3_satir, arrayList);
			this.sinif = mBUSINIF;
			this.arrayList = arrayList;
		}

		class ViewHolder {
			public TextView baslik;
			public TextView km;
			public RelativeLayout rv;
			public ImageView resim;
			public TextView kategori;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A recycled row already carries its holder in its tag, so inflation and
			// `findViewById` run only for new rows.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) sinif
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.seviye3_satir, null);
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.baslik = (TextView) rowView
						.findViewById(R.id.tvBaslik);
				viewHolder.km = (TextView) rowView.findViewById(R.id.tvKm);
				viewHolder.kategori = (TextView) rowView.findViewById(R.id.tvkategori);
				viewHolder.resim = (ImageView) rowView
						.findViewById(R.id.ivResim);
				viewHolder.rv = (RelativeLayout) rowView.findViewById(R.id.rv);
				
				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.baslik.setText(arrayList.get(position).isim);
			holder.km.setText(arrayList.get(position).km);

			// The visibility is set only in the bitmap branch. The placeholder branch keeps the
			// view's current visibility.
			if(arrayList.get(position).resim != null){
				
				holder.resim.setImageBitmap(arrayList.get(position).resim);
				holder.resim.setVisibility(View.VISIBLE);
				
			}
			else {
				holder.resim.setImageDrawable(getResources().getDrawable(R.drawable.resimyok));
				
			}
			
			// The category text is looked up from the model's tid.
			holder.kategori.setText(Sabitler.altKategoriIsminiVer(mBUSINIF,
					arrayList.get(position).tid));

			
			// Even and odd positions get different selector backgrounds, giving alternating row
			// shading.
			if (position % 2 == 0) {

				holder.rv.setBackgroundResource(R.drawable.list_item_selector);
			}

			else {

				holder.rv.setBackgroundResource(R.drawable.list_item_selector2);

			}

			

			return rowView;
		}

		
	}
   
}
