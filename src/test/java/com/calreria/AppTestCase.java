package com.calreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.calreria.imagefromfile.ImageFromFile;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the host: every test gets mounted external storage in one fixed, emptied folder, as the
 * app keeps paths in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final File SDCARD = new File("target/sdcard-test").getAbsoluteFile();

	@Before
	public void mountStorage() {
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** @return the next activity the app asked the system to start */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that an intent of the app asked for, as the system does. */
	protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/**
	 * Opens the picture screen from the launcher's start button, with the screen's static flags as
	 * a new process has them.
	 */
	protected static ImageFromFile openPictureScreen() throws Exception {
		for (Field flag : ImageFromFile.class.getDeclaredFields()) {
			if (Modifier.isStatic(flag.getModifiers()) && flag.getType() == boolean.class) {
				flag.setAccessible(true);
				flag.setBoolean(null, false);
			}
		}
		Robolectric.setupActivity(CaseeAdDemoActivity2.class).findViewById(R.id.start).performClick();
		return open(ImageFromFile.class, nextStarted());
	}

	/** Plays the file picker: the open button's request comes back with the file, or none. */
	protected static void pick(ImageFromFile screen, int resultCode, File file) {
		screen.findViewById(R.id.fileopen).performClick();
		Intent data = file == null ? null : new Intent().setData(Uri.parse(file.getPath()));
		shadowOf(screen).receiveResult(nextStarted(), resultCode, data);
	}

	/** Clicks the button and asserts that it opens the activity with the text under "ocrresult". */
	protected static void assertSendsText(Activity screen, int button, Class<?> target, String text) {
		screen.findViewById(button).performClick();
		Intent next = nextStarted();
		assertEquals(target.getName(), next.getComponent().getClassName());
		assertEquals(text, next.getStringExtra("ocrresult"));
	}

	/** Asserts that the web button opens the web page and the back button closes the screen. */
	protected static void assertWebThenBack(Activity screen, int backButton) {
		screen.findViewById(R.id.button_humantranslate).performClick();
		assertEquals(Uri.parse(screen.getString(R.string.web_url)), nextStarted().getData());
		screen.findViewById(backButton).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Writes a JPEG picture of dark words on a light ground. */
	protected static File picture(String path, int width, int height, String words) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(width / 10);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(words, width / 2, height / 2, paint);
		File file = new File(SDCARD, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Draws the view as the screen does. */
	protected static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
