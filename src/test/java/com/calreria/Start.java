package com.calreria;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calreria.util.OcrConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import translateservice.TranslateServer;

/**
 * The start, not a test: does the host's part (mounts external storage in target/sdcard, starts
 * the translation service's stand-in and points the setting at it), creates the launcher screen
 * and prints what it shows and what stands in the OCR folder. Run by: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("calreria.translate.url", TranslateServer.start(0).getUrl());

		CaseeAdDemoActivity2 activity = Robolectric.setupActivity(CaseeAdDemoActivity2.class);
		System.out.println("Screen of " + activity.getLocalClassName() + ":");
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("OCR folder " + OcrConfig.getDir() + ":");
		String[] names = new File(OcrConfig.getDir()).list();
		java.util.Arrays.sort(names);
		for (String name : names) {
			System.out.println("  " + name);
		}
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		line += drawable(" picture ", view instanceof ImageView ? ((ImageView) view).getDrawable() : null);
		line += drawable(" background ", view.getBackground());
		System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String drawable(String label, Drawable drawable) {
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return id > 0 ? label + org.robolectric.RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "";
	}
}
