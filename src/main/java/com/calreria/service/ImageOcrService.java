/*
 * Runs OCR on an image stored in a file and hands the recognized text to a result screen. onCreate
 * opens the engine once per service instance, and onDestroy closes it. Each onStart spawns a
 * worker thread that loads the image, parses it, broadcasts ACTION_OCR with "stop", opens the
 * chosen activity with the text, and then stops itself by its start id. The ocrInit flag is set
 * during onCreate, and each worker checks it so it can fail fast when the engine could not be
 * opened.
 */
package com.calreria.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calreria.translater.ParserResult;
import com.calreria.translater.TranslateActivity;
import com.calreria.util.ImageData;
import com.calreria.util.OcrConfig;
import com.calreria.util.Util;
import com.example.android.skeletonapp.Ocr;

/**对图像进行识别,完成后将识别结果发送到识别结果Activity或翻译Activity中
 *
 */
public class ImageOcrService extends Service {
	    private static final String TAG = "ImageOcrService";
		/**
		 * Cleared when opening or closing the engine throws. Every worker checks it before
		 * parsing, so after a failed open each start ends in a stop broadcast with no result
		 * screen.
		 */
		private boolean ocrInit=true;
		private String parserResult="";//OCR识别结果
		private ImageData imageData=null;//图像数据
		int className=OcrConfig.USE_CLASS_PARSERESULT;//将要启动的Activity序号
	    
	    public void onCreate() {
	    	Log.v(TAG, "service on create");
	    	try{
	           Ocr.open("eng");//ocr初始化
	           Log.v(TAG, "ocr is initialed");
	          }catch(RuntimeException e){
	              ocrInit=false;
	           }
	           super.onCreate();
	    }
	    /**
	     * Returning null allows no binding, so the service is driven only through start intents.
	     */
	    public IBinder onBind(Intent intent){
	            return null;
	    }
	    
	    public void onStart(Intent intent,final int startId){
	    	    Log.v(TAG, "service on start");
	    	    // A missing extra means USE_CLASS_PARSERESULT; other values start no activity. Each start
	    	    // keeps its own number, image and result, so a later start changes none of them.
	    	    final int className=intent.getIntExtra("className", OcrConfig.USE_CLASS_PARSERESULT);//将要启动的Activity序号
	            Log.v(TAG, "className=="+className);
    		    new Thread(new Runnable(){
					@Override
					public void run() {
						// Loaded outside the try, so only errors in using the data are caught. A
						// null here fails with a NullPointerException at the parse call and takes
						// the failure path.
						ImageData imageData=Util.getImageDataFromFile();//从文件中读取图像数据
	    				try{
	    					if(!ocrInit) throw new IllegalStateException("ocr is not initialed");
	    					//图像识别
							String parserResult=Ocr.parser(imageData.getImageData(),imageData.getSize(), imageData.getWidth(), imageData.getHeight());
							//识别完后发送广播，通知识别已结束
			    			Intent it = new Intent(OcrConfig.ACTION_OCR);	   
						    // Listeners get only the end signal here; the recognized text travels
						    // in the activity intent instead.
						    it.putExtra("parserResult", "stop");
							sendBroadcast(it);	
					        System.gc();
							sendParsedTextToActivity(className,parserResult);
							// Stops the service only when no later start is still parsing.
							stopSelf(startId);
	    				}catch(RuntimeException e){
	    					e.printStackTrace();
	    					// A failed parse still ends the scan, with no result activity.
	    					Intent it = new Intent(OcrConfig.ACTION_OCR);
	    					it.putExtra("parserResult", "stop");
	    					sendBroadcast(it);
	    					stopSelf(startId);
	    				}
	    			}
    		    }).start();
	    }
	   
	    public void onDestroy() {
	    	  try{
		    	  Ocr.close();
		    	  Log.v(TAG,"Ocr closed");
	    	    }catch(RuntimeException e){
	    	    	ocrInit=false;
	    	    }
	    	  super.onDestroy();
	    }
	  
	    
	    
	    public void sendParsedTextToActivity(int className,String parserResult){
	    	  switch(className){
               case OcrConfig.USE_CLASS_PARSERESULT:sendIntentToActivity(ParserResult.class, parserResult);break;
    	       case OcrConfig.USE_CLASS_TRANSLATEACTIVITY:sendIntentToActivity(TranslateActivity.class, parserResult);break;
    	   }     
	      }
	  
	  	
	    private void sendIntentToActivity(Class activityClass,String parserResult){
	    	
	    	   Intent intent = new Intent();
    		   // The flag is needed because the activity is started from a service context, not
    		   // from an activity.
    		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		   intent.setClass(this, activityClass);
 			   // Both target activities read the text back from this same "ocrresult" key.
 			   intent.putExtra("ocrresult", parserResult);
 			   startActivity(intent);
	    }
}
