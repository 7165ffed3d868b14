/*
 * Robolectric tests of TranslateActivity against a loopback TranslateServer, reached through the
 * calreria.translate.url property. That server answers a translation with the text behind a
 * "[from|to] " mark, so each assertion reads off the language pair the screen asked for. The pairs
 * come from a first start, from the flag buttons' language dialog, and from what is kept across a
 * restart or a pause and resume. The helpers open the screen and poll until its status leaves the
 * in-progress text before anything is checked.
 */
package com.calreria.translater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calreria.AppTestCase;
import com.calreria.CaseeAdDemoActivity2;
import com.calreria.R;
import com.calreria.language.Languages;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import translateservice.TranslateServer;

public class TranslateActivityTest extends AppTestCase {
	private static final String TEXT = "Good morning, how are you today?";
	private static TranslateServer server;

	@Before
	public void startService() throws Exception {
		// A single server on a free port is started by the first test and shared by all later
		// ones.
		if (server == null) {
			server = TranslateServer.start(0);
		}
		// The property is set again before every test, because the failure test points it at port
		// 1 to reach no service.
		System.setProperty("calreria.translate.url", server.getUrl());
	}

	/** Opens the screen with the intent, lets it lay out, and waits for its translation. */
	private static ActivityController<TranslateActivity> translate(Intent intent) throws Exception {
		// setup() takes the screen through create, start, resume and visible; the 500 ms idle then
		// runs main-thread work posted with delays up to that long.
		ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class, intent)
				.setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitForTranslation(controller.get());
		return controller;
	}

	private static void waitForTranslation(TranslateActivity screen) throws Exception {
		String inProgress = screen.getString(R.string.translateactivity_inprogress);
		// Polls while the status shows the in-progress text, up to 600 times 50 ms, which is 30
		// seconds. It returns without failing, and returns at once if the status never showed that
		// text.
		for (int i = 0; i < 600 && inProgress.equals(text(screen, R.id.translateactivity_status_text)); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	private static String text(TranslateActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static TranslateActivity translated(String text) throws Exception {
		return translate(new Intent().putExtra("ocrresult", text)).get();
	}

	/**
	 * Clicks a flag button and picks a language in the dialog it opens;
	 * returns the dialog's title. The host prepares an activity's dialog only when it creates it,
	 * so a screen here opens the dialog for one side only.
	 */
	private static String pick(TranslateActivity screen, int button, Languages.Language lang) throws Exception {
		((ViewGroup) screen.findViewById(R.id.translateactivity_buttons_layout)).getChildAt(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.languages)).performItemClick(null, lang.ordinal(), 0);
		assertFalse(dialog.isShowing());
		waitForTranslation(screen);
		// The title names the side: translate-from for button 0, translate-in for button 2.
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void detectsAndTranslatesIntoChineseAndBackCloses() throws Exception {
		TranslateActivity screen = translated(TEXT);
		assertEquals("[en|zh] " + TEXT, text(screen, R.id.translateactivity_edit_text_translation));
		assertEquals(screen.getString(R.string.translateactivity_translate_OK),
				text(screen, R.id.translateactivity_status_text));
		ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.translateactivity_buttons_layout);
		// There are five children; the one at index 4 closes the screen.
		assertEquals(5, buttons.getChildCount());
		buttons.getChildAt(4).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPickedLanguageChangesTheFlagAndTranslatesAgain() throws Exception {
		TranslateActivity screen = translated(TEXT);
		assertEquals(screen.getString(R.string.languagedialog_translateIn), pick(screen, 2, Languages.Language.FRENCH));
		assertEquals("[en|fr] " + TEXT, text(screen, R.id.translateactivity_edit_text_translation));
		ImageView flag = (ImageView) ((ViewGroup) screen.findViewById(R.id.translateactivity_buttons_layout)).getChildAt(2);
		// Comparing the top-left pixel with the fr drawable shows that the flag changed to French.
		assertEquals(BitmapFactory.decodeResource(screen.getResources(), R.drawable.fr).getPixel(0, 0),
				((BitmapDrawable) flag.getDrawable()).getBitmap().getPixel(0, 0));

		// A fresh screen picks the other side. The first screen was never paused, stopped or
		// destroyed, and this one still translates into zh, so only German changes.
		screen = translated(TEXT);
		assertEquals(screen.getString(R.string.languagedialog_translateFrom), pick(screen, 0, Languages.Language.GERMAN));
		assertEquals("[de|zh] " + TEXT, text(screen, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void theLanguagesInUseAreSavedForTheNextStart() throws Exception {
		ActivityController<TranslateActivity> first = translate(new Intent().putExtra("ocrresult", TEXT));
		pick(first.get(), 2, Languages.Language.FRENCH);
		// The French target is expected back at the next start only after this lifecycle end.
		first.pause().stop().destroy();

		ActivityController<TranslateActivity> second = translate(new Intent().putExtra("ocrresult", TEXT));
		assertEquals("[en|fr] " + TEXT, text(second.get(), R.id.translateactivity_edit_text_translation));
		pick(second.get(), 0, Languages.Language.GERMAN);
		second.pause().stop().destroy();

		// This screen starts with no text. Typing and then moving focus to the translation field
		// starts a translation, which must use German kept from the second screen and French from
		// the first.
		TranslateActivity empty = translate(new Intent()).get();
		((EditText) empty.findViewById(R.id.translateactivity_edit_text_original)).setText("Guten Morgen");
		empty.findViewById(R.id.translateactivity_edit_text_translation).requestFocus();
		waitForTranslation(empty);
		assertEquals("[de|fr] Guten Morgen", text(empty, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void anEditedTextAndPickedLanguageStayAfterLeavingAndComingBack() throws Exception {
		ActivityController<TranslateActivity> controller = translate(new Intent().putExtra("ocrresult", TEXT));
		TranslateActivity screen = controller.get();
		((EditText) screen.findViewById(R.id.translateactivity_edit_text_original)).setText("Bonjour");
		pick(screen, 0, Languages.Language.FRENCH);
		// After pause and resume, focus moves from the original field to the translation field to
		// translate again; "[fr|zh] Bonjour" shows that both the edit and the pick survived.
		controller.pause().resume();
		screen.findViewById(R.id.translateactivity_edit_text_original).requestFocus();
		screen.findViewById(R.id.translateactivity_edit_text_translation).requestFocus();
		waitForTranslation(screen);
		assertEquals("[fr|zh] Bonjour", text(screen, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void withoutTextNothingIsTranslated() throws Exception {
		Robolectric.setupActivity(CaseeAdDemoActivity2.class).findViewById(R.id.button_onlinetranslate).performClick();
		TranslateActivity screen = translate(nextStarted()).get();
		assertEquals(screen.getString(R.string.translateactivity_translate_FALSE),
				text(screen, R.id.translateactivity_status_text));
		assertEquals("", text(screen, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void anErrorAnswerOrNoServiceFails() throws Exception {
		// Whitespace-only text must end as a failure; the server answers such text with an error
		// status.
		TranslateActivity blank = translated("   ");
		assertEquals(blank.getString(R.string.translateactivity_translate_FALSE),
				text(blank, R.id.translateactivity_status_text));

		// Port 1 on loopback, where the test expects no service, so the request fails and no
		// translation is shown.
		System.setProperty("calreria.translate.url", "http://127.0.0.1:1");
		TranslateActivity down = translated(TEXT);
		assertEquals(down.getString(R.string.translateactivity_translate_FALSE),
				text(down, R.id.translateactivity_status_text));
		assertEquals("", text(down, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void htmlEntitiesOfTheAnswerAreDecoded() throws Exception {
		// The server escapes &, <, >, " and ', for example & as &amp;, so the screen must decode
		// them back to the original characters.
		String text = "Tom & Jerry's \"show\" is <great> for the whole family";
		TranslateActivity screen = translated(text);
		assertEquals("[en|zh] " + text, text(screen, R.id.translateactivity_edit_text_translation));
	}

	@Test
	public void helpShowsTheHelpDialog() throws Exception {
		TranslateActivity screen = translated(TEXT);
		shadowOf(screen).clickMenuItem(R.id.help);
		assertEquals(screen.getString(R.string.help_content),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
