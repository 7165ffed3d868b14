package com.calreria.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;

/**
 * An image button built in code: its picture scaled to width x height (as it is when either is
 * 0), and its label as the content description.
 */
public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context, int drawable, String label, int width, int height) {
		super(context);
		setContentDescription(label);
		SetImage(drawable, width, height);
	}

	/** Leaves left pixels before the picture and top pixels above it. */
	public void SetMargins(int left, int top) {
		setPadding(left, top, 0, 0);
	}

	public void SetImage(int drawable, int width, int height) {
		if (width > 0 && height > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
			setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
		} else {
			setImageResource(drawable);
		}
	}
}
