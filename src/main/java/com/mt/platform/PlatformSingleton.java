package com.mt.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mt.platform.data.DataResponse;
import com.mt.platform.data.SharedPrefManager;
import com.onesignal.OneSignal;
import com.scottyab.rootbeer.RootBeer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PlatformSingleton extends UnityPlayerActivity 
{
	public final static String TAG = "MAENTRUSPlatform";
	public static final String UNITY_EOF = "endofline";
	public static final String UNITY_SPLITTER = "|";
	private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000;
	private static GoogleCloudMessaging gcm;
	public static NotificationManager notificationManager;
	
	// Singleton
    private static PlatformSingleton inst = null;
    static Activity activity = null;
    
    static String deviceOS = "";
    static String deviceName = "";
    static String deviceId = "";
    public  static String APIKey = "";
    public  static String MessageDownload = "";
    public  static String version = "";
    public  static String language = "";
    public static String regId = "";
    
    private static ProgressDialog pdialog = null;
    
    private static Downloader downloader = new Downloader();
    
    private static String GAID_LINK = "https://platform.gamestudio.example/user/api/send_gaid.php";
    private static Thread timerThread = null;
    private static Thread syncThread  = null;
    private static String GAID = "";
    
    private static SharedPrefManager _SP = null;
    
    public static NotificationCompat.Builder mBuilder = null;
    
    private static long timer = -1;
    
    private static List<String> listFileCheck = new ArrayList<>();
    private static JSONArray listFileFound = new JSONArray();    
    private static String files = "";    
    public static boolean hasScanFile = false;    
        
    private static JSONArray jsonAppInstalled = new JSONArray();
    public static boolean hasScanApp = false;

  
    static Dialog loginDialog = null;
    
    private static ProgressDialog progressCustom = null;
    
    
    private  static String EXCEPTION_SUPPORT = "(Error) Please Contact support@gamestudio.example";

	public void onCreate(Bundle _savedInstanceState) 
	{
      	super.onCreate(_savedInstanceState);
      	
	}
	
	public static void restart()
	{
		Intent mStartActivity = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, mPendingIntent);
		activity.finish();
	}
	
	public static void updateOnGoing()
	{
		try
	  	{
	  		if (!MessageDownload.equals(""))
	  		{
	  			if (mBuilder != null)
	  			{
	  				if (MessageDownload.equals("Completed"))
	  				{
	  					stopOnGoing();
	  				}
	  				else
	  				{
	  					mBuilder.setContentText(MessageDownload);
		  				notificationManager.notify(1, mBuilder.build());
		  				if (pdialog != null)
		  				{
		  					pdialog.setMessage(MessageDownload);
		  				}
	  				}
	  				
	  			}
	  		}
	  	}
	  	catch (Exception _ex)
	  	{
	  		
	  	}
	}
	
	private static void doFindFile(String rootDir, String _contain)
	{
		File dir = new File(rootDir);
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File _file : list) 
		{
			if (_file.isDirectory()) 
			{
				doFindFile(_file.getAbsolutePath(), _contain);
			} 
			else if (_file.getName().toLowerCase().contains(_contain.toLowerCase()) && !listFileCheck.contains(_file.getName())) 
			{
				listFileCheck.add(_file.getName());
				listFileFound.put(_file.getName());
		    }
		}
	}
	
	public static void doScanFile()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{	
				listFileCheck.clear();
				files = "";
				listFileFound = new JSONArray();
				try
				{
					Connection con = new Connection();
					files = con.sendHTTPGetGOOGLEDNS("https://platform.gamestudio.example/games/com.mt.tc.exoheroes/fileList.x?"+Util.GetGMT7datetimeAsString());
				}
				catch (Exception _ex)
				{
					
				}
				try
				{
					String[] arr = files.split("\n");
					for (int i = 0; i < arr.length; i++)
					{
						if (arr[i].trim().isEmpty()) continue;
						doFindFile(Environment.getExternalStorageDirectory().getAbsolutePath(), arr[i].trim());
					}
				}
				catch (Exception _ex)
				{
					
				}
				hasScanFile = true;
			    
			}
		}).start();
		
	}
	
	public static void doScanApp()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{	
				jsonAppInstalled = new JSONArray();
				try
				{
					Map<String, String> mapApp = new HashMap<>();
					try
					{
						Connection con = new Connection();
						String r = con.sendHTTPGetGOOGLEDNS("https://platform.gamestudio.example/games/com.mt.tc.exoheroes/appList.x?"+Util.GetGMT7datetimeAsString());
						String[] arr = r.split("\n");
						for (String s : arr)
						{
							String[] t = s.split(",");
							if (t.length == 2)
							{
								mapApp.put(t[0].trim(), t[1].trim());
							}
						}
					}
					catch (Exception _ex)
					{
						
					}
					
					PackageManager pm = activity.getPackageManager();
					List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			
					for (ApplicationInfo packageInfo : packages) 
					{
						for (String key : mapApp.keySet())
						{
							String m = mapApp.get(key);
							// a '|' marks an absolute path instead of one inside the package's data dir
							boolean fromRoot = false;
							if (m.contains("|"))
							{
								m = m.replace("|", "");
								fromRoot = true;
							}
							String f = "";
							try
							{
								if (!fromRoot)
								{
									f = "/data/data/"+packageInfo.packageName+m;
								}
								else
								{
									f = m;
								}
								
								File tmp = new File(f);
								if (tmp.exists())
								{
									try
									{
										JSONObject j = new JSONObject();
										j.put("name", key);
										if (!fromRoot)
										{
											j.put("package", packageInfo.packageName);
										}
										else
										{
											j.put("package", "fromRoot");
										}
										j.put("file", mapApp.get(key));
										j.put("isFound", true);
										
										boolean add = true;
										for (int i = 0; i < jsonAppInstalled.length(); i++)
										{
											JSONObject jt = jsonAppInstalled.getJSONObject(i);
											if (jt.getString("name").equals(key))
											{
												add = false;
											}
										}
										
										if (add)
										{
											jsonAppInstalled.put(j);
										}
									}
									catch (Exception _ex)
									{
										
									}
								}
							}
							catch (Exception _ex)
							{
								
							}
						}
						
					}
				}
				catch (Exception _ex)
				{
					
				}
				hasScanApp = true; 
			}
		}).start();
	}
	
	public static String getFileFound()
	{
		return listFileFound.toString();
	}
	
	public static String getAppInstalled()
	{
		return jsonAppInstalled.toString();
	}
	
	public static boolean isRooted()
	{
		if (activity == null) return false;
		RootBeer rb = new RootBeer(activity.getApplicationContext());
		return rb.isRooted();
	}
	
	public static boolean isRootedWithoutBusyBoxCheck()
	{
		if (activity == null) return false;
		RootBeer rb = new RootBeer(activity.getApplicationContext());
		return rb.isRootedWithoutBusyBoxCheck();
	}
	
	public static long getUTCTicks()
	{
		return timer;
	}
	
	public static void setUTCTicks(long ticks)
	{
		timer = ticks;
	}
	
	public static void showOnGoing(final String msg)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
	        public void run() 
			{	
				Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName()));
				mBuilder = new NotificationCompat.Builder(activity)
		        .setLargeIcon(bm)
		        .setSmallIcon(activity.getResources().getIdentifier("ic_anubis", "drawable", activity.getPackageName()))
		        .setContentTitle(activity.getResources().getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName())))
		        .setContentText(msg);
				mBuilder.setOngoing(true);
				
				Intent intent = new Intent(activity, activity.getClass());
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);
				mBuilder.setContentIntent(contentIntent);
				
				notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(1, mBuilder.build());
			}
		});
	}
	
	public static void stopOnGoing()
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
	        public void run() 
			{	
				try
				{
						NotificationManager manager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancelAll();
					
				}
				catch (Exception _ex)
				{
					
				}
			}
		});
	}
	
	public static boolean checkOBB()
	{
		String pkg = activity.getApplicationContext().getPackageName();
		int version = 0;
		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionCode;
		}
		catch (Exception _ex)
		{
			version = 0;
		}
		
		String sObbFile          = Environment.getExternalStorageDirectory()+"/Android/obb/"+pkg+"/main."+version+"."+pkg+".obb";
		Log.d(TAG, "Check OBB");
		File obbFile = new File (sObbFile);
		boolean result = false;
		if(obbFile.exists())
		{
			SharedPrefManager SP = new SharedPrefManager(PlatformSingleton.getActivity());
			JSONObject jsonSP = SP.read();

			if (jsonSP != null) {
				JSONArray array = null;
				try {array = jsonSP.getJSONArray("mt_files");} catch (JSONException e) {}

				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject json = array.getJSONObject(i);

							if (json.has(obbFile.getName())) {
								long obbFileLength = json.getLong(obbFile.getName());

								Log.d(TAG, obbFile.length() + " -- " + obbFileLength);

								if (obbFile.length() >= obbFileLength) {
									result = true;
									break;
								}
							}
						} catch (JSONException e) {
						}
					}
				}
			}
			
		}
		
		return result;
	}
	
	public static void downloadObb()
	{
		final String pkg = activity.getApplicationContext().getPackageName();
		String version = "0";
		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = String.valueOf(pInfo.versionCode);
		}
		catch (Exception _ex)
		{
			version = "0";
		}
		
		  
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			    
			    final Dialog dialog = new Dialog(activity);
			    dialog.setCancelable(false);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    
			    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    
			    
			    dialog.getWindow().setDimAmount(0.5f);
			    dialog.setContentView(activity.getResources().getIdentifier("mt_download", "layout", activity.getPackageName()));
			    
			    ImageView iv_mt_logo = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_logo", "id", activity.getPackageName()));
			    ImageView iv_the_exorcists_logo = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("the_exorcists_logo", "id", activity.getPackageName()));
			    
			    Point size = new Point();
			    int width = 0 ;
			    int height = 0;
				
			    activity.getWindowManager().getDefaultDisplay().getSize(size);
			    // logos are scaled against a 16:9 area based on the screen width
			    size.y = (int) (0.5625 * size.x);
			    
			    width  = (int) (size.x * 0.180859375);
			    height = (int) (size.y * 0.2344444444444444);
			    iv_mt_logo.getLayoutParams().width = width;
			    iv_mt_logo.getLayoutParams().height = height;
			    
			    width  = (int) (size.x * 0.40703125);
			    height = (int) (size.y * 0.3166666666666667);
			    iv_the_exorcists_logo.getLayoutParams().width = width;
			    iv_the_exorcists_logo.getLayoutParams().height = height;
			    
			    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
			    
			    dialog.show();
			    
			    pdialog = new ProgressDialog(activity);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("Getting Resources . . .");
				pdialog.setMessage("Loading ...");
				pdialog.getWindow().setDimAmount(0f);
				pdialog.setCancelable(false);
				pdialog.show();
		   }
		});
		
		downloader.downloadObb(pkg, version);
	}
	
	public static void getRegId(){
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
	                }
	                regId = gcm.register(PROJECT_NUMBER);
	                msg = "Device registered, registration ID=" + regId;
	                Log.d("GCM",msg);
	            } catch (Exception ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

			@Override
			protected void onPostExecute(String msg) {
			}
	    }.execute(null, null, null);
	}

	public static void setInformation(String _APIKey, String _deviceId, String _deviceName, String _deviceOS, String _version)
	{
		deviceId = _deviceId;
		deviceName = _deviceName;
		deviceOS = _deviceOS;
		APIKey = _APIKey;
		version = _version;
	}
	
	public static void rateUs()
	{
		_SP = new SharedPrefManager(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("Rate Exo Heroes");
        builder.setMessage("Bantu kami dengan memberikan Rating dan Saran untuk mengembangkan Exo Heroes.\n\nTerima Kasih \uD83D\uDE0A");
        
        builder.setPositiveButton("YA", 
        	new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int id)
        		{
        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
        			activity.startActivity(intent);
        			_SP.rateDone();
        			dialog.cancel();
        		}
        	}
        );
        
        builder.setNeutralButton("Nanti", 
        	new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int id)
        		{
        			_SP.rateLater();
        			dialog.cancel();
        		}
        	}
        );
        
        builder.setNegativeButton("Tidak", 
	    	new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{
	    			_SP.rateDone();
	    			dialog.cancel();
	    		}
	    	}
	    );
        
        builder.show();
	}
	
	public static void checkRate()
	{
		if (_SP.canShowRate()) rateUs();
	}
	
	public static void showLogin()
	{	
		Log.d(TAG, "Show LOGIN");
		if (timerThread == null)
		{
			timerThread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					int looper = 0;
					while (true)
					{
						try
						{
							if (timer == -1)
							{
								timer = TICKS_AT_EPOCH + (System.currentTimeMillis() * TICKS_PER_MILLISECOND);
								looper = 0;
							}
							else
							{
								if (looper >= 2000)
								{
									try
									{
										UnityPlayer.UnitySendMessage("MAENTRUS_Platform", "setUTCTicks", "");
										looper = 0;
									}
									catch (Exception _ex)
									{
										
									}
								}
								else
								{
									timer += 300500;
		            			}
							}
							
							Thread.sleep(30);
	            			looper++;
						}
						catch (Exception _ex)
						{
							
						}
					}
				}
			});
			timerThread.start();
		}
		
		
        OneSignal.startInit(activity).autoPromptLocation(true).init();
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        OneSignal.setSubscription(true);
        OneSignal.enableSound(true);
        OneSignal.enableVibrate(true);
        
        launchLoginDialog();
	}
	
	public static void initFacebookSDK()
	{
	    if (activity != null)
	    {
	    	FacebookSdk.sdkInitialize(activity.getApplicationContext());
	        AppEventsLogger.activateApp(activity.getApplicationContext());
	    }
	}
	
	static void launchLoginDialog()
	{
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			   	loginDialog = new Dialog(activity);
			   	loginDialog.setCancelable(false);
			    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			   	loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			   			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			   	
			   	loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			   	loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			   	
			   	
			   	loginDialog.getWindow().setDimAmount(0.5f);
			   	loginDialog.setContentView(activity.getResources().getIdentifier("mt_platform_login", "layout", activity.getPackageName()));
			    
			    ImageView iv_login  = (ImageView) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_login_login", "id", activity.getPackageName()));
			    ImageView iv_register = (ImageView) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_submit_login", "id", activity.getPackageName()));
			    TextView tv_forget_password   = (TextView) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_tv_forget_password_login", "id", activity.getPackageName()));
			    TextView tv_change_password   = (TextView) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_tv_change_password_login", "id", activity.getPackageName()));
			    Button btn_gplus   = (Button) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_btn_gplus_login", "id", activity.getPackageName()));
			   	
			    final EditText et_username = (EditText) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_username_login", "id", activity.getPackageName()));
			   	final EditText et_password = (EditText) loginDialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_password_login", "id", activity.getPackageName()));
			   	
			   	
			   	final SharedPrefManager SP = new SharedPrefManager(activity);
			   	JSONObject prefJSON = SP.read();

			   	if (prefJSON != null) {
					Log.d(TAG, "PrefJSON Not Null");
					try {
						et_username.setText(prefJSON.getString("username"));
						et_password.setText(prefJSON.getString("password"));
					} catch (Exception e) {
					}
				}
			   	
			   	btn_gplus.setOnClickListener(new View.OnClickListener()
			   	{
			   		@Override
			   		public void onClick(final View v)
			   		{	
			   			Intent intent = new Intent(activity.getApplicationContext(), GooglePlusActivity.class);
			   			activity.startActivity(intent); 
			   		}
			   	});
			   	
			    iv_login.setOnClickListener(new View.OnClickListener() 
			    {
					   @Override
					   public void onClick(final View v) 
					   {
						   final String email = et_username.getText().toString();
						   final String password = et_password.getText().toString();
						   
						   if (email.equals(""))
						   {
							   showToast(StaticVar.EMAIL_MUST_BE_FILLED);
						   }
						   else if (!isEmailValid(email))
						   {
							   showToast(StaticVar.EMAIL_WRONG);
						   }
						   else if (password.equals(""))
						   {
							   showToast(StaticVar.PASSWORD_MUST_BE_FILLED);
						   }
						   else if (password.length() < 6 || password.length() > 16)
						   {
							   showToast(StaticVar.PASSWORD_MINIMUM);
						   }
						   else
						   {
							   JSONObject json = new JSONObject();
							   try 
							   {
								   String timestamp = Util.GetGMT7datetimeAsString();
								   json.put("email",     email);
								   json.put("password",  password);
								   json.put("deviceId", 	 deviceId);
								   json.put("deviceName", deviceName);
								   json.put("deviceOS",   deviceOS);
								   json.put("timestamp", timestamp);
								   json.put("PushNotificationAndroidId", regId);
								   json.put("PushNotificationIOSId", "");
								   json.put("hash", 	Util.get_MD5(timestamp));
							   } 
							   catch (Exception ex) 
							   {
								   showToast(ex.toString());
							   }	   
							   
							   final ProgressDialog progress = ProgressDialog.show(activity, "Please Wait", "Connecting to Server . . .", true);    
							   final JSONObject finalJson = json;
							   new Thread(new Runnable() 
							   {
								   	@Override
								   	public void run() 
								   	{
								   		Connection con = new Connection();
								   		DataResponse result = con.sendHTTPPost(con.LINK + "/user/mobile/login.php", finalJson);
								   		
								   		final DataResponse finalResult = result;
								   		progress.dismiss();
								   		if (result.result.equals("000"))
								   		{
								   			activity.runOnUiThread(new Runnable() 
								   			{
								   		        @Override
								   		        public void run() 
								   		        {	
								   		        	try
								   		        	{
								   		        		String s = finalResult.content.getString("uniqueId") + UNITY_SPLITTER + finalResult.content.getString("token");
								   		        		UnityPlayer.UnitySendMessage("MAENTRUS_Platform", "loginSuccess", s);
								   		        		JSONObject obj = SP.read();
								   		        		obj.put("username", et_username.getText().toString());
								   		        		obj.put("password", "");
								   		        		SP.write(obj);
								   		        		checkRate();
								   		        	}
									   				catch (Exception _ex)
									   				{
									   					showToast("Failed to get Message");
									   				}
								   		        	et_password.setText("");
								   		        	loginDialog.dismiss();
								   		        	loginDialog = null;
								   		        }
								   			});
								   		}
								   		else {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													JSONObject obj;
													try {
														obj = SP.read();
														obj.put("username", "");
														obj.put("password", "");
														SP.write(obj);
													} catch (Exception e) {}
												}
											});
										}

									   	showToastLong(result.msg);
								   	}
								}).start();
						   }
					   }
				});
			   	
			   	iv_register.setOnClickListener(new View.OnClickListener()
			   	{
		   			@Override
					public void onClick(final View v)
		   			{
		   				loginDialog.dismiss();
		   				launchRegisterDialog();
		   			}
			   	});
			    
			    tv_forget_password.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	loginDialog.dismiss();
				    	launchForgetPasswordDialog();
				    }
			    });
			    
			    tv_change_password.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	loginDialog.dismiss();
				    	launchChangePassword();
				    }
			    });
			    
			    loginDialog.show();
		   }
		});
	}
	
	public static void signInGooglePlus(final String email, final String name)
	{
		final SharedPrefManager SP = new SharedPrefManager(activity);
		SP.read();
		JSONObject json = new JSONObject();
		try
		{
			String timestamp = Util.GetGMT7datetimeAsString();
			json.put("email",     email);
			json.put("name",      name);
			json.put("password",  "null");
			json.put("deviceId", 	 deviceId);
			json.put("deviceName", deviceName);
			json.put("deviceOS",   deviceOS);
			json.put("timestamp", timestamp);
			json.put("type", "g+");
			json.put("PushNotificationAndroidId", regId);
			json.put("PushNotificationIOSId", "");
			json.put("hash", 	Util.get_MD5(timestamp));
		}
		catch (Exception ex)
		{
			showToast(ex.toString());
		}
		
		
		final ProgressDialog progress = ProgressDialog.show(activity, "Please Wait", "Connecting to Server . . .", true);
		
		final JSONObject finalJson = json;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Connection con = new Connection();
				DataResponse result = con.sendHTTPPost(con.LINK + "/user/mobile/login.php", finalJson);
				
				final DataResponse finalResult = result;
				progress.dismiss();
				if (result.result.equals("000"))
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								String s = finalResult.content.getString("uniqueId") + UNITY_SPLITTER + finalResult.content.getString("token");
								UnityPlayer.UnitySendMessage("MAENTRUS_Platform", "loginSuccess", s);
							}
							catch (Exception _ex)
							{
								showToast("Failed to get Message");
							}
							if (loginDialog != null)
							{
								loginDialog.dismiss();
							}
						}
					});
				}
				else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject obj;
							try {
								obj = SP.read();
								obj.put("username", "");
								obj.put("password", "");
								SP.write(obj);
							} catch (Exception e) {}
						}
					});
				}

				showToastLong(result.msg);
			}
		}).start();
		
	}

	
	static void launchForgetPasswordDialog()
	{
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			    final Dialog dialog = new Dialog(activity);
			    dialog.setCancelable(false);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    
			    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    
			    
			    dialog.getWindow().setDimAmount(0.5f);
			    dialog.setContentView(activity.getResources().getIdentifier("mt_platform_forget_password", "layout", activity.getPackageName()));
			    
			    ImageView iv_submit = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_submit_forget_password", "id", activity.getPackageName()));
			    ImageView iv_back = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_back_forget_password", "id", activity.getPackageName()));
			    
			    final EditText et_email = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_email_forget_forget_password", "id", activity.getPackageName()));
			    
			    iv_submit.setOnClickListener(new View.OnClickListener() 
			    {
					   @Override
					   public void onClick(final View v) 
					   {
						   final String email = et_email.getText().toString();
						   if (email.equals(""))
						   {
							   showToast(StaticVar.EMAIL_MUST_BE_FILLED);
						   }
						   else if (!isEmailValid(email))
						   {
							   showToast(StaticVar.EMAIL_WRONG);
						   }
						   else
						   {
							   JSONObject json = new JSONObject();
							   try 
							   {
								   String timestamp = Util.GetGMT7datetimeAsString();
								   json.put("email",     email);
								   json.put("deviceId", 	 deviceId);
								   json.put("deviceName", deviceName);
								   json.put("deviceOS",   deviceOS);
								   json.put("timestamp", timestamp);
								   json.put("hash", 	Util.get_MD5(timestamp));
							   } 
							   catch (Exception ex) 
							   {
								   showToast(ex.toString());
							   }	   
							   
							   
							   final ProgressDialog progress = ProgressDialog.show(activity, "Please Wait", "Connecting to Server . . .", true);    
							   
							   final JSONObject finalJson = json;
							   new Thread(new Runnable() 
							   {
								   	@Override
								   	public void run() 
								   	{
								   		Connection con = new Connection();
								   		DataResponse result = con.sendHTTPPost(con.LINK + "/user/mobile/forget_password.php", finalJson);
								   		progress.dismiss();
								   		
								   		if (result.result.equals("000"))
								   		{
								   			activity.runOnUiThread(new Runnable() 
								   					{
								   				        @Override
								   				        public void run() 
								   				        {	
								   				        	et_email.setText("");
								   				        }
								   					});
								   		}
								   			
							   			
									   	showToastLong(result.msg);
								   	}
								}).start();
						   }
					   }
				});
			    
			    iv_back.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	dialog.dismiss();
				    	launchLoginDialog();
				    }
			    });
			    
			    dialog.show();
		   }
		});
	}
	
	static void launchChangePassword()
	{
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			    final Dialog dialog = new Dialog(activity);
			    dialog.setCancelable(false);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    
			    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    
			    
			    dialog.getWindow().setDimAmount(0.5f);
			    dialog.setContentView(activity.getResources().getIdentifier("mt_platform_change_password", "layout", activity.getPackageName()));
			    
			    ImageView iv_submit = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_submit_change_password", "id", activity.getPackageName()));
			    ImageView iv_back = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_back_change_password", "id", activity.getPackageName()));
			    
			    final EditText et_email = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_email_change_password", "id", activity.getPackageName()));
			    final EditText et_old_password = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_old_password_change_password", "id", activity.getPackageName()));
			    final EditText et_new_password = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_new_password_change_password", "id", activity.getPackageName()));
			    final EditText et_confirm_new_password = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_confirm_new_password_change_password", "id", activity.getPackageName()));
			    
			    iv_submit.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	final String email  = et_email.getText().toString();
				    	final String oldPassword  = et_old_password.getText().toString();
				    	final String newPassword  = et_new_password.getText().toString();
				    	final String confirmNewPassword  = et_confirm_new_password.getText().toString();
				    	
				    	if (email.equals(""))
						{
				    		showToast(StaticVar.EMAIL_MUST_BE_FILLED);
						}
						else if (!isEmailValid(email))
						{
							showToast(StaticVar.EMAIL_WRONG);
						}
						else if (oldPassword.equals(""))
						{
							showToast(StaticVar.OLD_PASSWORD_MUST_BE_FILLED);
						}
						else if (newPassword.equals(""))
						{
							showToast(StaticVar.NEW_PASSWORD_MUST_BE_FILLED);
						}
						else if (confirmNewPassword.equals(""))
						{
				    		showToast(StaticVar.CONFIRM_NEW_PASSWORD_MUST_BE_FILLED);
						}
						else if (oldPassword.length() < 6 || oldPassword.length() > 16)
						{
							showToast(StaticVar.PASSWORD_MINIMUM);
						}
						else if (newPassword.length() < 6 || newPassword.length() > 16)
						{
							showToast(StaticVar.PASSWORD_MINIMUM);
						}
						else if (!confirmNewPassword.equals(newPassword))
						{
							showToast(StaticVar.NEW_PASSWORD_NOT_MATCH);
						}

						else
						{
							JSONObject json = new JSONObject();
							try
							{
								String timestamp = Util.GetGMT7datetimeAsString();
								json.put("email",     email);
								json.put("oldPassword",  oldPassword);
								json.put("newPassword",  newPassword);
								json.put("confirmNewPassword",  confirmNewPassword);
								json.put("deviceId", 	 deviceId);
								json.put("deviceName", deviceName);
								json.put("deviceOS",   deviceOS);
								json.put("timestamp", timestamp);
								json.put("hash", 	Util.get_MD5(timestamp));
							}
							catch (Exception ex)
							{
								showToast(ex.toString());
							}
							
							
							final ProgressDialog progress = ProgressDialog.show(activity, "Please Wait", "Connecting to Server . . .", true);
							
							final JSONObject finalJson = json;
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									Connection con = new Connection();
									DataResponse result = con.sendHTTPPost(con.LINK + "/user/mobile/change_password.php", finalJson);
									
									progress.dismiss();
									
									if (result.result.equals("000"))
									{
										activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												et_email.setText("");
												et_new_password.setText("");
												et_old_password.setText("");
												et_confirm_new_password.setText("");
											}
										});
									}
									
									showToastLong(result.msg);
								}
							}).start();
						}
				    }
			    });
			    
			    iv_back.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	dialog.dismiss();
				    	launchLoginDialog();
				    }
			    });
			    
			    dialog.show();
		   }
		});
	}
	
	public static boolean isPasswordValid(String text)
	{
		Pattern pattern = Pattern.compile("((?!.*\\s).*)");
		Matcher matcher = pattern.matcher(text);

		return matcher.matches();
	}
	
	public static boolean isNameValid(String text)
	{
		return Pattern.matches("^[\\p{L} .'-]+$", text);
	}
	
	public static boolean isEmailValid(CharSequence target)
    {
    	return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
	
	static void launchRegisterDialog()
	{
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			    final Dialog dialog = new Dialog(activity);
			    dialog.setCancelable(false);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    
			    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    
			    
			    dialog.getWindow().setDimAmount(0.5f);
			    dialog.setContentView(activity.getResources().getIdentifier("mt_platform_register", "layout", activity.getPackageName()));
			    
			    ImageView iv_submit = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_submit_register", "id", activity.getPackageName()));
			    ImageView iv_back = (ImageView) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_iv_back_register", "id", activity.getPackageName()));
			    
			    final EditText et_email = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_email_register", "id", activity.getPackageName()));
			    final EditText et_password = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_password_register", "id", activity.getPackageName()));
			    final EditText et_confirm_password = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_confirm_password_register", "id", activity.getPackageName()));
			    final EditText et_nama = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_nama_register", "id", activity.getPackageName()));
			    final EditText et_no_telepon = (EditText) dialog.findViewById(activity.getResources().getIdentifier("mt_platform_et_no_telepon_register", "id", activity.getPackageName()));
			    
			    iv_submit.setOnClickListener(new View.OnClickListener() 
			    {
				    @Override
					public void onClick(final View v) 
				    {
				    	final String email = et_email.getText().toString();
					   	final String password = et_password.getText().toString();
					   	final String confirm_password = et_confirm_password.getText().toString();
					   	final String nama = et_nama.getText().toString();
					   	final String no_telepon = et_no_telepon.getText().toString();
					   	
					   	if (nama.equals(""))
					   	{
					   		showToast(StaticVar.NAME_MUST_BE_FILLED);
					   	}
					   	else if (!isNameValid(nama))
					   	{
					   		showToast(StaticVar.NAME_CANT_CONTAIN_SPECIAL_CHARACTER);
					   	}
					   	else if (email.equals(""))
					   	{
					   		showToast(StaticVar.EMAIL_MUST_BE_FILLED);
					   	}
					   	else if (!isEmailValid(email))
					   	{
					   		showToast(StaticVar.EMAIL_WRONG);
					   	}
					   	else if (password.equals(""))
					   	{
					   		showToast(StaticVar.PASSWORD_MUST_BE_FILLED);
					   	}
					   	else if (password.length() < 6 || password.length() > 16)
					   	{
					   		showToast(StaticVar.PASSWORD_MINIMUM);
					   	}
					   	else if (!password.equals(confirm_password))
					   	{
					   		showToast(StaticVar.PASSWORD_NOT_MATCH);
					   	}
					   	else
					   	{
					   		JSONObject json = new JSONObject();
							try 
							{
								String timestamp = Util.GetGMT7datetimeAsString();
								json.put("name",         nama);
								json.put("password",     password);			   
								json.put("confirmPassword",     confirm_password);
								json.put("email",        email);
								json.put("no_telepon",   no_telepon);
								json.put("deviceId", 	 deviceId);
								json.put("deviceName", deviceName);
								json.put("deviceOS",   deviceOS);
								json.put("timestamp", timestamp);
								json.put("hash", 	Util.get_MD5(timestamp));
								
							} 
							catch (Exception ex) 
							{
								showToast(ex.toString());
							}
							
							
							final ProgressDialog progress = ProgressDialog.show(activity, "Please Wait", "Connecting to Server . . .", true);    
							
							final JSONObject finalJson = json;
							new Thread(new Runnable() 
							{
								   @Override
								   public void run() 
								   {
									   Connection con = new Connection();
									   DataResponse result = con.sendHTTPPost(con.LINK + "/user/mobile/register.php", finalJson);
									   progress.dismiss();
	
									   if (result.result.equals("000"))
									   {
										   activity.runOnUiThread(new Runnable() 
								   			{
								   				        @Override
								   				        public void run() 
								   				        {	
								   				        	dialog.dismiss();
								   							launchLoginDialog();
								   				        }
								   			});
									   }
									   	
									   showToastLong(result.msg);
								   }
							}).start();
					   	} 
				    }
			    });
			    
			    iv_back.setOnClickListener(new View.OnClickListener() {
				    @Override
					public void onClick(final View v) 
				    {
				    	dialog.dismiss();
				    	launchLoginDialog();
				    }
			    });
			    
			    dialog.show();
		   }
		});
	}

	public static void request_permission()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Permission Request");
		builder.setMessage("Game ini membutuhkan Permission untuk EXTERNAL_STORAGE agar dapat dimainkan.\n\nBuka Settings->Application->Exo Heroes->Permission dan pastikan semua Permission diberikan untuk bermain Exo Heroes. :)")
		.setNeutralButton("OK",  new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					ActivityCompat.requestPermissions(activity, 
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
							1001);
				}
				catch (Exception _ex){}
			}
		});
		builder.create();
		builder.show();
		
	}
	public static void startCustomProgress()
	{
		if (progressCustom == null)
		{
			progressCustom = ProgressDialog.show(activity, "Mohon Tunggu", "Mengirimkan Data Pembelian ke Server . . . ", true);
		}
	}

	public static void stopCustomProgress()
	{
		if (progressCustom != null)
		{
			progressCustom.dismiss();
			progressCustom = null;
		}
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 1001)
		{
			for (int i = 0; i < permissions.length; i++)
			{

				
				if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						continueSetContext();
					}
					else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Permission Request");
						builder.setMessage("Buka Settings->Application->Exo Heroes->Permission dan pastikan semua Permission diberikan untuk bermain Exo Heroes. :)")
						.setNeutralButton("OK",  new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								System.exit(0);
							}
						});
						builder.create();
						builder.show();
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private static void continueSetContext()
	{
		try 
		{   
			_SP = new SharedPrefManager(activity);
		    stopOnGoing();
		    
			boolean skipDownload = false; 
			try
			{
				ApplicationInfo ai = activity.getApplicationContext().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				skipDownload = ai.metaData.getBoolean("skipDownload");
			}        
			catch (PackageManager.NameNotFoundException _ex) { }

			try
			{
				ApplicationInfo ai = activity.getApplicationContext().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				language = ai.metaData.getString("language");
			}        
			catch (PackageManager.NameNotFoundException _ex) { }
			
			if (!skipDownload)
			{ 
				if (!checkOBB())
				{
					downloadObb();
				}
			}
		}
		catch (Exception _ex)
		{
			showToastLong(EXCEPTION_SUPPORT);
		}
	}

	public static void setContext(Activity _activity)
	{
		if (activity == null) 
		{
			activity = _activity;
			try
			{
				int storagePermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), 
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (storagePermission != PackageManager.PERMISSION_DENIED)
				{
					continueSetContext();
				}
				else
				{
					request_permission();
				}
			}
			catch(Exception ex)
			{
				if (Build.VERSION.SDK_INT < 23) 
				{
					continueSetContext();
				}
				showToastLong(ex.toString());
			}
		}
		else
		{
			activity = _activity;
		}
	}
	
	public static void kill(final String reason)
	{
		if (activity != null)
		{
			Log.d(TAG, "killing");
			showToast(reason);
			new Thread(
            new Runnable()
            {
            	@Override
            	public void run()
            	{
            		try
            		{
            			Thread.sleep(2000);
            		}
            		catch (Exception _ex)
            		{
            			
            		}
            		System.exit(0);
            	}
            	
            	
			}).start();
		}
	}
	
	public static Activity getActivity()
	{
		return activity;
	}
	
	public static void showToast(final String text)
	{
		Log.d(TAG, "Show TOAST");
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			   try
			   {
				    Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
					    
				    RelativeLayout layout = (RelativeLayout)toast.getView();
			        if (layout.getChildCount() > 0)
			        {
			        	TextView tv = (TextView)layout.getChildAt(0);
			        	tv.setGravity(Gravity.CENTER);
			        }
			        
					   toast.show();
			   }
			   catch (Exception _ex)
			   {
				   try
				   {
					    Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
					    
					    LinearLayout layout = (LinearLayout)toast.getView();
				        if (layout.getChildCount() > 0)
				        {
				        	TextView tv = (TextView)layout.getChildAt(0);
				        	tv.setGravity(Gravity.CENTER);
				        }
				        
						   toast.show();
				   }
				   catch (Exception _ex2)
				   {
					   
				   }
			   }
			  
			   
			   
		   }
		});
	}
	
	public static void openContactUS(final String RAM, final String VGA)
	{		
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable() 
			{
			   @Override
			   public void run() 
			   {
				   try
				   {
					   String version = "undefined";
					   String versionCode = "undefined";
					   try
					   {
						   PackageManager manager = activity.getApplicationContext().getPackageManager();
						   PackageInfo info = manager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
						   version = info.versionName;
						   versionCode = String.valueOf(info.versionCode);
					   }
					   catch (Exception _ex)
					   {
						   
					   }
					   String link = "mailto:support@gamestudio.example?subject=Exo+Heroes%3A+The+Next+Journey+-+Support&body=Platform+%3A+Android%0D%0A" +
					   			 "Version+Code+%3A+" + version + " - " + versionCode + "%0D%0A" +
					   			 "Device+Name+%3A+" + deviceName + "%0D%0A" +
					   			 "Device+OS+%3A+" + deviceOS + "%0D%0A" +
					   			 "RAM+%3A+" + RAM + "%0D%0A" +
					   			 "VGA+%3A+" + VGA + "%0D%0A%0D%0A" +
					   			 "Mohon+isi+data+dibawah+ini+beserta+pertanyaan+anda+%3A+"+"%0D%0A" +
					   			 "Email+%3A+"+ "%0D%0A" +
					   			 "Server+%3A+"+ "%0D%0A" +
					   			 "Nickname+%3A+"+ "%0D%0A" +
					   			 "%0D%0APertanyaan+%3A+";
					   openUrl(link);
				   }
				   catch (Exception _ex2)
				   {
					   AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
					   dlgAlert.setMessage("Pleaase contact support@gamestudio.example.");
					   dlgAlert.setTitle("Error (Can't find mail App)");
					   dlgAlert.setPositiveButton("OK", null);
					   dlgAlert.setCancelable(true); 
					   dlgAlert.create().show();
				   }
				   
			   }
			});
		}
	} 
	
	public static void openUrl(String URL)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URL));
        activity.startActivity(i);
	}
	
	public static void showToastLong(final String text)
	{
		Log.d(TAG, "Show TOAST LONG");
		activity.runOnUiThread(new Runnable() 
		{
		   @Override
		   public void run() 
		   {
			   try
			   {
						    Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
						    
						    RelativeLayout layout = (RelativeLayout)toast.getView();
					        if (layout.getChildCount() > 0)
					        {
					        	TextView tv = (TextView)layout.getChildAt(0);
					        	tv.setGravity(Gravity.CENTER);
					        }
					        
							   toast.show();
			   }
			   catch (Exception _ex)
			   {
				   try
				   {
							    Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
							    
							    LinearLayout layout = (LinearLayout)toast.getView();
						        if (layout.getChildCount() > 0)
						        {
						        	TextView tv = (TextView)layout.getChildAt(0);
						        	tv.setGravity(Gravity.CENTER);
						        }
						        
								   toast.show();
				   }
				   catch (Exception _ex2)
				   {
					   
				   }
			   }
		   }
		});
	}

	public static PlatformSingleton GetInstance() {
    	if (inst == null) {
    		inst = new PlatformSingleton();
    	}
    	return inst;
    }
    public void onPause () {
        super.onPause();
        
    }
    public void onResume () {
        super.onResume();
	    setContext(this);
    }
    public void onDestroy () {
        super.onDestroy();
        stopOnGoing();
    }
}
