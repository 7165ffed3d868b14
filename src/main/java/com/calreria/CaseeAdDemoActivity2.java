/*
 * Landing screen for an OCR app: it forces landscape, shows a logo picked by the default locale,
 * adds a banner ad, and wires three buttons that open the image picker, the translate screen, or a
 * browser. onCreate also creates the OCR directory from OcrConfig.getDir() and seeds it from raw
 * resources with a dictionary, English language data files and a sample photo, so later screens
 * find them on disk. onResume asks for a new ad each time the activity comes back to the
 * foreground.
 */
package com.calreria;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calreria.imagefromfile.ImageFromFile;
import com.calreria.layout.MenuActivity;
import com.calreria.translater.TranslateActivity;
import com.calreria.util.OcrConfig;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CaseeAdDemoActivity2 extends MenuActivity {

	// 语言文件库下载地址
	public final static String TEMP_PATH = "/sdcard/tessdata/temp/";
	public final static String DOWNLOAD_URL = "http://www.appsite.example/android/download";

	public final static String PACKAGE_NAME = "com.calreria";
	public final static String PACKAGE_DATA = "/data/app/com.calreria.apk";
	public final static String DATA_PATH = "/sdcard/tessdata/";
	public final static String RESULTS_PATH = "/sdcard/tessdata/out/";
	public final static String CONFIG_FILE = "config.txt";
	/**
	 * Suffixes that follow a language code in a data file name; onCreate copies eng files for
	 * eight of these ten suffixes, all but .fst and .ngram_triv.
	 */
	public final static String svLangExtNames[] = { ".DangAmbigs", ".freq-dawg",
		".fst", ".inttemp", ".ngram_triv", ".normproto",
		".pffmtable", ".unicharset", ".user-words",
		".word-dawg" };
	
	/**
	 * Built once in onCreate and handed a new AdRequest on every onResume.
	 */
	private AdView adView;
	static final String LOG_TAG = "CaseeAdDemoActivity2";
	private ImageButton startButton, button_humantranslate, button_onlinetranslate;
	private ImageView imageView;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tag is read before super.onCreate. It comes from getLocaleLanguage, so it has the
		// form "language-COUNTRY", e.g. "zh-CN", or "zh-" with no country.
		String locale = this.getLocaleLanguage();
		Log.v(LOG_TAG, "locale=" + locale);

		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.main);

		startButton = (ImageButton) this.findViewById(R.id.start);
		startButton.setOnClickListener(mStartListener);

		button_humantranslate = (ImageButton) this.findViewById(R.id.button_humantranslate);
		button_humantranslate.setOnClickListener(this.mHumanTranslateListener);
		
		button_onlinetranslate = (ImageButton) this.findViewById(R.id.button_onlinetranslate);
		button_onlinetranslate.setOnClickListener(mOnlineTranslateListener);

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.imagelayout);
		// The logo view is created in code and added to imagelayout before the ad, so it comes
		// first in that layout's child order.
		imageView = new ImageView(this);

		// TODO: 这三种语言的标准ISO639+ISO3166 是什么
		if ((locale.equals("zh-CN")) || (locale.equals("zh-TW")) || (locale.equals("zh-"))) {
			// zh-CN, zh-TW and Chinese with no country, which arrives as "zh-", get logo. Every
			// other tag gets logo2.
			imageView.setBackgroundResource(R.drawable.logo);
		} else {
			imageView.setBackgroundResource(R.drawable.logo2);
		}
		ll.addView(imageView);

		// The ad unit id comes from OcrConfig; the ad is a fixed-size banner.
		adView = new AdView(this, AdSize.BANNER, OcrConfig.MY_AD_UNIT_ID);
		ll.addView(adView);

		// The first request goes out as soon as the view is attached; onResume sends another each
		// time the activity returns.
		adView.loadAd(new AdRequest());

		// TODO: if there has been sdcard, move on, otherwise, check readonly, if
		// not readonly, then use an alternative location for OCR
		File file = new File(OcrConfig.getDir());
		// mkdir creates only the last path segment and its boolean result is ignored, so if a
		// parent is missing the copies below fail one by one and only log.
		if (!file.exists()) {
			file.mkdir();
		}

		// Each file is copied only when absent. An existing file is never refreshed; a copy that
		// fails midway is removed.
		checkAndCreateFile(OcrConfig.getDir() + "/dict.txt", R.raw.dict);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.DangAmbigs", R.raw.engdangambigs);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.freq-dawg", R.raw.engfreqdawg);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.inttemp", R.raw.enginttemp);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.normproto", R.raw.engnormproto);		
		checkAndCreateFile(OcrConfig.getDir() + "/eng.pffmtable", R.raw.engpffmtable);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.unicharset", R.raw.engunicharset);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.user-words", R.raw.enguserwords);
		checkAndCreateFile(OcrConfig.getDir() + "/eng.word-dawg", R.raw.engworddawg);
		checkAndCreateFile(OcrConfig.getDir() + "/phototest.jpg", R.raw.phototest);
	}

	// 目标文件不存在时，从raw资源复制一份
	private void checkAndCreateFile(String target_filename, int sourceResourceId) {
		File target_file = new File(target_filename);
		if (!target_file.exists()) {
			// The input stream is opened before the try so the finally block can close it whatever
			// happens; bos starts null for the same reason.
			BufferedInputStream is = new BufferedInputStream(getResources().openRawResource(sourceResourceId));
			BufferedOutputStream bos = null;

			try {
				bos = new BufferedOutputStream(new  FileOutputStream(target_file));
				byte[] buf = new byte[1024];
				int i = 0;
				// read returns -1 at the end of the resource, which ends the loop.
				while ((i = is.read(buf)) > 0) {
					bos.write(buf, 0, i);
				}
				bos.flush();

			} catch (FileNotFoundException e1) {
				// Thrown by the FileOutputStream constructor, so nothing was written and bos is
				// still null.
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so the next launch copies the file again.
				target_file.delete();
			} finally {
				try {
					is.close();
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		if (adView != null) {
			adView.loadAd(new AdRequest());
		}
		super.onResume();
	}
 
	 /**
	  * Opens the image-from-file screen, from which an image is chosen for OCR.
	  */
	 private View.OnClickListener mStartListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent();
	            intent.setClass(CaseeAdDemoActivity2.this, ImageFromFile.class);
	            startActivity(intent);
	        }
	    };
	    
	     private View.OnClickListener mCameraOpenGetListener = new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	
		        	Intent intent = new Intent();
		        	intent.setClass(CaseeAdDemoActivity2.this , ImageFromFile.class);
		        	startActivity(intent);
		        }
		    };

		     /**
		      * Starts TranslateActivity with no extras.
		      */
		     private View.OnClickListener mOnlineTranslateListener = new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
			        	//call TranslateActivity
			        	Intent intent = new Intent();
			        	intent.setClass(CaseeAdDemoActivity2.this , TranslateActivity.class);
			        	startActivity(intent);
			        }
			    };

		     private View.OnClickListener mHumanTranslateListener = new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
			        	//call browser
			        	String url = getString(R.string.web_url);
			        	Intent i = new Intent(Intent.ACTION_VIEW);
			        	i.setData(Uri.parse(url));
			        	startActivity(i);
			        }
			    };
	
	/**
	 * Locale.getDefault() with language "en" and country "US" yields "en-US"; an empty country
	 * leaves a trailing dash.
	 */
	public String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}
	
}
