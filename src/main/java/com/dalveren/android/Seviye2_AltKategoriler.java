/*
 * Lists subcategories from Sabitler.altKategoriListesi, each row with a checkbox. Ticking a box
 * sets secili on that row's model object and saves the state in the default SharedPreferences. The
 * search button collects the ids of all checked models and opens Seviye3_ResimliListe with them as
 * the "kategori" extra. The adapter and the button listener share the same model objects, which is
 * how the button sees what the user ticked.
 */
package com.dalveren.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.yardimcilar.AltkategoriModeli;
import com.dalveren.android.yardimcilar.LogGoster;
import com.dalveren.android.yardimcilar.Sabitler;

import java.util.ArrayList;

public class Seviye2_AltKategoriler extends SherlockActivity {

	Context mContext = this;

	Button btnAra;
	MyCustomAdapter dataAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.seviye2);

		acilisAyarlari();
		kur();
		dinleyiciler();
	}

	private void dinleyiciler() {
		btnAra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each selected id is followed by "|", e.g. ids 3 and 7 selected give "3|7|".
				String gidecekIdler = "";

				/**
				 * TODO burasi seçili olmayincaya ne yapacagiz
				 */
				ArrayList<AltkategoriModeli> liste = dataAdapter.verListe();

				for (int i = 0; i < liste.size(); i++) {
					LogGoster.e("liste", liste.get(i).secili + ":");

					if (liste.get(i).secili)
						gidecekIdler += liste.get(i).altKatId + "|";

				}

				// An empty string means no row is checked; then no screen is opened and the click
				// has no effect.
				if (gidecekIdler.length() > 0) {

					// gidilecek ekrana git

					Intent i = new Intent(mContext, Seviye3_ResimliListe.class);
					i.putExtra("kategori", gidecekIdler);
					startActivity(i);

				}

			}
		});

	}

	private void kur() {

		btnAra = (Button) findViewById(R.id.btnAra);

		dataAdapter = new MyCustomAdapter(mContext, R.layout.seviye2_satir,
				Sabitler.altKategoriListesi(mContext));
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(dataAdapter);

	}

	private void acilisAyarlari() {

	}

	/**
	 * Any menu item, including the home-as-up arrow, closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// hangi oge secilirse secilsin ekran kapatilir
		finish();
		return super.onOptionsItemSelected(item);
	}

	private class MyCustomAdapter extends ArrayAdapter<AltkategoriModeli> {

		/**
		 * Filled by addAll in the constructor, which copies references, so these are the same
		 * model objects the ArrayAdapter holds and secili changes made by the row listener show up
		 * through verListe.
		 */
		private ArrayList<AltkategoriModeli> altKategoriListesi = new ArrayList<AltkategoriModeli>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<AltkategoriModeli> _altKategoriListesi) {
			super(context, textViewResourceId, _altKategoriListesi);
			this.altKategoriListesi.addAll(_altKategoriListesi);
		}

		public ArrayList<AltkategoriModeli> verListe() {
			return altKategoriListesi;
		}

		private class ViewHolder {
			TextView isim;
			CheckBox checkBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));

			ViewHolder holder = null;

			// The click listener is attached only when a row is inflated; recycled rows reuse the
			// holder and its listener.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi
						.inflate(R.layout.seviye2_satir, null);

				holder = new ViewHolder();
				holder.isim = (TextView) convertView.findViewById(R.id.code);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);

				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model comes from the checkbox tag rather than a captured position,
						// because a recycled view may now show another row; the tag is reset at
						// every bind below.
						CheckBox cb = (CheckBox) v;
						AltkategoriModeli altKategori = (AltkategoriModeli) cb
								.getTag();
						altKategori.secili = cb.isChecked();
						// secim durumunu tercihlere kaydet

						PreferenceManager.getDefaultSharedPreferences(mContext)
								.edit()
								.putBoolean("altkat" + altKategori.altKatId,
										cb.isChecked()).commit();
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AltkategoriModeli altKategori = altKategoriListesi.get(position);
			holder.isim.setText(" (" + altKategori.baslik + ")");
			holder.checkBox.setText(altKategori.baslik);
			// setChecked does not trigger the OnClickListener, so binding a row neither changes
			// the model nor writes preferences.
			holder.checkBox.setChecked(altKategori.secili);
			holder.checkBox.setTag(altKategori);

			return convertView;

		}

	}

}
