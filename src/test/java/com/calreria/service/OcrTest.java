/*
 * Robolectric tests of the scan flow and the image helpers it uses. A picture screen gets a
 * picture of printed words and a button click. The test then builds and starts the service the
 * screen asked for, polls until that service starts the next screen, and checks the words that
 * screen carries.
 */
package com.calreria.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.calreria.AppTestCase;
import com.calreria.R;
import com.calreria.imagefromfile.ImageFromFile;
import com.calreria.translater.ParserResult;
import com.calreria.translater.TranslateActivity;
import com.calreria.translater.Translater;
import com.calreria.util.OcrConfig;
import com.calreria.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

	/** Plays the system: creates and starts the service the screen asked for. */
	private static ImageOcrService startService(ImageFromFile screen) {
		// Robolectric does not run a requested service by itself, so it is built from the recorded
		// intent and started with flags 0 as start id 1.
		return Robolectric.buildService(ImageOcrService.class, shadowOf(screen).getNextStartedService()).create()
				.startCommand(0, 1).get();
	}

	/** Runs the service the screen started, until it opens the next screen. */
	private static Intent runService(ImageFromFile screen) throws Exception {
		startService(screen);
		Intent next = null;
		// Polls up to 600 times, 100 ms apart, which is about a minute; next stays null if no
		// screen started in that time.
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(100);
			next = nextStarted();
		}
		idle();
		return next;
	}

	/**
	 * Drops all whitespace and case, so "Hello World\n" gives "helloworld".
	 */
	private static String words(String text) {
		return text.replaceAll("\\s", "").toLowerCase();
	}

	@Test
	public void ocrShowsTheWordsOfThePictureOnTheResultScreen() throws Exception {
		ImageFromFile screen = screenShowing("HELLO WORLD");
		screen.findViewById(R.id.translater).performClick();
		// The progress layout shows as soon as the click asks for the scan, before the service has
		// run.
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
	public void aPictureThatCannotBeReadEndsTheScanWithNoResult() throws Exception {
		ImageFromFile screen = screenShowing("HELLO WORLD");
		screen.findViewById(R.id.translater).performClick();
		// With the file at OcrConfig's path removed before the service starts, the scan has no
		// picture to read.
		new File(OcrConfig.getFilePath()).delete();
		ImageOcrService service = startService(screen);
		View progress = screen.findViewById(R.id.progressbarlayout);
		// No next screen is awaited here, so this waits up to about 10 seconds, idling each time,
		// for the progress layout to leave VISIBLE.
		for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(nextStarted());
	}

	@Test
	public void eachStartOfTheServiceOpensItsOwnScreen() throws Exception {
		ImageFromFile screen = screenShowing("HELLO WORLD");
		screen.findViewById(R.id.translater).performClick();
		ImageOcrService service = startService(screen);
		// A second start, with id 2, asks for TranslateActivity, while the first start leads to
		// ParserResult; collecting the names in a set makes their order irrelevant.
		service.onStart(new Intent().putExtra("className", OcrConfig.USE_CLASS_TRANSLATEACTIVITY), 2);
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 600 && opened.size() < 2; i++) {
			Thread.sleep(100);
			Intent next = nextStarted();
			if (next != null) {
				opened.add(next.getComponent().getClassName());
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList(ParserResult.class.getName(), TranslateActivity.class.getName())),
				opened);
	}

	@Test
	public void cuttingTheWholePictureLeavesItInUse() throws Exception {
		Bitmap page = BitmapFactory.decodeFile(picture("page.jpg", 60, 40, "page").getPath());
		Rect whole = new Rect(0, 0, 60, 40);
		// A cut equal to the whole 60 by 40 picture keeps width 60 and must not recycle the source
		// bitmap.
		assertEquals(60, Util.cutImageFromBackgound(page, whole, whole).getWidth());
		assertFalse(page.isRecycled());
	}

	@Test
	public void aCameraFrameRectangleConvertsAsTheWholeFrame() {
		// A 4 by 2 YUV420SP frame: 8 luma bytes, one per pixel, then one interleaved chroma pair
		// per 2 by 2 block, 4 bytes in all.
		byte[] frame = { 16, 50, 100, (byte) 150, (byte) 200, (byte) 235, 60, 90, (byte) 128, (byte) 128, (byte) 200, 60 };
		byte[] whole = new byte[4 * 2 * 3];
		Util.decodeYUV420SP(whole, frame, 4, 2);
		// Each rectangle is left, top, width, height: the right 2 by 2 half, and two bottom-row
		// pixels that straddle both chroma blocks.
		int[][] rects = { { 2, 0, 2, 2 }, { 1, 1, 2, 1 } };
		for (int[] r : rects) {
			byte[] rgb = new byte[r[2] * r[3] * 3];
			Util.decodeYUV420SPRect(rgb, frame, 4, 2, r[0], r[1], r[2], r[3]);
			for (int row = 0; row < r[3]; row++) {
				// Byte offset of the row's start in the whole-frame output; for {1, 1, 2, 1} row 0
				// it is ((1 + 0) * 4 + 1) * 3 = 15, so bytes 15 to 20 must match the rectangle's
				// bytes 0 to 5.
				int from = ((r[1] + row) * 4 + r[0]) * 3;
				assertArrayEquals(Arrays.copyOfRange(whole, from, from + r[2] * 3),
						Arrays.copyOfRange(rgb, row * r[2] * 3, (row + 1) * r[2] * 3));
			}
		}
	}

	@Test
	public void resultScreenButtonsSendTheEditedText() {
		ParserResult parser = open(ParserResult.class, new Intent().putExtra("ocrresult", " hello world\n"));
		// The dictionary button is expected to get the text trimmed, and the online button the
		// text as given, with spaces and line break.
		assertSendsText(parser, R.id.translater, Translater.class, "hello world");
		assertSendsText(parser, R.id.button_onlinetranslate, TranslateActivity.class, " hello world\n");
		assertWebThenBack(parser, R.id.parser_back);
	}
}
