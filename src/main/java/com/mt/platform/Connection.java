/*
 * Sends requests to a server reached through any of several base URLs, which come from a
 * newline-separated list fetched first. sendHTTPPost and sendHTTPGetGOOGLEDNS both get that list
 * through sendHTTPGet, put each entry in place of LINK in the caller's link, and try the entries
 * in order. sendHTTPPost wraps an encrypted JSON payload in a signed envelope and returns the
 * first verified decrypted response, or an empty DataResponse. sendHTTPGetGOOGLEDNS returns the
 * first trimmed 200 body, or "".
 */
package com.mt.platform;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.mt.platform.data.DataResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Connection {
	private static int count = 0;
	private String TAG = "Connection";
	/**
	 * Prefix that each list entry replaces in the caller's link; a link without this prefix is
	 * requested unchanged for every entry.
	 */
	public String LINK = "https://api.service.example";
	/**
	 * Location of the newline-separated list of base URLs that both request methods fetch first.
	 */
	private String DNS_LINK = "https://storage.googleapis.com/example-bucket/platformList.txt?";

	@SuppressLint("NewApi")
	public DataResponse sendHTTPPost(String link, JSONObject _json) {
		try {
			HttpClient client = Util.getNewHttpClient();
			Random rand = new Random();
			// The seconds and the random number are joined onto the list URL so successive fetches
			// differ; for example, unixTime 1234 and r 56 append "123456".
			int r = rand.nextInt(1000) + 1;
			long unixTime = System.currentTimeMillis() / 1000L;
			String dnsHost = sendHTTPGet(DNS_LINK + "?" + unixTime + r);
			// Each line of the list is a base URL tried in place of LINK
			String[] dns = dnsHost.split("\n");
			DataResponse dataResponse = new DataResponse();
			for (int i = 0, len = dns.length; i < len; i++) {
				try{
					try {
						// Cuts off a trailing carriage return so lists with CRLF line endings give
						// clean URLs.
						if (dns[i].indexOf('\r') > -1) {
							dns[i] = dns[i].substring(0, dns[i].indexOf('\r'));
						}

						dns[i] = link.replace(LINK, dns[i]);
						Log.d(TAG, dns[i]);
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
					}

					HttpPost post = new HttpPost(dns[i]);
					try {
						// Writes the key into the caller's object; repeating this on each pass
						// just overwrites the same field.
						_json.put("APIKey", PlatformSingleton.APIKey);
					} catch (Exception e) {
					}
					String encryptedText = Util.encrypt(_json.toString());
					JSONObject json = new JSONObject();
					try {
						json.put("content", encryptedText);
						json.put("contentLanguage", PlatformSingleton.language);
						json.put("language", "java");
						json.put("kon",
								Util.dapetinkunci(PlatformSingleton
										.getActivity().getApplicationContext()));
						json.put("version", PlatformSingleton.version);
						// The signature is the MD5 of the encrypted text, "-" and the caller's
						// "timestamp". If timestamp is missing, the exception skips this and
						// "version" stays set, but "hash" is left out.
						json.put("hash", Util.get_MD5(encryptedText + "-"
								+ _json.getString("timestamp")));
					} catch (Exception e) {
					}
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
					// The whole envelope goes out as one form field named "body".
					pairs.add(new BasicNameValuePair("body", json.toString()));
					try {
						post.setEntity(new UrlEncodedFormEntity(pairs));
					} catch (UnsupportedEncodingException e2) {
						Log.e(TAG, e2.toString());
					}
					
					try {
						post.setHeader("http.useragent",
								System.getProperty("http.agent"));
					} catch (Exception e) {
					}
					try {
						HttpResponse response = client.execute(post);
						dataResponse = new DataResponse();
						// A non-200 status logs the error body and moves on to the next base URL.
						if (response.getStatusLine().getStatusCode() != 200) {
							Log.d(TAG, link);
							Log.e(TAG,
									EntityUtils.toString(response
											.getEntity()));
							continue;
						}
						String charset = EntityUtils
								.getContentCharSet(response.getEntity());
						if (charset == null) {
							charset = "UTF-8";
						}
						// Undoes gzip when the response is gzip-encoded, so the decryption below
						// sees plain text.
						InputStream ungzippedResponse = AndroidHttpClient
								.getUngzippedContent(response.getEntity());
						InputStreamEntity unzBuffer = new InputStreamEntity(
								ungzippedResponse, -1);
						String hex_data = EntityUtils.toString(unzBuffer,
								charset);
						// Two layers are decrypted: the outer object gives "h" and "content", and
						// "content" decrypts to the inner JSON. "h" must equal the MD5 of
						// "content", "-" and the inner timestamp, the same scheme used for the
						// request.
						try {
							JSONObject jsonResponse = new JSONObject(
									Util.decrypt(hex_data));
							String hash = jsonResponse.getString("h");
							String content = jsonResponse.getString("content");
							JSONObject jsonContent = new JSONObject(
									Util.decrypt(content));
							String contentHash = Util.get_MD5(content + "-"
									+ jsonContent.getString("timestamp"));
							if (hash.equals(contentHash)) {
								dataResponse.content = jsonContent
										.getJSONObject("content");
								dataResponse.result = jsonContent
										.getString("result");
								dataResponse.msg = jsonContent
										.getString("msg");
								return dataResponse;
							}
						} catch (Exception ex) {
							Log.e(TAG, hex_data + " -- " + ex.toString());
						}
						// A 200 reply that fails parsing or the hash check ends the method here
						// with an empty DataResponse, and later entries are not tried.
						return new DataResponse();
					} catch (Exception e) {
						// Transport errors from execute fall through to the next base URL.
						Log.d(TAG, e.toString());
					}
				}catch(Exception e){
					Log.d(TAG,e.toString());
				}
			}
		} catch (Exception e) {
		}
		// Reached when every entry failed, or when building the request list threw.
		return new DataResponse();
	}

	@SuppressLint("NewApi")
	public String sendHTTPGetGOOGLEDNS(String link) {
		Random rand = new Random();
		int r = rand.nextInt(1000) + 1;
		long unixTime = System.currentTimeMillis() / 1000L;
		// Fetches the same base-URL list as sendHTTPPost, with the same per-call query suffix.
		String dnsHost = sendHTTPGet(DNS_LINK + "?" + unixTime + r);
		String[] dns = dnsHost.split("\n");
		
		for (int i = 0, len = dns.length; i < len; i++) {
			try{
			try {
				if (dns[i].indexOf('\r') > -1) {
					dns[i] = dns[i].substring(0, dns[i].indexOf('\r'));
				}

				dns[i] = link.replace(LINK, dns[i]);
				Log.d(TAG, dns[i]);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
			HttpClient client = Util.getNewHttpClient();
			HttpGet request = new HttpGet(dns[i]);
			try {
				HttpResponse response = client.execute(request);
				// Any status other than 200 falls through to the next entry without logging.
				if (response.getStatusLine().getStatusCode() == 200) {
					String charset = EntityUtils.getContentCharSet(response
							.getEntity());
					if (charset == null) {
						charset = "UTF-8";
					}
					InputStream ungzippedResponse = AndroidHttpClient
							.getUngzippedContent(response.getEntity());
					InputStreamEntity unzBuffer = new InputStreamEntity(
							ungzippedResponse, -1);
					String hex_data = EntityUtils.toString(unzBuffer, charset);
					// The first 200 body wins; the remaining entries are not contacted.
					return hex_data.trim();
				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			}catch(Exception e){
				Log.d(TAG,e.toString());
			}
		}
		// Empty when no entry returned 200.
		return "";
	}

	@SuppressLint("NewApi")
	public String sendHTTPGet(String link) {
		// Stays "" for a non-200 status or an I/O failure, so callers cannot tell those apart from
		// an empty body.
		String hex_data = "";
		HttpClient client = Util.getNewHttpClient();
		HttpGet request = new HttpGet(link);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String charset = EntityUtils.getContentCharSet(response
						.getEntity());
				if (charset == null) {
					charset = "UTF-8";
				}
				InputStream ungzippedResponse = AndroidHttpClient
						.getUngzippedContent(response.getEntity());
				InputStreamEntity unzBuffer = new InputStreamEntity(
						ungzippedResponse, -1);
				hex_data = EntityUtils.toString(unzBuffer, charset);
				hex_data = hex_data.trim();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return hex_data;
	}
}
