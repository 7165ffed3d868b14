/*
 * Drives the picture screen, ImageFromFile, under Robolectric. Pictures arrive from a file picker
 * or from the camera, whose shadow returns a fixed photo. The tests check which of the image view
 * and the camera view is shown, the clip frame's bounds, zooming and dragging of the shown part,
 * the no-image and no-storage toasts, and the release of the camera. Each test opens the screen
 * through openPictureScreen, which clears its static boolean flags, then plays the device by hand
 * with activity results, surface callbacks, key and touch events.
 */
package com.calreria.imagefromfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calreria.AppTestCase;
import com.calreria.CaseeAdDemoActivity2;
import com.calreria.R;
import com.calreria.service.ImageOcrService;
import com.calreria.util.OcrConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.openintents.filemanager.FileManagerActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs DeviceCamera in place of the platform camera for every test in this class.
 */
@Config(shadows = PictureScreenTest.DeviceCamera.class)
public class PictureScreenTest extends AppTestCase {

	/** The device's camera: the picture it takes is a JPEG of 200x100 pixels. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Ignores the shutter and raw callbacks and calls the jpeg callback at once with a blank
		 * 200x100 JPEG and a null camera, so a capture finishes inside the call that triggers it.
		 * The capture test reads the 200 back as the shown width.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
			jpeg.onPictureTaken(photo.toByteArray(), null);
		}
	}

	private static BitmapImageView imageView(ImageFromFile screen) {
		return (BitmapImageView) screen.findViewById(R.id.imageview);
	}

	/** Plays the device: the camera view's surface is created and sized, the preview runs. */
	private static Camera createSurface(ImageFromFile screen) throws Exception {
		SurfaceView camera = (SurfaceView) screen.findViewById(R.id.camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated and then surfaceChanged at 320x240, in the
		// order a real surface reports them.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 320, 240);
		}
		// The camera is read from the screen's private mCamera field by reflection, so renaming
		// that field breaks these tests.
		return field(screen, "mCamera");
	}

