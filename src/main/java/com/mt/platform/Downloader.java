/*
 * Downloads the data file for a package and version into the package's obb folder on external
 * storage, resuming after stalls, and restarts the app through PlatformSingleton when done.
 * downloadObb starts a supervisor thread, which starts the worker from downloadThread plus a
 * thread that refreshes the on-going display every half second. The threads share connection,
 * totalDownloaded, fileLength and isDone. The supervisor disconnects a stalled connection, which
 * makes the worker's read throw and retry with a Range request from totalDownloaded. When
 * finished, the worker checks file sizes against jsonData's "files" list, saves them to shared
 * preferences, and deletes the folder's contents on a mismatch.
 */
package com.mt.platform;

import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.mt.platform.data.DataResponse;
import com.mt.platform.data.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
	
	private String DOWNLOAD_LINK = "https://files.example/dl/";
	private String DOWNLOAD_SUFFIX = "/link_downloader.php";

	private String TAG = "DOWNLOADER (PLATFORM)";

	/**
	 * Opened by the worker and disconnected and cleared by the supervisor to break a stalled read.
	 */
	private HttpURLConnection connection = null;
	/**
	 * Bytes written so far across attempts; once nonzero, the next attempt appends to the file and
	 * asks for the rest with a Range header starting at this offset.
	 */
	private long totalDownloaded = 0;
	/**
	 * Length reported by the first connection; 0 until then and -1 if the server gave none, and
	 * while not positive the supervisor loop keeps running.
	 */
	private long fileLength = 0;
	private String PACKAGE_NAME = "";
	private String VERSION = "";
	/**
	 * The "v"+VERSION object from the server reply, holding "link", "name", an optional "rename"
	 * and a "files" array of name-to-length objects.
	 */
	private JSONObject jsonData = null;

	/**
	 * Set only at the end of the worker; it stops both the display thread and the supervisor loop.
	 */
	private boolean isDone = false;
	private boolean isDownloading = false;
	/**
	 * Set after the first rename try, whether it succeeded or threw, so later retries skip
	 * renaming.
	 */
	boolean forgetAboutRename = false;
	
	
	/**
	 * Records the target and starts the supervisor unless a download is running; isDownloading is
	 * cleared only when the worker finishes.
	 */
	public void downloadObb(String packageName, String version){
		
		PACKAGE_NAME = packageName;
		VERSION = version;

		
		
		if(!isDownloading){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int counter = 0;

					Thread thread = downloadThread();
					thread.start();

					Thread threadMT = new Thread(new Runnable() {
						@Override
						public void run() {
							while(!isDone){

								try {
									Thread.sleep(500);
								} catch (Exception e) {}

								PlatformSingleton.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										PlatformSingleton.updateOnGoing();
									}
								});
							}
						}
					});
					threadMT.start();


					// Samples progress every 5 seconds: if totalDownloaded stays at, say, 3000
					// across two samples (or is still 0), counter reaches 2 and the connection is
					// dropped; any progress resets counter to 0.
					do {
						long t = totalDownloaded;
						try {
							Thread.sleep(5000);
						} catch (Exception e) {}

						if(t == totalDownloaded || totalDownloaded == 0){
							counter++;
						}else{
							counter = 0;
						}

						Log.d(TAG, "T : "+t+" - TD : "+totalDownloaded+" - Counter : "+counter);

						// Checks counter == 2 exactly, so a stall is disconnected once per run of
						// stalled samples until progress resets the counter.
						if(counter == 2 && connection != null){
							Log.d(TAG, "DISKONEK");

							connection.disconnect();
							connection = null;
						}

					} while (!isDone && (totalDownloaded != fileLength || fileLength == 0));
				}
			});
			thread.start();
			
			isDownloading = true;
		}
	}
	
	
	/**
	 * Builds the worker without starting it; downloadObb starts it.
	 */
	private Thread downloadThread(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				PlatformSingleton.showOnGoing("Checking Resources . . . ");

				String dirName = "";
				try {
					Log.d(TAG, "downloading data");
					dirName = Environment.getExternalStorageDirectory()+"/Android/obb/"+PACKAGE_NAME;
					File obbDirectory = new File(dirName);
					Log.d(TAG, dirName);
					// The obb root is created first because mkdir creates only the last folder of
					// the path.
					if (!obbDirectory.exists()) {

						File obbRoot = new File(Environment.getExternalStorageDirectory()+"/Android/obb");
						if(!obbRoot.exists()){
							obbRoot.mkdir();
						}

						obbDirectory.mkdir();
					}
					String rFile = "";
					byte data[] = new byte[1024];

					// Each pass is one attempt: an exception sets isContinue and retries after 2
					// seconds, while a finished or skipped download falls through to completion
					// handling and breaks.
					while (true) {

						boolean isContinue = false;
						// The label lets "break attempt" leave the try block when the file is
						// already complete, skipping the download but still running the completion
						// steps.
						attempt:
						try {
							dirName = Environment.getExternalStorageDirectory()+"/Android/obb/"+PACKAGE_NAME;
							Log.d(TAG, dirName);

							if (!obbDirectory.exists()) {
								obbDirectory.mkdir();
							}

							Connection con = new Connection();
                            // A random 1..1000 is appended after the Unix seconds as the query,
                            // e.g. seconds 1000 and r 42 give "?100042", so each request URL
                            // differs.
                            int r = new Random().nextInt(1000) + 1;
                            long unixTime = System.currentTimeMillis() / 1000L;
                            String sUrl = DOWNLOAD_LINK+PACKAGE_NAME+DOWNLOAD_SUFFIX+"?"+unixTime+r;
                            DataResponse ret = con.sendHTTPPost(sUrl, new JSONObject());
                            Log.d(TAG, ret.content.toString());
                            JSONObject result = ret.content;
                            jsonData = result.getJSONObject("v"+VERSION);

                            String urlLink = jsonData.getString("link");
                            rFile = jsonData.getString("name");

							try{
								Log.d(TAG, "hasRename : "+jsonData.has("rename")+" forgetAboutRename : "+forgetAboutRename);

								// If the "from" file exists and its size equals the length listed
								// for the target name, it is renamed to the target, other files
								// are removed and the app restarts.
								if(jsonData.has("rename") && !forgetAboutRename){

									Log.d(TAG, "prepairing rename");
									JSONObject renames = jsonData.getJSONObject("rename");
									String from = dirName+"/"+renames.getString("from").trim();
									String to = dirName+"/"+rFile.trim();

									File fFrom = new File(from.trim());
									long obbFileLength = 0;

									JSONArray arrayFiles = null;
									try{
										arrayFiles = jsonData.getJSONArray("files");
									}catch (JSONException e){}
									if(arrayFiles != null){
										for (int i = 0; i < arrayFiles.length(); i++) {

											JSONObject json = null;
											try{
												json = arrayFiles.getJSONObject(i);
											}catch (JSONException e){}

											// Every key pass reads the length for rFile, not for
											// the key, so the value comes from the last entry that
											// lists rFile and stays 0 if none does.
											for (Iterator<String> it = json.keys(); it.hasNext();) {
												String key = it.next();

												try{
													obbFileLength = json.getLong(rFile.trim());
												}catch (JSONException e) {
												}

											}
										}
									}

									Log.d(TAG, "validating File From Exists ("+from+") : "+fFrom.exists());
									Log.d(TAG, "ObbFileLength : "+obbFileLength+" -- fFrom Length : "+fFrom.length());
									if(fFrom.exists() && obbFileLength == fFrom.length()){

										File fTo = new File(to);
										if(fTo.exists()){
											fTo.delete();
										}

										if(fFrom.renameTo(fTo)){

											deleteAllFilesExcept(obbDirectory, false, rFile);

											PlatformSingleton.showToast("Restarting . . .");
											PlatformSingleton.restart();
										}
									}
									
									forgetAboutRename = true;
								}
							}catch(Exception e){
								forgetAboutRename = true;
								Log.d(TAG, e.toString());
							}
							// Clears everything in the package folder except the target file,
							// matched without regard to case.
							deleteAllFilesExcept(obbDirectory, false, rFile);

							// True means a download is needed; cleared when the existing file is
							// at least as large as a length listed for its name.
							boolean jumpForward = true;
							
							String sObbFile = Environment.getExternalStorageDirectory()+"/Android/obb/"+PACKAGE_NAME+"/"+rFile.trim();

								File obbFile = new File(sObbFile);
								if(obbFile.exists()){
									
									JSONArray arrayFiles = null;
									try{
										arrayFiles = jsonData.getJSONArray("files");
									}catch (JSONException e){ }
									if(arrayFiles != null){
										for (int i = 0; i < arrayFiles.length(); i++) {
					
											JSONObject json = null;
											try{
												json = arrayFiles.getJSONObject(i);
											}catch (JSONException e){e.printStackTrace();}
					
											for (Iterator<String> it = json.keys(); it.hasNext();) {
												String key = it.next();

												try{
													
													long obbFileLength = json.getLong(obbFile.getName());
													
													if(obbFile.length() >= obbFileLength){
														jumpForward = false;
													}
												}catch (JSONException e) {
												}
	
											}
										}
									}
								}
							
							// the file is already complete: skip the download
							if(!jumpForward){
								break attempt;
							}
								
							FileOutputStream fos;
							// The first attempt truncates the file; later attempts append so the
							// bytes line up with the Range resume.
							if (totalDownloaded == 0) {
								fos = new FileOutputStream(obbDirectory + "/" + rFile);
							} else{
								fos = new FileOutputStream(obbDirectory + "/" + rFile, true);
							}
							URL url = new URL(urlLink);
							Log.d(TAG, urlLink);

							connection = (HttpURLConnection) url.openConnection();
							connection.setReadTimeout(10000);
							connection.setConnectTimeout(10000);
							// The Range header has to be set before connect(); on a resume
							// fileLength keeps the value from the first connection.
							if (totalDownloaded == 0) {
								connection.connect();

								// this will be useful to display download percentage
								// might be -1: server did not report the length
								fileLength = connection.getContentLength();

								Log.d(TAG, "fileLength = " + fileLength);
							} else {
								Log.d(TAG, "Continue Download");

								connection.setRequestProperty("Range", "bytes=" + totalDownloaded + "-");

								connection.connect();

								Log.d("AsyncDownloadFile", "new download seek: " + totalDownloaded + "; lengthFile: " + fileLength);

							}


							// download the file
							InputStream is = connection.getInputStream();




							int count;
							long startTime = -1;
							// Progress text is published from the second chunk on, since startTime
							// starts at -1; e.g. 25 of 100 MB gives "Progress : 25.00%".
							while ((count = is.read(data)) != -1) {

								totalDownloaded += count;
								// writing data to file
								fos.write(data, 0, count);

								// publishing the progress....
								if (startTime > 0) {
									float p = (float) totalDownloaded / fileLength;
									String progress = String.format("%.2f", (100.0f * p));

									String fileL = Formatter.formatFileSize(PlatformSingleton.getActivity(), fileLength);
									String totalD = Formatter.formatFileSize(PlatformSingleton.getActivity(), totalDownloaded);

									PlatformSingleton.MessageDownload = "Progress : " + progress + "%\n" + totalD + " / " + fileL;

								}

								startTime = System.nanoTime();
							}

							Log.d(TAG, "Finished");

							is.close();
							fos.close();

						} catch (Exception e) {

							Log.d(TAG, "Keputus Bos : " + e.toString());
							isContinue = true;
							PlatformSingleton.MessageDownload = "Retrying . . .";

							try {
								Thread.sleep(2000);
							}catch(Exception er){
								Log.d(TAG, "Thread ROTO : " + er.toString());
							}

						}

						if(isContinue){
							continue;
						}

						PlatformSingleton.MessageDownload = "Download Completed";
						// Zip names are unpacked into the folder, and unpackZip sets "Completed"
						// only on success; other files are marked "Completed" here.
						if(rFile.contains(".zip")){

							unpackZip(dirName + "/", rFile);

						}else{
							PlatformSingleton.MessageDownload = "Completed";
							break;
						}

						break;
					}
				}
				catch (Exception e) {
					Log.d(TAG,"exception in downloadData "+e.toString());
						e.printStackTrace();
				}



				Log.d(TAG, "AKHIR PARJALANAN");
				// Stops the supervisor and display threads and allows a new downloadObb call.
				isDone = true;

				isDownloading = false;
				PlatformSingleton.stopOnGoing();

				boolean isCorrupted = false;
				// Verification and saving run only on "Completed", so a failed unpack that left
				// "Download Completed" skips them and counts as not corrupted.
				if(PlatformSingleton.MessageDownload.equals("Completed")){
					JSONArray arrayFiles = null;
					try{
						arrayFiles = jsonData.getJSONArray("files");
					}catch (JSONException e){ }
					if(arrayFiles != null){
						for (int i = 0; i < arrayFiles.length(); i++) {

							JSONObject json = null;
							try{
								json = arrayFiles.getJSONObject(i);
							}catch (JSONException e){e.printStackTrace();}

							List<String> keys = new ArrayList<String>();
							json.keys().forEachRemaining(keys::add);
							for (String key : keys) {

								try{
									// Keys containing "_dt" hold timestamps, not lengths, so they
									// are skipped; each listed file must exist with exactly its
									// listed size, and its modification time is stored as
									// name+"_dt".
									if(json.has(key) && !key.contains("_dt")){

										String sObbFile = Environment.getExternalStorageDirectory()+"/Android/obb/"+PACKAGE_NAME+"/"+key;
										File obbFile = new File(sObbFile);
										if(!obbFile.exists()){
											isCorrupted = true;
										}else{
	
											long obbFileLength = json.getLong(obbFile.getName());
											
											if(obbFile.length() != obbFileLength){
												isCorrupted = true;
											}
	
											json.put(obbFile.getName()+"_dt", obbFile.lastModified());
										}
	
	
										jsonData.getJSONArray("files").put(i, json);
									}
								}catch (JSONException e) {
								}
							}
						}
					}
					
					// Saves the updated files list under "mt_files", starting a new object when
					// nothing was read.
					SharedPrefManager SP = new SharedPrefManager(PlatformSingleton.getActivity());
					JSONObject jsonSP = SP.read();
					try {
						if(jsonSP == null){
							jsonSP = new JSONObject();
						}
						
						jsonSP.put("mt_files", jsonData.getJSONArray("files"));
					} catch (JSONException e) {
					    e.printStackTrace();
					}
					SP.write(jsonSP);
				}


				// On a mismatch the folder's contents are deleted but the folder is kept, so the
				// next run downloads again.
				if(!isCorrupted){
					PlatformSingleton.showToastLong("Restarting . . .");
				}else {
					PlatformSingleton.showToastLong("File Corrupted. Re-Downloading . . .");

					File dir = new File(dirName);
					deleteDir(dir, false);

				}

				try{
					Thread.sleep(2000);
				}catch(Exception e){

				}

				PlatformSingleton.restart();

			}
		});

		return thread;
	}


	/**
	 * Extracts each entry under path, records modification times for entries named in the files
	 * list, deletes the zip and saves the list; returns false on any IOException.
	 */
	private boolean unpackZip(String path, String zipname)
	{
		InputStream is;
		ZipInputStream zis;
		try
		{
			String filename;
			is = new FileInputStream(path + zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			long totalCount = 0;
			while ((ze = zis.getNextEntry()) != null)
			{
				filename = ze.getName();

				// Canonical paths resolve "..", so an entry like "../x" lands outside the base
				// folder and is rejected.
				String basePath = new File(path).getCanonicalPath();
				String entryPath = new File(path + filename).getCanonicalPath();
				if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + filename);
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(path + filename);
					fmd.mkdirs();
					continue;
				}

				Log.d(TAG, "Output : "+path + filename);
				FileOutputStream fout = new FileOutputStream(path + filename);

				while ((count = zis.read(buffer)) != -1)
				{
					if(!ze.isDirectory()){

						totalCount += count;
						// Divides extracted bytes by the zip's downloaded size, so uncompressed
						// data can show more than 100%, e.g. 150 MB from a 100 MB zip gives
						// 150.00%.
						float p = (float) totalCount / totalDownloaded;
						String progress = String.format("%.2f", (100.0f * p));

						PlatformSingleton.MessageDownload = "Extracting  ... ( "+progress+"% )";
					}
					fout.write(buffer, 0, count);
				}


				fout.close();

				File unzipFile = new File(path + filename);

				JSONArray arrayFiles = null;
				try{
					arrayFiles = jsonData.getJSONArray("files");
				}catch (JSONException e){ }
				if(arrayFiles != null){
					for (int i = 0; i < arrayFiles.length(); i++) {
						try{
							JSONObject json = arrayFiles.getJSONObject(i);

							// Only names already present as keys in a files entry get a "_dt"
							// timestamp.
							if(json.has(filename)){
								json.put(filename+"_dt", unzipFile.lastModified());

								jsonData.getJSONArray("files").put(i, json);
							}
						}catch (JSONException e) {
						}
					}
				}
				zis.closeEntry();
			}
			zis.close();


			File deletezipFile = new File(path + zipname);
			deletezipFile.delete();
			SharedPrefManager SP = new SharedPrefManager(PlatformSingleton.getActivity());
			JSONObject jsonSP = SP.read();
			try {
				if(jsonSP == null){
					jsonSP = new JSONObject();
				}
				
				jsonSP.put("mt_files", jsonData.getJSONArray("files"));
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			SP.write(jsonSP);

			PlatformSingleton.MessageDownload = "Completed";

		}
		catch(IOException e)
		{
			e.printStackTrace();

			return false;
		}

		return true;

	}

	/**
	 * Deletes every child whose name differs, ignoring case, from exceptFile, stopping with false
	 * at the first failed delete; with includeDir the folder itself is also removed unless its
	 * name matches.
	 */
	public boolean deleteAllFilesExcept(File dir, boolean includeDir, String exceptFile) {
		boolean b = true;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				if (children[i].equalsIgnoreCase(exceptFile)) {
					continue;
				}
				boolean success = deleteDir(new File(dir, children[i]), true);
				if (!success) {
					return false;
				}
			}
		}
		if (includeDir && !dir.getName().equalsIgnoreCase(exceptFile)) {
			b = dir.delete();
		}
		return b;
	}
	
	/**
	 * Deletes depth-first, children before their parent, and returns false at the first failure;
	 * with includeDir false the top folder is emptied but kept.
	 */
	public boolean deleteDir(File dir, boolean includeDir) {
		boolean b = true;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {

				boolean success = deleteDir(new File(dir, children[i]), true);
				if (!success) {
					return false;
				}
			}
		}
		if (includeDir) {
			b = dir.delete();
		}
		return b;
	}
}
