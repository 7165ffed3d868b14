// Stand-in for the OCR engine: it hands the pixels on to Debian's tesseract (package
// tesseract-ocr) as a PPM image and returns the text that tesseract prints.
package com.example.android.skeletonapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Ocr {
	private static String language = null;

	public static void open(String lang) {
		language = lang;
	}

	/**
	 * @param pixels 3 bytes a pixel, blue, green, red, as Util.image_IntArray2ByteArray writes them
	 * @return the text tesseract recognised
	 */
	public static String parser(byte[] pixels, int size, int width, int height) {
		if (language == null || size != width * height * 3) {
			throw new IllegalStateException("no open engine or no image");
		}
		File image = null;
		try {
			image = File.createTempFile("ocr", ".ppm");
			FileOutputStream out = new FileOutputStream(image);
			out.write(("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII"));
			byte[] rgb = new byte[size];
			for (int i = 0; i < size; i += 3) {
				rgb[i] = pixels[i + 2];
				rgb[i + 1] = pixels[i + 1];
				rgb[i + 2] = pixels[i];
			}
			out.write(rgb);
			out.close();
			Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", language)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			byte[] text = tesseract.getInputStream().readAllBytes();
			if (tesseract.waitFor() != 0) {
				throw new IllegalStateException("tesseract failed");
			}
			return new String(text, "UTF-8").trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} finally {
			if (image != null) {
				image.delete();
			}
		}
	}

	public static void close() {
		language = null;
	}
}
