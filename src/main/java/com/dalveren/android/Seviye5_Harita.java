/*
 * Builds an osmdroid map as the whole screen and puts a marker for every entry of the "data" list
 * that has both coordinates. It centres the map on the first such entry, which is kept in hedef.
 * When the intent asks for directions and hedef exists, yolTarifiAl checks location and network
 * and then runs YolTarifi in the background. YolTarifi's result draws a line through the route
 * steps and shows the last text element as a toast. hedef is only written in isaretleriKoy, so
 * that method has to run before any directions request.
 */
package com.dalveren.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dalveren.android.yardimcilar.ListeGidilecekYerModeli;
import com.dalveren.android.yardimcilar.Metotlar;
import com.dalveren.android.yoltarifi.GPSTracker;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * "data" listesindeki koordinatlı mekanları haritada gösterir. "yoltarifi" = "al" ise kullanıcının
 * konumundan ilk mekana yol tarifi çizer.
 */
public class Seviye5_Harita extends SherlockActivity {

	Context mBUSINIF = this;
	MapView harita;
	ArrayList<ListeGidilecekYerModeli> listemiz;
	/**
	 * First list entry with coordinates; stays null when none has them, which skips both centring
	 * and directions.
	 */
	GeoPoint hedef;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		// osmdroid, harita oluşturulmadan önce bir kullanıcı ajanı ister.
		Configuration.getInstance().setUserAgentValue(getPackageName());
		harita = new MapView(mBUSINIF);
		harita.setMultiTouchControls(true);
		setContentView(harita);

		listemiz = (ArrayList<ListeGidilecekYerModeli>) getIntent().getSerializableExtra("data");
		isaretleriKoy();

		if ("al".equals(getIntent().getStringExtra("yoltarifi")) && hedef != null) {
			yolTarifiAl();
		}
	}

	private void isaretleriKoy() {
		for (ListeGidilecekYerModeli m : listemiz) {
			// Latitude must be non-empty and longitude non-blank; boylam is trimmed before
			// parsing, enlem is not.
			if (m.enlem != null && m.enlem.length() > 0 && m.boylam != null && m.boylam.trim().length() > 0) {
				GeoPoint nokta = new GeoPoint(Double.parseDouble(m.enlem), Double.parseDouble(m.boylam.trim()));
				Marker isaret = new Marker(harita);
				isaret.setPosition(nokta);
				isaret.setTitle(m.isim);
				isaret.setSnippet(m.adres);
				harita.getOverlays().add(isaret);
				// Only the first usable entry becomes hedef, so list order decides both the map
				// centre and the directions target.
				if (hedef == null) {
					hedef = nokta;
				}
			}
		}
		if (hedef != null) {
			// Zoom 14 and the centre are set once, after all markers are added.
			harita.getController().setZoom(14.0);
			harita.getController().setCenter(hedef);
		}
	}

	private void yolTarifiAl() {
		GPSTracker gps = new GPSTracker(mBUSINIF);
		// With no last known location, the settings dialog is offered and no request is made; with
		// a location but no network, the intyok toast is shown instead.
		if (!gps.canGetLocation()) {
			gps.showSettingsAlert();
		} else if (!Metotlar.internetBaglantisiVarmiMesajYok(mBUSINIF)) {
			Toast.makeText(mBUSINIF, getText(R.string.intyok), Toast.LENGTH_SHORT).show();
		} else {
			// Latitude and longitude arrive in doInBackground as konum[0] and konum[1].
			new YolTarifi().execute(gps.getLatitude(), gps.getLongitude());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// hangi oge secilirse secilsin ekran kapatilir
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Yol tarifini arka planda ister; adımların başlangıç ve bitiş noktalarını çizgi olarak çizer ve
	 * son "text" öğesindeki mesafeyi gösterir.
	 */
	private class YolTarifi extends AsyncTask<Double, Integer, Document> {

		@Override
		protected Document doInBackground(Double... konum) {
			// Origin is the device position passed in and destination is hedef, both written as
			// latitude,longitude.
			String url = "http://maps.google.com/maps/api/directions/xml?origin=" + konum[0] + "," + konum[1]
					+ "&destination=" + hedef.getLatitude() + "," + hedef.getLongitude() + "&sensor=false&units=metric";
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url), new BasicHttpContext());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setExpandEntityReferences(false);
				try {
					// Android's parser does not know this feature and throws; parsing goes on without it.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				return factory.newDocumentBuilder().parse(response.getEntity().getContent());
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or parse failure yields null, which onPostExecute ignores, so the
				// markers stay without a route line.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Document doc) {
			if (doc == null) {
				return;
			}
			NodeList adimlar = doc.getElementsByTagName("step");
			ArrayList<GeoPoint> noktalar = new ArrayList<GeoPoint>();
			for (int i = 0; i < adimlar.getLength(); i++) {
				Element adim = (Element) adimlar.item(i);
				// Only the first step adds its start point, while every step adds its end point,
				// so the steps chain without duplicates: 3 steps give 4 points.
				if (i == 0) {
					noktalar.add(noktaVer(adim, "start_location"));
				}
				noktalar.add(noktaVer(adim, "end_location"));
			}
			// A response with no step elements draws nothing, but a text element is still shown.
			if (!noktalar.isEmpty()) {
				Polyline yol = new Polyline(harita);
				yol.setPoints(noktalar);
				harita.getOverlays().add(yol);
				harita.invalidate();
			}
			NodeList yazilar = doc.getElementsByTagName("text");
			if (yazilar.getLength() > 0) {
				Toast.makeText(mBUSINIF, yazilar.item(yazilar.getLength() - 1).getTextContent(), Toast.LENGTH_LONG).show();
			}
		}

		private GeoPoint noktaVer(Element adim, String etiket) {
			// Takes the first element with that tag under the step, then that element's first lat
			// and lng children.
			Element konum = (Element) adim.getElementsByTagName(etiket).item(0);
			return new GeoPoint(Double.parseDouble(konum.getElementsByTagName("lat").item(0).getTextContent()),
					Double.parseDouble(konum.getElementsByTagName("lng").item(0).getTextContent()));
		}
	}
}
