package com.dalveren.android.yardimcilar;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Sunucuya GET veya POST isteği atar ve gelen cevabı JSONObject olarak döner.
 */
public class JSONParser {

	/**
	 * Adresler kendi "?x=n" sorgusunu taşır; params yalnızca doluysa eklenir. Ağ veya ayrıştırma
	 * hatasında boş bir JSONObject döner, böylece çağıranın JSONException yakalaması çalışır.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpUriRequest istek;
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null && !params.isEmpty()) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				istek = httpPost;
			} else {
				if (params != null && !params.isEmpty()) {
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
				}
				istek = new HttpGet(url);
			}
			HttpResponse cevap = new DefaultHttpClient().execute(istek);
			return new JSONObject(EntityUtils.toString(cevap.getEntity(), "UTF-8"));
		} catch (Exception e) {
			LogGoster.e("JSONParser", ":" + e);
			return new JSONObject();
		}
	}
}
