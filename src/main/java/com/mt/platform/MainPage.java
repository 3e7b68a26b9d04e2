/*
 * Activity that registers itself with PlatformSingleton when created, then wires its restart and
 * download buttons to the singleton's restart, OBB check and download calls. It shows a long toast
 * on each create and resume. It also holds a recursive file-name search whose result lives in a
 * shared flag.
 */
package com.mt.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.R;

import java.io.File;

@SuppressLint("NewApi")
public class MainPage extends Activity{
	private Button button;
	final Context context = this;
	private boolean isFileFound = false;
	
	/**
	 * Walks dirName depth-first and sets isFileFound once any file's name contains fileName,
	 * ignoring case, so searching "OBB" matches "main.1.obb". Once the flag is true, every pending
	 * recursive call returns at its first check. Nothing here resets the flag, so later searches
	 * return at once.
	 */
	private void doFindFile(String dirName, String fileName) {
		if (isFileFound)return;
		File dir = new File(dirName);
		if (!dir.exists())return;

		for (File _file : dir.listFiles()) {
			if (_file.isDirectory()) {
				doFindFile(_file.getAbsolutePath(), fileName);
			} else {
				if (_file.getName().toLowerCase().contains(fileName.toLowerCase())) {
					isFileFound = true;
					return;
				}
			}
		}
	}
	
	@Override
	public void onResume () {
		super.onResume();
		PlatformSingleton.showToastLong("onResume");
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_mode_close_item_material);
		// Set before any other singleton call here, including the toast below.
		PlatformSingleton.setContext(this);
		button = (Button) findViewById(R.id.button);
		Button dl = (Button) findViewById(R.id.downloadobb);
		Button restart = (Button) findViewById(R.id.restart);
		
		
		PlatformSingleton.showToastLong("onCreate");
		
		restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PlatformSingleton.restart();
            }
		});
		
		dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PlatformSingleton.checkOBB();
            	PlatformSingleton.downloadObb();
            }
		});
		
		// add button listener
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	
	}
	
}
