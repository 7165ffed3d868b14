/*
 * Shows the recognized text in an editable field and offers ways to act on it. The text comes from
 * the "ocrresult" extra, with "test" when none is given. Two buttons send the field's current
 * contents, edits included, to a translation screen under the same key. A third button opens a web
 * page named by a string resource, and a fourth closes the screen. A banner ad is added under the
 * layout and requested again on each resume.
 */
package com.calreria.translater;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calreria.R;
import com.calreria.layout.MenuActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ParserResult extends MenuActivity{

	private EditText mOcrResults;
	private String dictInfo="";
	private ImageButton transButton;
	private ImageButton parserBackButton;
	private ImageButton onlineTranslateButton;
	private ImageButton humanTranslateButton;
	private AdView adView;
    private LinearLayout admoblayout=null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置activity布局为横向
   	    setContentView(R.layout.parserresult);
   	    mOcrResults = (EditText) findViewById(R.id.ocr_results);
 
        //传递过来的数据：OCR识别结果
        if(getIntent()!=null&&getIntent().getExtras()!=null){
           Bundle extras = getIntent().getExtras();
           // getString yields null when extras exist but lack the key, so that case also reaches
           // the "test" fallback below.
           ocrresult=extras.getString("ocrresult");
        }
        	if(ocrresult==null){
        		ocrresult="test";
        	}
        	
        	 mOcrResults.setText(ocrresult);		
	  //功能菜单
   	  transButton=(ImageButton) findViewById(R.id.translater);
   	  transButton.setOnClickListener(mGetListener);
   	  onlineTranslateButton=(ImageButton) findViewById(R.id.button_onlinetranslate);
   	  onlineTranslateButton.setOnClickListener(mOnlineTranslateListener);
   	  humanTranslateButton=(ImageButton) findViewById(R.id.button_humantranslate);
   	  humanTranslateButton.setOnClickListener(mHumanTranslateListener);
   	  parserBackButton=(ImageButton) findViewById(R.id.parser_back);
   	  parserBackButton.setOnClickListener(mBackListener);
   	  admoblayout = (LinearLayout)findViewById(R.id.admoblayout);
   	  adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");//设置广告条

      // onResume also runs after onCreate, so each return to the screen issues a fresh ad request
      // on this view.
      admoblayout.addView(adView);
      adView.loadAd(new AdRequest());
   	  init();
 }
		
    @Override
    public void onResume(){
      if(adView!=null)
   	adView.loadAd(new AdRequest());
      super.onResume();
    }
    
	private void init(){
	}
	
	private View.OnClickListener mGetListener=new View.OnClickListener(){

		public void onClick(View v) {
		       Intent intent=new Intent(); 
		       intent.setClass(ParserResult.this, Translater.class); 
		       // Trimmed before sending, unlike the online translation button, which passes the
		       // text as shown.
		       intent.putExtra("ocrresult",mOcrResults.getText().toString().trim());
		       startActivity(intent); 
	     }	
   };
   
   private View.OnClickListener mBackListener=new View.OnClickListener(){
	   public void onClick(View v){
		 finish();
	   }
   };
   
   private View.OnClickListener mOnlineTranslateListener=new View.OnClickListener(){
	   public void onClick(View v){
		  Intent intent=new Intent();
		  // TranslateActivity reads this extra in GetData and detects the source language from it.
		  intent.setClass(ParserResult.this, TranslateActivity.class);
		  intent.putExtra("ocrresult", mOcrResults.getText().toString());
		  startActivity(intent);
	   }
   };
    private View.OnClickListener mHumanTranslateListener=new View.OnClickListener(){
	   public void onClick(View v){
		  // The page address comes from resources, and ACTION_VIEW leaves the choice of app to the
		  // system.
		  String url = getString(R.string.web_url); 
		  Intent i = new Intent(Intent.ACTION_VIEW); 
		  i.setData(Uri.parse(url));
		  startActivity(i);
	   }
   };
}
