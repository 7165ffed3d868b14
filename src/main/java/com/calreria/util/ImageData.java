package com.calreria.util;

/**
 * Pixel bytes of an image, 3 a pixel in the order Util.image_IntArray2ByteArray writes them,
 * with the image's width and height.
 */
public class ImageData {
	private byte[] imageData = null;
	private int width = 0;
	private int height = 0;

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	/**
	 * @return the number of pixel bytes, 0 for an empty image
	 */
	public int getSize() {
		return imageData == null ? 0 : imageData.length;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
