/*
 * Looks up each word of the text passed in the intent extra "ocrresult" in a dictionary file held
 * in memory, and writes the matching entries into an editable text box on a landscape screen.
 * onCreate reads that text, falling back to "test", wires three buttons and an ad banner, then
 * calls init before autoTranslate, because autoTranslate translates only when dictInfo is
 * non-empty. multiTranslate splits the text into words and calls translate for each one. translate
 * finds a dictionary line that starts with the word. The buttons close the screen, open
 * TranslateActivity with the same text, or open a web page.
 */
package com.calreria.translater;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreria.R;
import com.calreria.layout.MenuActivity;
import com.calreria.util.OcrConfig;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Translater extends MenuActivity {
	/**
	 * Resolved once, when the class is initialized, so every instance reads the same path.
	 */
	private static final String dictPath = OcrConfig.getDictPath();
	/**
	 * Holds the whole dictionary file as one string. It stays empty until init runs. If loading
	 * fails, it holds an error message, which is non-empty, so lookups then simply miss.
	 */
	private String dictInfo = "";
	/**
	 * translate returns exactly this value on a miss, and multiTranslate compares against it to
	 * tell a miss from a hit.
	 */
	private String noresult = "";

	private ImageButton transBackButton;
	private ImageButton onlineTranslateButton;
	private ImageButton humanTranslateButton;
	private EditText mTranslateResults;
	private AdView adView;
	private LinearLayout admoblayout;
	private final String TAG = "translater activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.translater);

		// 获取传递过来的参数
		if (getIntent() != null && getIntent().getExtras() != null)
			ocrresult = getIntent().getExtras().getString("ocrresult");
		if (ocrresult == null)
			ocrresult = "test";
		noresult = getString(R.string.translateactivity_translate_norusult);
		mTranslateResults = (EditText) findViewById(R.id.translate_results);
		// Resetting the text as EDITABLE makes getText return an Editable, which autoTranslate
		// clears and appends to.
		mTranslateResults.setText(mTranslateResults.getText(),
				TextView.BufferType.EDITABLE);

		transBackButton = (ImageButton) findViewById(R.id.trans_back);
		transBackButton.setOnClickListener(mBackListener);
		onlineTranslateButton = (ImageButton) findViewById(R.id.button_onlinetranslate);
		onlineTranslateButton.setOnClickListener(mOnlineTranslateListener);
		humanTranslateButton = (ImageButton) findViewById(R.id.button_humantranslate);
		humanTranslateButton.setOnClickListener(mHumanTranslateListener);

		// 加载广告
		admoblayout = (LinearLayout) findViewById(R.id.admoblayout);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		admoblayout.addView(adView);
		adView.loadAd(new AdRequest());

		// Order matters: the dictionary must be loaded before autoTranslate checks dictInfo.
		init();
		autoTranslate();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// 重新加载广告
		if (adView != null) {
			// Requests a new ad each time the screen resumes, not only at creation.
			adView.loadAd(new AdRequest());
		}
		super.onResume();
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener mOnlineTranslateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 转向翻译
			Intent intent = new Intent();
			intent.setClass(Translater.this, TranslateActivity.class);
			intent.putExtra("ocrresult", ocrresult); // 传递文字
			startActivity(intent);
		}
	};
	private View.OnClickListener mHumanTranslateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 转向网页翻译
			String url = getString(R.string.web_url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	};

	/**
	 * 加载词典
	 */
	private void init() {
		// Init dictionary
		try {
			FileInputStream fs = new FileInputStream(dictPath);
			byte[] dict = new byte[fs.available()];
			fs.read(dict);
			// The file bytes are decoded as GB2312, so the dictionary must use that encoding.
			dictInfo = new String(dict, "GB2312");
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			dictInfo = (String) getText(R.string.no_dict_found);
		} catch (IOException e) {
			e.printStackTrace();
			dictInfo = "load dictionary file failed.";
		}
	}

	/**
	 * 只是查找英汉词典
	 * 
	 * @param src
	 */
	private String translate(String src) {
		String result;

		int begin, end;

		// A key is a line break, the lowercased word and a trailing space. For example, src "
		// Apple" becomes "\r\napple ", so "apple" only matches a line that starts with "apple ",
		// not one that starts with "applet".
		String word = "\r\n" + src.trim().toLowerCase() + " ";
		begin = dictInfo.indexOf(word);

		if (begin >= 0) {
			// The entry ends at the next line break after the key, or at the end of the file if
			// there is none. Adding 2 to begin skips the leading line break, so the result is the
			// whole line with the word included.
			end = dictInfo.indexOf("\r\n", begin + word.length());
			if (end >= 0)
				result = dictInfo.substring(begin += 2, end).trim();
			else
				result = dictInfo.substring(begin += 2).trim();
		} else
			result = noresult;

		return result;
	}

	private String multiTranslate(String content) {
		content = content.replace('.', ' ');
		content = content.replace(',', ' ');
		content = content.replace('\'', ' ');
		content = content.replace('!', ' ');
		content = content.replace(';', ' ');
		content = content.replace(':', ' ');
		content = content.replace('?', ' ');

		// Punctuation is now spaces. Words split at any white space, line breaks and tabs too, so
		// runs of it yield empty strings, which are skipped below; e.g. "Hi, you." splits into
		// "Hi", "", "you".
		String[] wordsplit = content.split("\\s");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < wordsplit.length; i++) {
			String other = translate(wordsplit[i]);
			if (wordsplit[i].trim() != null && !wordsplit[i].equals("")) {
				// A hit appends the dictionary line alone, since that line already starts with the
				// word. A miss appends the word, four spaces and the no-result text.
				if (!noresult.equals(other)) {
					sb.append(other + "\n");
				} else {
					sb.append(wordsplit[i] + "    " + other + "\n");
				}
			}
		}
		return sb.toString();
	}

	private void autoTranslate() {
		Editable transEdit = mTranslateResults.getText();
		transEdit.clear();

		// With no dictionary text, the box shows only the no-result message.
		if (dictInfo != null && !dictInfo.equals("")) {
			// The translated text is also kept in m_sResult, not just shown in the box.
			m_sResult = multiTranslate(ocrresult);
			transEdit.append(m_sResult);
		} else
			transEdit
					.append(getString(R.string.translateactivity_translate_norusult));
	}
}