	@Test
	public void openFileShowsThePickedPicture() throws Exception {
		picture("pictures/page.jpg", 600, 400, "page");
		ImageFromFile screen = openPictureScreen();
		screen.findViewById(R.id.fileopen).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("org.openintents.action.PICK_FILE", request.intent.getAction());

		FileManagerActivity picker = open(FileManagerActivity.class, request.intent);
		int pictures = 0;
		// Walks the picker's rows until it reaches the entry for the pictures folder, so no row
		// order is assumed.
		while (!"pictures/".equals(picker.getListAdapter().getItem(pictures))) {
			pictures++;
		}
		picker.getListView().performItemClick(null, pictures, 0);
		// Inside that folder page.jpg is the first row, and clicking it ends the picker with
		// RESULT_OK.
		assertEquals("page.jpg", picker.getListAdapter().getItem(0));
		picker.getListView().performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(View.VISIBLE, imageView(screen).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.camera).getVisibility());
		// 600 is the width that picture wrote, so the shown bitmap is the picked file at full
		// size.
		assertEquals(600, imageView(screen).getMParsedImage().getWidth());
	}

	@Test
	public void aPickedFileUriShowsThePictureInsteadOfTheCamera() throws Exception {
		File page = picture("page.jpg", 600, 400, "page");
		ImageFromFile screen = openPictureScreen();
		screen.findViewById(R.id.cameraopen).performClick();
		screen.findViewById(R.id.fileopen).performClick();
		// Here the data is a file: Uri from Uri.fromFile, while pick sends a bare path. Both forms
		// are accepted, and the picked picture replaces the open camera view.
		shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page)));
		assertEquals(View.VISIBLE, imageView(screen).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.camera).getVisibility());
		assertFalse(imageView(screen).getMParsedImage().isRecycled());
	}

	@Test
	public void onlyAPickedJpgReplacesThePicture() throws Exception {
		File page = picture("page.jpg", 600, 400, "page");
		// The .png holds the same JPEG bytes, so its rejection below shows that the file name
		// decides what is shown, not the content.
		File png = new File(SDCARD, "page.png");
		page.renameTo(png);
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, png);
		assertNull(imageView(screen).getMParsedImage());

		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));
		Bitmap shown = imageView(screen).getMParsedImage();
		// Neither a rejected .png nor a cancelled pick replaces the shown bitmap; the very same
		// instance stays.
		pick(screen, Activity.RESULT_OK, png);
		pick(screen, Activity.RESULT_CANCELED, null);
		assertSame(shown, imageView(screen).getMParsedImage());
	}

	@Test
	public void cameraTakesAndShowsAPhotoAfterAPickedFile() throws Exception {
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));

		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.camera).getVisibility());
		assertEquals(View.GONE, imageView(screen).getVisibility());
		Camera camera = createSurface(screen);
		assertTrue(shadowOf(camera).isPreviewing());

		screen.findViewById(R.id.camera).performClick();
		// A successful autofocus leads to the capture: the photo is saved at the image path, a
		// toast confirms it, and the 200-pixel-wide photo is shown.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(screen.getString(R.string.translateactivity_translate_saveimage), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(OcrConfig.getImagePath()).length() > 0);
		assertEquals(View.VISIBLE, imageView(screen).getVisibility());
		assertEquals(200, imageView(screen).getMParsedImage().getWidth());

		new Instrumentation().callActivityOnPause(screen);
		assertTrue(shadowOf(camera).isReleased());
	}

	private static void assertPictureButtonsSayNoImage(ImageFromFile screen) {
		for (int button : new int[] { R.id.expendy, R.id.shorty, R.id.picexpend, R.id.picshort, R.id.translater,
				R.id.button_onlinetranslate }) {
			// Toasts are cleared before each click so that the text read belongs to that button.
			ShadowToast.reset();
			screen.findViewById(button).performClick();
			assertEquals(screen.getString(R.string.ocr_no_image), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(screen).getNextStartedService());
	}

	@Test
	public void beforeAPictureAndWhilePreviewingThePictureButtonsSayNoImage() throws Exception {
		ImageFromFile screen = openPictureScreen();
		assertPictureButtonsSayNoImage(screen);
		screen.findViewById(R.id.cameraopen).performClick();
		Camera camera = createSurface(screen);
		assertPictureButtonsSayNoImage(screen);

		SurfaceView view = (SurfaceView) screen.findViewById(R.id.camera);
		// Destroying the surface stops the preview and releases the camera.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(shadowOf(view).getFakeSurfaceHolder());
		}
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void frameHeightStaysInsideTheFrame() throws Exception {
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));
		idle();
		Rect frame = imageView(screen).getMFrame();
		// The clip starts yDistance inside each half of the frame. For example, a frame 300 high
		// with a yDistance of 10 gives half = 140 and a clip 280 high.
		int half = frame.height() / 2 - OcrConfig.yDistance;
		assertEquals(2 * half, imageView(screen).getMClip().height());

		screen.findViewById(R.id.expendy).performClick();
		// One expendy click grows the clip's height by 2.
		assertEquals(2 * half + 2, imageView(screen).getMClip().height());
		for (int i = 0; i < OcrConfig.yDistance - 1; i++) {
			screen.findViewById(R.id.expendy).performClick();
		}
		// After yDistance clicks in all, the clip is at 2 * half again rather than at the frame's
		// full height, and it stays centred on the frame.
		assertEquals(2 * half, imageView(screen).getMClip().height());
		assertEquals(frame.centerY(), imageView(screen).getMClip().centerY());

		for (int i = 0; i < half; i++) {
			screen.findViewById(R.id.shorty).performClick();
		}
		// half shorty clicks at 2 pixels each would shrink the clip to nothing, yet it stops at 2
		// * minHeight.
		assertEquals(2 * OcrConfig.minHeight, imageView(screen).getMClip().height());
	}

	@Test
	public void zoomAndDragMoveTheView() throws Exception {
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));
		idle();
		BitmapImageView imageView = imageView(screen);
		draw(imageView);
		screen.findViewById(R.id.picexpend).performClick();
		// Zooming in keeps nine tenths of the 600x400 picture: a 540x360 rect from the corner.
		assertEquals(new Rect(0, 0, 540, 360), field(imageView, "mViewRect"));

		imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 95, 0));
		// Moving the finger from (100,100) to (90,95) moves the view rect the other way, by
		// (10,5).
		assertEquals(new Rect(10, 5, 550, 365), field(imageView, "mViewRect"));
		imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 200, 0));
		// The move to (200,200) would push the rect past the picture's top-left corner, so the
		// rect stays where it was.
		assertEquals(new Rect(10, 5, 550, 365), field(imageView, "mViewRect"));

		screen.findViewById(R.id.picshort).performClick();
		// Zooming out grows the 540x360 rect by a tenth to 594x396, then pushes it back inside the
		// picture: 600 - 594 = 6 and 400 - 396 = 4.
		assertEquals(new Rect(6, 4, 600, 400), field(imageView, "mViewRect"));
		screen.findViewById(R.id.picshort).performClick();
		// A second step would exceed 600x400 (594 * 1.1 = 653.4), so the rect becomes the whole
		// picture.
		assertEquals(new Rect(0, 0, 600, 400), field(imageView, "mViewRect"));
	}

	@Test
	public void aDragBeforeAnyPictureIsSetIsIgnored() throws Exception {
		ImageFromFile screen = openPictureScreen();
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));
		// A second screen opens through the launcher without openPictureScreen, so its static
		// flags stay as the first screen left them. A drag on its empty view must not set a
		// picture.
		Robolectric.setupActivity(CaseeAdDemoActivity2.class).findViewById(R.id.start).performClick();
		BitmapImageView empty = imageView(open(ImageFromFile.class, nextStarted()));
		idle();
		draw(empty);
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 95, 0));
		assertNull(empty.getMParsedImage());
	}

	@Test
	public void humanTranslateOpensTheWebAndBackCloses() throws Exception {
		ImageFromFile screen = openPictureScreen();
		assertWebThenBack(screen, R.id.parser_back);
	}

	@Test
	public void withoutStorageTheScreenSaysSo() throws Exception {
		// With storage removed, opening the screen and pressing the camera button each show the
		// sdcardstatus toast, and the image view stays hidden.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ImageFromFile screen = openPictureScreen();
		assertEquals(screen.getString(R.string.sdcardstatus), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		screen.findViewById(R.id.cameraopen).performClick();
		assertEquals(screen.getString(R.string.sdcardstatus), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, imageView(screen).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick(screen, Activity.RESULT_OK, picture("page.jpg", 600, 400, "page"));
		idle();
		draw(imageView(screen));
		// Storage is removed after a picture is shown, so the storage check before OCR happens at
		// the click and not only when the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowToast.reset();
		screen.findViewById(R.id.translater).performClick();
		assertEquals(screen.getString(R.string.sdcardstatus), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.translater).performClick();
		assertEquals(ImageOcrService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
	}
}
