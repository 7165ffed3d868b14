/*
 * Holds shared OCR settings: fixed sample image paths, pixel size bounds for a chosen region,
 * sampling tolerances, a broadcast action name, and helpers that build paths in a tessdata folder
 * on external storage. The path getters chain: getStorage resolves the storage root, getDir
 * appends tessdata, and each file getter appends one file name, logging every result.
 */
package com.calreria.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class OcrConfig {
	private static final String TAG = "OcrConfig";
	public static final int USE_CLASS_PARSERESULT = 1;
	public static final int USE_CLASS_TRANSLATEACTIVITY = 2;
	/** 测试图片路径 **/
	public static final String filePath = "/sdcard/tessdata/clip.jpg";

	public static final String imagePath = "/sdcard/tessdata/phototest.jpg";

	/** 请换成您从Google广告代码生成页面得到的广告单元ID。 **/
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/** 选择图片像素大小 **/
	public static int minWidth = 220;
	public static int minHeight = 20;
	public static int maxWidth = 640;
	public static int maxHeight = 480;
	/** 取样误差系数 **/
	public static int xDistance = 1;
	public static int yDistance = 30;
	/** 系统广播action **/
	public static String ACTION_OCR = "ACTION.OCR.BROADCAST";

	public final static String getStorage() {
		File file = Environment.getExternalStorageDirectory();
		// Joining parent and name rebuilds the directory's own path, for example parent
		// /storage/emulated and name 0 give /storage/emulated/0.
		String   storage = file.getParent()+"/"+file.getName();
		Log.v(TAG, "storage extenal==" + storage);

		return storage;
	}

	public final static String getDir() {
		// All file getters below depend on this folder, so moving it here moves every returned
		// path.
		String  dir = getStorage()+"/tessdata";
		Log.v(TAG, "dir==" + dir);
		return dir;
	}

	public final static String getImagePath() {
		String Imagepath = getDir()+"/phototest.jpg";
		Log.v(TAG, "Imagepath==" + Imagepath);
		return  Imagepath;
	}

	public final static String getFilePath() {
		String Filepath = getDir()+"/clip.jpg";
		Log.v(TAG, "Filepath==" + Filepath);
		return Filepath;
	}
	public final static String getDictPath(){
		String Dictpath = getDir()+"/dict.txt";
		Log.v(TAG, "Dictpath==" + Dictpath);
		return Dictpath;
	}
	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount gives false because write access is
	 * also required.
	 */
	public final static boolean sdcardStatus(){
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
}
