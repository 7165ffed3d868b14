/*
 * Checks the launcher screen and the Translater menu under Robolectric, with fresh mounted storage
 * from AppTestCase for each test. The launch tests cover the logo chosen by locale, the bundled
 * OCR files copied into the OCR folder, and an existing file that must be kept as it is. The other
 * tests check the intents that the launcher's buttons and Translater's menu items start, and the
 * help dialog. Started intents are read back in order through nextStarted, one per click.
 */
package com.calreria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calreria.imagefromfile.ImageFromFile;
import com.calreria.translater.TranslateActivity;
import com.calreria.translater.Translater;
import com.calreria.util.OcrConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

	/**
	 * Builds the launcher under the given default locale and returns the drawable resource set as
	 * background on the first child of imagelayout. It also requires the second child to be the ad
	 * view, checked by class name.
	 */
	private static int logoOf(Locale locale) {
		Locale.setDefault(locale);
		CaseeAdDemoActivity2 activity = Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		ViewGroup images = (ViewGroup) activity.findViewById(R.id.imagelayout);
		assertEquals("com.google.ads.AdView", images.getChildAt(1).getClass().getName());
		return shadowOf(images.getChildAt(0).getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTheLogoOfTheLocale() {
		// Both a bare "zh" locale and zh_TW get logo, while en_US gets logo2.
		assertEquals(R.drawable.logo, logoOf(new Locale("zh")));
		assertEquals(R.drawable.logo, logoOf(Locale.TRADITIONAL_CHINESE));
		assertEquals(R.drawable.logo2, logoOf(Locale.US));
	}

	@Test
	public void launchCopiesTheBundledData() throws Exception {
		CaseeAdDemoActivity2 activity = Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		// The expected bytes come from the raw dict resource, read in one call into an array sized
		// by available().
		InputStream dict = activity.getResources().openRawResource(R.raw.dict);
		byte[] expected = new byte[dict.available()];
		dict.read(expected);
		assertArrayEquals(expected, Files.readAllBytes(new File(OcrConfig.getDictPath()).toPath()));
		for (String name : new String[] { "eng.DangAmbigs", "eng.freq-dawg", "eng.inttemp", "eng.normproto",
				"eng.pffmtable", "eng.unicharset", "eng.user-words", "eng.word-dawg", "phototest.jpg" }) {
			// length() is 0 for a missing file as well as an empty one, so this check catches
			// both.
			assertTrue(name, new File(OcrConfig.getDir(), name).length() > 0);
		}
	}

	@Test
	public void launchLeavesAnExistingFileAlone() throws Exception {
		// The dict file is written before the launcher starts and must still read "mine"
		// afterwards, so the launch copy skips a file that is already present.
		new File(OcrConfig.getDir()).mkdir();
		FileOutputStream out = new FileOutputStream(OcrConfig.getDictPath());
		out.write("mine".getBytes());
		out.close();
		Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		assertEquals("mine", new String(Files.readAllBytes(new File(OcrConfig.getDictPath()).toPath())));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		CaseeAdDemoActivity2 activity = Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		activity.findViewById(R.id.start).performClick();
		assertEquals(ImageFromFile.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.button_onlinetranslate).performClick();
		assertEquals(TranslateActivity.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.button_humantranslate).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.web_url)), browser.getData());
	}

	@Test
	public void menuSendsTheTextAndPictureAndShowsHelp() {
		Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		Translater activity = open(Translater.class, new Intent().putExtra("ocrresult", "hello"));
		// This is the exact body both send actions must carry for the "hello" extra, ending with
		// the byauthor string.
		String body = "hello\nhello 你好\n\n\n" + activity.getString(R.string.byauthor);
		Uri picture = Uri.fromFile(new File(OcrConfig.getFilePath()));

		shadowOf(activity).clickMenuItem(R.id.sendemail);
		Intent email = nextStarted();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(body, email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(picture, email.getParcelableExtra(Intent.EXTRA_STREAM));

		// With no chooser resolvable yet, the MMS item targets the compose activity directly.
		shadowOf(activity).clickMenuItem(R.id.sendpictomsm);
		Intent mms = nextStarted();
		assertEquals("com.android.mms.ui.ComposeMessageActivity", mms.getComponent().getClassName());
		assertEquals(body, mms.getStringExtra("sms_body"));
		assertEquals(picture, mms.getParcelableExtra(Intent.EXTRA_STREAM));

		// Turning on activity checking and registering a Chooser activity for ACTION_CHOOSER makes
		// the same item start a chooser that wraps the MMS intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName chooserActivity = new ComponentName("android", "Chooser");
		IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
		choose.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserActivity);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserActivity, choose);
		shadowOf(activity).clickMenuItem(R.id.sendpictomsm);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(body, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body"));

		shadowOf(activity).clickMenuItem(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.help_content),
				((TextView) help.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void fileOcrOpens() {
		// Only checks that FileOcr does not finish itself while it is being created.
		assertFalse(Robolectric.setupActivity(FileOcr.class).isFinishing());
	}
}
