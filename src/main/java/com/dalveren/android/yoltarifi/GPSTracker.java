/*
 * Takes one snapshot of the last known location at construction and never updates it. The getters
 * read that snapshot and return 0 when it is missing, so callers check canGetLocation first.
 */
package com.dalveren.android.yoltarifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dalveren.android.R;

/**
 * Cihazın son bilinen konumunu verir: önce GPS, yoksa ağ konumu.
 */
public class GPSTracker {

	private final Context mContext;
	private Location konum;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String saglayici : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// GPS is tried first; the network provider is only asked when GPS is disabled or
				// had no last location.
				if (konum == null && locationManager.isProviderEnabled(saglayici)) {
					konum = locationManager.getLastKnownLocation(saglayici);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean canGetLocation() {
		return konum != null;
	}

	public double getLatitude() {
		return konum != null ? konum.getLatitude() : 0;
	}

	public double getLongitude() {
		return konum != null ? konum.getLongitude() : 0;
	}

	/**
	 * Konum alınamadığında kullanıcıya konum ayarlarını açmayı önerir.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle(mContext.getText(R.string.gpsbaslik))
				.setMessage(mContext.getText(R.string.gpsmesaj))
				.setPositiveButton(mContext.getText(R.string.ayarlar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(mContext.getText(R.string.vazgec), null).show();
	}
}
