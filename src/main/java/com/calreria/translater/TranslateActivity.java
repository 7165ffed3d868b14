/*
 * Translates the recognized text between two languages chosen by flag buttons and shows the result
 * beside the source. The text comes from the "ocrresult" extra: GetData fills the shared ocrresult
 * and detects its source language, while init loads the saved language pair, which onDestroy
 * writes back. The text fields and buttons are built only once the layout has been measured. From
 * then on each translation runs on a background thread that posts translateactivity_finishedintern
 * to the handler, which fills the translation field on the main thread. The language dialog is
 * told which side to change before each showing, and SetNewLanguage switches that side and
 * translates again.
 */
package com.calreria.translater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreria.R;
import com.calreria.language.LanguageDialog;
import com.calreria.language.Languages;
import com.calreria.layout.CustomImageButton;
import com.calreria.layout.MenuActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class TranslateActivity extends MenuActivity implements LanguageDialog.LDActivity, Runnable{
	private static final int DIALOG_HELP_MESSAGE = 5;
	private static final String TAG = "MLOG: TranslateActivity.java: ";

	private EditText m_etOriginal;
	private EditText m_etTranslation;
	private CustomImageButton m_btLanguageFrom;
	private CustomImageButton m_btLanguageTo;
	private CustomImageButton m_btBack;
	private boolean m_bThreadStarted = false;
	private boolean m_bEdited = false;
	private TextView m_tvStatus;
    /**
     * Holds "zh" only until init replaces it with the saved or default target name.
     */
    private String m_sToShortName = "zh";
    private String m_sFromShortName;
    private boolean m_bReturnEditText = false;
    private int m_sLanguageFrom = 0;
    private int m_sLanguageTo = 0;
    private LinearLayout admoblayout;
    private AdView adView;
    private String defaultText="";
    private boolean m_bFrom;//false为to, true为from


	@Override
	public void onResume() {
		super.onResume();
        // Only until the text fields exist: the text from the intent replaces ocrresult and the
        // source language is detected again. Later resumes keep what the screen shows.
        if (m_etOriginal == null) GetData();
        if (adView != null) {
        	adView.loadAd(new AdRequest());
        	}
	}
	
	@Override
	protected void onDestroy() {
		// Saves both short names under the keys init reads, so the next screen starts with the
		// same pair. commit writes synchronously before the value is read back for the log.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedata = prefs.edit();
        sharedata.putString("preferences_translate_to3",this.m_sToShortName);
        sharedata.putString("preferences_translate_from3", this.m_sFromShortName);
        sharedata.commit();
        Log.v(TAG,"ondestroid");
        String langto = prefs.getString("preferences_translate_to3", "0");
        Log.v(TAG,"saved langto=="+langto);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before defaultText is loaded below, so a missing bundle leaves ocrresult empty here
		// until the first onResume sets the default text.
		GetData();
		// init runs after GetData and replaces the detected source language with the saved one;
		// the GetData call in the first onResume then detects it again.
		init();
		Log.v(TAG,"m_sFromShortName "+m_sFromShortName);
		Log.v(TAG,"toShortName "+m_sToShortName);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置activity布局为横向
         // Window features must be requested before setContentView, which is why this call
         // precedes it.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.translate);

        
        //刷新布局
        LinearLayout layoutEditText = (LinearLayout)findViewById(R.id.translateactivity_edit_layout);
        layoutEditText.invalidate();
        
        admoblayout = (LinearLayout)findViewById(R.id.admob);
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        admoblayout.addView(adView);
        adView.loadAd(new AdRequest());

        // Must exist before the delayed resize, which calls TranslateThread and sets this status
        // text.
        m_tvStatus = (TextView) findViewById(R.id.translateactivity_status_text);
        // defaultText marks text with nothing to translate: run skips it, and a click on the
        // source field clears it. The resize that follows is delayed because getMeasuredHeight
        // stays 0 until the first layout pass.
        defaultText=getString(R.string.translateactivity_defaulttext);
        //延时500ms再调整EditText布局
        this.handler.sendEmptyMessageDelayed(R.id.translateactivity_createEditTextLayout, 500);
	}
	
	private void GetData()
	{
		Bundle bun = getIntent().getExtras();
    	
    	// With no extras the default text is shown, and m_sFromShortName keeps its current value.
    	if (bun == null) 
    	{
    		Log.v(TAG, "Bundle is null");
    		ocrresult=defaultText;
    	}
    	else
    	{
    		ocrresult = bun.getString("ocrresult");
    		       
            String langfrom="en";//源语言，由语言检测API检测得出
            // Detection falls back to "en" when it throws. A missing "ocrresult" key leaves
            // ocrresult null, and that null is passed to detectText as is.
            try{
	          	langfrom=Translate.detectText(ocrresult);
            }catch(Exception e){
          	e.printStackTrace();
            }
            m_sFromShortName = langfrom;
    	}
	}
	
	private void ResizeEditTextViews()
	{
		LinearLayout layoutButtons = (LinearLayout)findViewById(R.id.translateactivity_buttons_layout);
		LinearLayout layoutEditText = (LinearLayout)findViewById(R.id.translateactivity_edit_layout);
		
		// Spacer heights are derived from this value. With 400 px, the first spacer is 400/2-30 =
		// 170 and the second 400/2-30-96 = 74, above the 48 px back button.
		int layoutHeight = layoutEditText.getMeasuredHeight();
		
		m_etOriginal = (EditText) findViewById(R.id.translateactivity_edit_text_original);
		m_etTranslation = (EditText) findViewById(R.id.translateactivity_edit_text_translation);
		
		// A short name absent from the map gives null, so getFlag then throws, and the catch below
		// logs it with the remaining buttons left out.
		Languages.Language fromlang = Languages.Language.mShortNameToLanguage.get(this.m_sFromShortName);
		Languages.Language tolang = Languages.Language.mShortNameToLanguage.get(this.m_sToShortName);
		
    	try { 
    		// Flag images are built 48-4 = 44 px wide, and SetMargins receives the same 4 px.
    		int offset = 4;
            m_btLanguageFrom = new CustomImageButton(this, fromlang.getFlag(), "Lang From", 48-offset, 30);
            m_btLanguageFrom.SetMargins(offset, 0);
            
            m_btLanguageFrom.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                	// The flag tells onPrepareDialog which side the dialog should change.
                	m_bFrom = true;
    		        showDialog(R.id.translateactivity_dialogid);
                }
            });

            m_btLanguageFrom.setLayoutParams(new LinearLayout.LayoutParams(48, 30));
            layoutButtons.addView(m_btLanguageFrom);
            
            FrameLayout fl = new FrameLayout(this);
            fl.setLayoutParams(new LinearLayout.LayoutParams(48, layoutHeight/2 - 30));
            layoutButtons.addView(fl);
            
            
            m_btLanguageTo = new CustomImageButton(this, tolang.getFlag(), "Lang to", 48-offset, 30);
            m_btLanguageTo.SetMargins(offset, 0);
            
            m_btLanguageTo.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                	m_bFrom = false;
    		        showDialog(R.id.translateactivity_dialogid);
                }
            });

            m_btLanguageTo.setLayoutParams(new LinearLayout.LayoutParams(48, 30));
            layoutButtons.addView(m_btLanguageTo);
            
            FrameLayout fl1 = new FrameLayout(this);
            fl1.setLayoutParams(new LinearLayout.LayoutParams(48, layoutHeight/2 - 30 - 96 ));
            layoutButtons.addView(fl1);

            m_btBack = new CustomImageButton(this, R.drawable.delone_32, "e-mail", 0, 0);
            m_btBack.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {          
                	finish();
                }
            });
            m_btBack.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            layoutButtons.addView(m_btBack);
            
          } catch (Exception e) { 
            Log.v(TAG, "Exception: "+ e.toString());
          } 
    	
    	// Set before the text watcher is attached, so loading the text does not mark it edited.
    	this.m_etOriginal.setText(this.ocrresult);
    	
    	// The first translation starts here, once the fields exist for the handler to fill.
    	TranslateThread();
    	
    	m_etOriginal.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
                 // Clears only the default text. Once the text changes, the watcher updates
                 // ocrresult, so later clicks leave the field alone.
                 if(defaultText.equals(ocrresult)){
				m_etOriginal.setText("");
				m_etOriginal.setEnabled(true);
                 }
			}
    	});
    	
    	this.m_etOriginal.addTextChangedListener(new TextWatcher() 
    	{
    	    public void afterTextChanged(Editable s) 
    	    {
    	    	Log.v(TAG,"afterTextChanged Edited ");
    	    }
  
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    	    {
    	    	Log.v(TAG,"beforeTextChanged Edited ");
    	    }
  
    	    public void onTextChanged(CharSequence s, int start, int before, int count) 
    	    {
    	    	Log.v(TAG,"onTextChanged Edited");
    	    	// Keeps ocrresult in step with every keystroke, so the next translation run uses
    	    	// the edited text.
    	    	ocrresult=m_etOriginal.getText().toString();
    	    	m_bEdited = true;
    	    }

    	});
    	
    	this.m_etTranslation.setOnFocusChangeListener(new View.OnFocusChangeListener()
    	{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Focusing the translation field translates the current source text again.
				if (hasFocus)
				{
					Log.v(TAG, "OnFocusTranslate");
					TranslateThread();
				}
			}
    	});
	}
	
	public void TranslateThread()
	{
      // The status is set on the main thread before the worker starts, and run posts the outcome
      // back. If another run is still active, the new thread returns at once and the status waits
      // for the running one to post.
      m_tvStatus.setText(R.string.translateactivity_inprogress);
      new Thread(this).start();
	}

	
	/**
	 * Applies a language picked for one side by updating its flag and short name, then rereads the
	 * source field and translates again. m_btLanguageFrom and m_btLanguageTo must already exist,
	 * which holds only after the resize.
	 */
	public void SetNewLanguage(Languages.Language lang, boolean from) 
	{
		if(from)
		{
			m_btLanguageFrom.SetImage(lang.getFlag(), 48, 30);
			m_btLanguageFrom.invalidate();
			this.m_sFromShortName = lang.getShortName();
		}
		else
		{
			m_btLanguageTo.SetImage(lang.getFlag(), 48, 30);
			m_btLanguageTo.invalidate();
			this.m_sToShortName = lang.getShortName();
		}
			
		ocrresult = this.m_etOriginal.getText().toString();
		TranslateThread();
	}
	
    private void ShowDialogKeepText()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setIcon(R.drawable.alert32);
    	builder.setTitle(R.string.translateactivity_dialog_keepeditedtext_title);
    	builder.setMessage(R.string.translateactivity_dialog_keepeditedtext_body);
    	builder.setPositiveButton(R.string.translateactivity_keep_text_yes, mKeepTextListenerYes);
    	builder.setNegativeButton(R.string.translateactivity_keep_text_no, mKeepTextListenerNo);
    	builder.show();
    }

  public void onConfigurationChanged(Configuration newConfig)   {
  	Log.v(TAG, "On configuration changed");
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * showDialog creates a dialog once per id and reuses it, so the side to change is set here
   * before every showing rather than in onCreateDialog.
   */
  protected void onPrepareDialog(int id, Dialog d)
  {
	if (id == R.id.translateactivity_dialogid)
	{
	  ((LanguageDialog) d).SetFrom(m_bFrom);
    }
  }
	
  

  /**
   * Any id other than the two handled yields null.
   */
  protected Dialog onCreateDialog(int id) 
  {
	Dialog dialog;
 
    if (id == R.id.translateactivity_dialogid)
    {
  	  dialog = new LanguageDialog(this);
    }
    
    else if (id == DIALOG_HELP_MESSAGE) 
    {
		Log.v(TAG, "send mms");

        dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle(R.string.help_title)
		.setMessage(R.string.help_content)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		})
		.create();
    }
    else
    	dialog = null;

    return dialog;
  }
  

	/**
	 * Returns the edited source text to the caller under "edit_text" with RESULT_OK, then closes.
	 */
	private final DialogInterface.OnClickListener mKeepTextListenerYes = new DialogInterface.OnClickListener()
    {
		public void onClick(DialogInterface dialogInterface, int i) 
		{
			Log.v(TAG, "Keep text");
			
	      	Bundle conData = new Bundle();
      	    conData.putString("edit_text", m_etOriginal.getText().toString());
            Intent intent = new Intent();
            intent.putExtras(conData);
    	    
            setResult(Activity.RESULT_OK, intent);
            finish();
		}
    };

    private final DialogInterface.OnClickListener mKeepTextListenerNo = new DialogInterface.OnClickListener()
    {
		public void onClick(DialogInterface dialogInterface, int i) 
		{
			Log.v(TAG, "Do Not Keep text");
            Intent intent = new Intent();
    	    setResult(Activity.RESULT_CANCELED, intent);
            finish();
		}
    };
    
    
    /**
     * Created on the main thread with the activity, so both messages are handled there, which lets
     * the worker's result reach the views.
     */
    private Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
            switch (msg.what)
            {
                case R.id.translateactivity_createEditTextLayout: 
                	ResizeEditTextViews();
                	break;

                case R.id.translateactivity_finishedintern:
                	// m_sResult is null after a failure or when the source is the default text;
                	// both cases show an empty translation and the failure status.
                	if(m_sResult != null)
                	{
                	  m_etTranslation.setText(m_sResult);
                	  m_tvStatus.setText(R.string.translateactivity_translate_OK);
                	}
                	else
                	{
                	  m_etTranslation.setText("");
                	  m_tvStatus.setText(R.string.translateactivity_translate_FALSE);
                	}
                	break;
            }
    	}
    };


	public void run() 
	{
		// Lets only one translation run at a time; a second start returns at once without posting
		// anything.
		if (m_bThreadStarted)return;
		m_bThreadStarted = true;
		
		Log.v(TAG, "Translating from "+m_sFromShortName+" to "+m_sToShortName);
		// Cleared first so a skipped or failed run never shows the previous result.
		m_sResult = null;
		
		try
		{
			// A null ocrresult throws here and ends like any failed translation.
			if(!ocrresult.equals(defaultText)){
				//core翻译过程
			   m_sResult = Translate.translate(this.ocrresult, m_sFromShortName, m_sToShortName);
			   Log.v(">", "Translating: " + this.ocrresult + " = " + m_sResult);
			
			   // Replacement order matters: &amp; goes last, so each entity is decoded once and
			   // "&amp;lt;" ends as "&lt;".
			   m_sResult = m_sResult.replace("&#39;", "'");
			   m_sResult = m_sResult.replace("&apos;", "'");
			   m_sResult = m_sResult.replace("&#34;", "\"");
			   m_sResult = m_sResult.replace("&quot;", "\"");
			   m_sResult = m_sResult.replace("&lt;", "<");
			   m_sResult = m_sResult.replace("&#60;", "<");
			   m_sResult = m_sResult.replace("&gt;", ">");
			   m_sResult = m_sResult.replace("&#62;", ">");
			   m_sResult = m_sResult.replace("&amp;", "&");
			   m_sResult = m_sResult.replace("&#38;", "&");
			}
		}
		catch(Exception e)
		{
			Log.v(TAG, "Exception: "+e.toString());
			m_sResult = null;
		}

        // Posted whether the translation succeeded or not. Clearing the flag after it allows the
        // next run.
        this.handler.sendEmptyMessage(R.id.translateactivity_finishedintern);
		m_bThreadStarted = false;
	}
	
	
	public void init()  
	{  
	    // Loads the pair saved by onDestroy, with English and Chinese short names when nothing has
	    // been saved.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    m_sFromShortName = prefs.getString("preferences_translate_from3",Languages.Language.ENGLISH.getShortName());
	    String langto = prefs.getString("preferences_translate_to3",Languages.Language.CHINESE.getShortName());
	    Log.v(TAG,"chinese enum=="+langto);
	    m_sToShortName =langto;
	    
	    
	    Log.v(TAG," text = " + ocrresult + " bool = " +this.m_bReturnEditText + " m_sLanguageFrom = "+ m_sLanguageFrom + " m_sLanguageTo = " + m_sLanguageTo);
	}  
	
	
	public void setPreferences(String key, String value)
	{
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedata = prefs.edit();
	}
}
