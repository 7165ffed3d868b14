/*
 * Robolectric tests of the Translater dictionary screen, which lists each word of the ocrresult
 * text with its entry or with the no-result string. Entries are found only in the test that first
 * sets up CaseeAdDemoActivity2.
 */
package com.calreria.translater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.calreria.AppTestCase;
import com.calreria.CaseeAdDemoActivity2;
import com.calreria.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TranslaterTest extends AppTestCase {

	private static Translater lookUp(String text) {
		return open(Translater.class, new Intent().putExtra("ocrresult", text));
	}

	private static String shown(Translater dictionary) {
		return ((EditText) dictionary.findViewById(R.id.translate_results)).getText().toString();
	}

	@Test
	public void listsTheEntryOfEveryWordAndTheMisses() {
		Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		Translater dictionary = lookUp("Hello, world! Xyzzy fox.");
		String none = dictionary.getString(R.string.translateactivity_translate_norusult);
		// Punctuation is dropped, and "Hello," shows as hello with its entry; a miss keeps its
		// case and is followed by four spaces and the no-result text.
		assertEquals("hello 你好\nworld 世界\nXyzzy    " + none + "\nfox 狐狸\n", shown(dictionary));
		assertEquals(shown(dictionary), dictionary.m_sResult);
		// Line breaks and tabs separate words just as spaces do.
		assertEquals("hello 你好\nworld 世界\nfox 狐狸\n", shown(lookUp("hello\r\nworld\tfox")));
	}

	@Test
	public void withoutDictionaryNoWordHasAnEntry() {
		Translater dictionary = lookUp("hello");
		assertEquals("hello    " + dictionary.getString(R.string.translateactivity_translate_norusult) + "\n",
				shown(dictionary));
	}

	@Test
	public void buttonsSendTheText() {
		Translater dictionary = lookUp("hello world");
		assertSendsText(dictionary, R.id.button_onlinetranslate, TranslateActivity.class, "hello world");
		assertWebThenBack(dictionary, R.id.trans_back);
	}
}
