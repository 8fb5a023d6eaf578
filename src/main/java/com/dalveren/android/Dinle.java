/*
 * Plays the audio file of one place in a chosen language, and shows that place's images in a
 * zoomable pager. The intent supplies nid, dil and baslik. `kur` builds the pager adapter, whose
 * constructor reads nid and loads every image, so the intent must be read first. `initViews`
 * resolves the mp3 path from the database, prepares and starts the player, and lets the handler
 * refresh the seek bar once a second while it plays. The play/pause state is kept in the button's
 * label. `onPause` pauses the player, and `onDestroy` drops pending updates and releases the
 * player.
 */
package com.dalveren.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalveren.android.view.ExtendedViewPager;
import com.dalveren.android.view.TouchImageView;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.VeriTabaniBaglantisi;

import java.io.IOException;
import java.util.ArrayList;

public class Dinle extends SherlockActivity {
	Context mBUSINIF = this;
	VeriTabaniBaglantisi koridor;
	SQLiteDatabase db = null;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Button buttonPlayStop;
	/**
	 * Runs the once-a-second seek bar refresh on the main thread.
	 */
	private final Handler handler = new Handler();
	int nid =0;
	String dil ="tr";
	String baslik ="";
	ExtendedViewPager vpResimlerBuyuk;

	@Override
	public void onCreate(Bundle icicle) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(icicle);
		setContentView(R.layout.dinle_activity);
		// Must run before `kur`, because the pager adapter queries images by nid.
		baslangicAyarlariniYap();
		kur();
		dinleyiciler();
		// Runs last, because the progress updater it starts uses `buttonPlayStop` from `kur`.
		initViews();
	}
	
	private void dinleyiciler() {
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClick();
				
			}
		});
		
	}

	private void baslangicAyarlariniYap(){
		nid = getIntent().getIntExtra("nid", 0);
		// `getStringExtra` returns null when the key is absent, which replaces the "tr" default.
		dil = getIntent().getStringExtra("dil");
		baslik = getIntent().getStringExtra("baslik");
		
		
	}
	
	private void kur(){
		vpResimlerBuyuk = (ExtendedViewPager) findViewById(R.id.vpResilerBuyuk);
		vpResimlerBuyuk.setAdapter(new TouchImageAdapter(false));
		
		buttonPlayStop= (Button)this.findViewById(R.id.ButtonPlayStop);
		Drawable img = mBUSINIF.getResources().getDrawable( R.drawable.ic_duraklat );
		img.setBounds( 0, 0, dpToPx(45), dpToPx(45) );
		buttonPlayStop.setCompoundDrawables(img, null, null, null);
		
	}
	
	/**
	 * Returns "plaka/klasor/file" for the first mp3 row of the node in the given language, and an
	 * empty string when there is none or an exception occurs. For example, plaka "34", klasor "k"
	 * and "a.mp3" give "34/k/a.mp3".
	 */
	private String sesDosyasiniVer(int incomingnid,String incomingdil){
		String sonuc = "";
		try{
			
			sqlite_baglan();
			
			String sorgu2  = "SELECT * FROM dosya WHERE nid = '"+incomingnid+"' AND dil = '"+incomingdil+"'";
			Cursor c2;
			c2 = db.rawQuery(sorgu2, null);
			if (c2.moveToFirst()) {
				do {
					String  dosyaAdi  =  c2.getString(c2.getColumnIndex("dosyaadi"));
		            if (dosyaAdi.substring(dosyaAdi.length()-3, dosyaAdi.length()).equals("mp3")){
		            	String  plaka  =  c2.getString(c2.getColumnIndex("plaka"));
		    			String  klasor =  c2.getString(c2.getColumnIndex("klasor"));
		    			
		    			sonuc = plaka+"/"+klasor+"/"+dosyaAdi;
		    			// Leaves the loop at the first mp3, so the log line below runs only for
		    			// rows that are not mp3.
		    			break;
		            }
		            
		            
					LogGoster.e("sonuc", ":"+sonuc);
				} while (c2.moveToNext());
			}
			c2.close();
			sqliteKapat();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sonuc;
	}
	
	
	public void sqlite_baglan() throws Exception{

		try {
			koridor = new VeriTabaniBaglantisi(mBUSINIF, "db.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		db  = koridor.getReadableDatabase();


	}

	public void sqliteKapat() throws Exception{
		if(db!=null){
			LogGoster.e("VTKAPANIYOR işaret", "kapandı");
			db.close();
			koridor.close();
			koridor.vtKapansin();
		}
		
	}
	/**
	 * Scales by the screen's horizontal physical dpi over 160 rather than by the density bucket;
	 * for example, at xdpi 320, 45 dp gives 90 px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = mBUSINIF.getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}

	private void initViews() {
		LogGoster.e("nid", ":"+nid);
		mediaPlayer = new MediaPlayer();
		// An empty result makes the path the data folder itself. Preparation errors below are only
		// logged, and a player that did not prepare is neither started nor asked for its duration.
		String filePath = Environment.getExternalStorageDirectory()
				+ "/DalveRen/data/"+sesDosyasiniVer(nid,dil);
		
		boolean hazir = false;
		  try {
		   mediaPlayer.setDataSource(filePath);
		   mediaPlayer.prepare();
		   hazir = true;

		  } catch (IllegalArgumentException e) {
			  e.printStackTrace();
		  } catch (SecurityException e) {
			  e.printStackTrace();
		  } catch (IllegalStateException e) {
			  e.printStackTrace();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	
		if (hazir) {
			mediaPlayer.start();
		}
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		if (hazir) {
			// The maximum is the duration in milliseconds, so progress values are playback
			// positions that can be passed straight to `seekTo`.
			seekBar.setMax(mediaPlayer.getDuration());
			startPlayProgressUpdater();
		}
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				seekChange(v);
				// Returning false lets the SeekBar handle the touch and move its thumb.
				return false;
			}
		});
	}

	

	/** Method which updates the SeekBar primary progress by current song playing position*/
	public void startPlayProgressUpdater() {
		// While playing, it reposts itself after 1000 ms. Once playback stops, including at the
		// end of the track, the chain ends and the button is reset to its start state.
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				@Override
				public void run() {
					startPlayProgressUpdater();//her bir saniye bu fonksiyonu çağır
				}
			};
			handler.postDelayed(notification,1000);
		}
		else{
			mediaPlayer.pause();
			// Putting back the baslat label matters, because `buttonClick` decides what to do by
			// comparing the label with this string.
			buttonPlayStop.setText(getString(R.string.baslat));
			Drawable img = mBUSINIF.getResources().getDrawable( R.drawable.ic_baslat );
			img.setBounds( 0, 0, dpToPx(45), dpToPx(45) );
			buttonPlayStop.setCompoundDrawables(img, null, null, null);
		}
	}

	private void seekChange(View v) {
		// Seeking applies only while the player is playing; a paused player keeps its position.
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
		}
	}

	private void buttonClick() {
		// If the label is the start text, it switches to pause, starts playback and restarts the
		// updater; otherwise it pauses.
		if(buttonPlayStop.getText().toString().equals(getString(R.string.baslat))){

			buttonPlayStop.setText(getString(R.string.duraklat));
			Drawable img = mBUSINIF.getResources().getDrawable( R.drawable.ic_duraklat );
			img.setBounds( 0, 0, dpToPx(45), dpToPx(45) );
			buttonPlayStop.setCompoundDrawables(img, null, null, null);
			
			try {
				mediaPlayer.start();
				startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				// If `start` throws IllegalStateException, a pause is attempted instead.
				mediaPlayer.pause();
			}
		}
		else{

			
			buttonPlayStop.setText(getString(R.string.baslat));
			Drawable img = mBUSINIF.getResources().getDrawable( R.drawable.ic_baslat );
			img.setBounds( 0, 0, dpToPx(45), dpToPx(45) );
			buttonPlayStop.setCompoundDrawables(img, null, null, null);
			mediaPlayer.pause();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any queued updater so that none runs against the released player.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.stop();
		mediaPlayer.release();
	}
	
	/**
	 * The constructor opens the database and decodes every ngz image of nid at full size into
	 * `images`. A file that cannot be decoded adds a null entry, which keeps the positions in line
	 * with the query rows. `tiklamaAktif` is false in this activity.
	 */
	class TouchImageAdapter extends PagerAdapter {

    	ArrayList<Bitmap> images;
    	boolean tiklamaAktif = false;
        public TouchImageAdapter(boolean tiklamaAktif) {
        	this.tiklamaAktif = tiklamaAktif;
			images = new ArrayList<Bitmap>();
			try{
				
				sqlite_baglan();
				
				String sorgu2  = "SELECT * FROM dosya WHERE nid = '"+nid+"' AND dosyaadi LIKE '%.ngz'";
				Cursor c2;
				c2 = db.rawQuery(sorgu2, null);
				if (c2.moveToFirst()) {
					do {
						String  dosyaAdi  =  c2.getString(c2.getColumnIndex("dosyaadi"));
						String  plaka     =  c2.getString(c2.getColumnIndex("plaka"));
						String  makineadi =  c2.getString(c2.getColumnIndex("klasor"));
						
						
						String imageInSD = Environment.getExternalStorageDirectory() + "/DalveRen/data/"+plaka+"/"+makineadi+"/"+dosyaAdi;
						
					  	Bitmap bitmap = BitmapFactory.decodeFile(imageInSD);
						images.add(bitmap);
						
					} while (c2.moveToNext());
				}
				c2.close();
				sqliteKapat();
			}
			catch (Exception e) {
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
        	if(tiklamaAktif){
        		 img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	}
        	
            img.setImageBitmap(images.get(position));
            // CENTER_CROP is set for every page, whatever `tiklamaAktif` is.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(img, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            
            if(tiklamaAktif){
            	img.setOnClickListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) {
    					LogGoster.e("tıklandı", "resme tıklandı");
    					// Shows the large pager and jumps to the tapped image.
    					vpResimlerBuyuk.setVisibility(View.VISIBLE);
    					vpResimlerBuyuk.setCurrentItem(position);
    				}
    				
    			});
            }
            
            
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // `instantiateItem` returns the page view itself, so an identity check is enough.
            return view == object;
        }

    }
	

}
