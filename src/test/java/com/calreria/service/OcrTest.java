package com.calreria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.calreria.AppTestCase;
import com.calreria.R;
import com.calreria.imagefromfile.ImageFromFile;
import com.calreria.translater.ParserResult;
import com.calreria.translater.TranslateActivity;
import com.calreria.translater.Translater;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OcrTest extends AppTestCase {

	/** Opens the picture screen on a picture of printed words, drawn on screen. */
	private static ImageFromFile screenShowing(String words) throws Exception {
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 640, 890, words));
		idle();
		draw(screen.findViewById(R.id.imageview));
		return screen;
	}

	/** Plays the system: runs the service the screen started, until it opens the next screen. */
	private static Intent runService(ImageFromFile screen) throws Exception {
		Intent service = shadowOf(screen).getNextStartedService();
		Robolectric.buildService(ImageOcrService.class, service).create().startCommand(0, 1);
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(100);
			next = nextStarted();
		}
		idle();
		return next;
	}

	private static String words(String text) {
		return text.replaceAll("\\s", "").toLowerCase();
	}

	@Test
	public void ocrShowsTheWordsOfThePictureOnTheResultScreen() throws Exception {
		ImageFromFile screen = screenShowing("HELLO WORLD");
		screen.findViewById(R.id.translater).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbarlayout).getVisibility());

		Intent result = runService(screen);
		assertEquals(View.GONE, screen.findViewById(R.id.progressbarlayout).getVisibility());
		assertEquals(ParserResult.class.getName(), result.getComponent().getClassName());
		ParserResult parser = open(ParserResult.class, result);
		assertEquals("helloworld", words(((EditText) parser.findViewById(R.id.ocr_results)).getText().toString()));
	}

	@Test
	public void onlineTranslateSendsTheWordsToTranslation() throws Exception {
		ImageFromFile screen = screenShowing("GOOD MORNING");
		screen.findViewById(R.id.button_onlinetranslate).performClick();
		Intent result = runService(screen);
		assertEquals(TranslateActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("goodmorning", words(result.getStringExtra("ocrresult")));
	}

	@Test
	public void resultScreenButtonsSendTheEditedText() {
		ParserResult parser = open(ParserResult.class, new Intent().putExtra("ocrresult", " hello world\n"));
		parser.findViewById(R.id.translater).performClick();
		Intent dictionary = nextStarted();
		assertEquals(Translater.class.getName(), dictionary.getComponent().getClassName());
		assertEquals("hello world", dictionary.getStringExtra("ocrresult"));

		parser.findViewById(R.id.button_onlinetranslate).performClick();
		Intent online = nextStarted();
		assertEquals(TranslateActivity.class.getName(), online.getComponent().getClassName());
		assertEquals(" hello world\n", online.getStringExtra("ocrresult"));

		parser.findViewById(R.id.button_humantranslate).performClick();
		assertEquals(Uri.parse(parser.getString(R.string.web_url)), nextStarted().getData());
		parser.findViewById(R.id.parser_back).performClick();
		assertTrue(parser.isFinishing());
	}
}
