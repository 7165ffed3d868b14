/*
 * A view that shows a bitmap through a draggable, zoomable viewport and draws a crop rectangle
 * over it that callers can move, resize and cut out. onMeasure sizes the frame and centres the
 * crop rectangle; setMParsedImage must run before dragging or zooming, and init before the first
 * draw, because onDraw paints the frame with mFramePaint. onDraw paints the viewport part of the
 * source into a view-sized RGB_565 back buffer, copies that to the screen, then adds the crop
 * outline and any clipped image. getImageData and getImageBitmap cut the crop rectangle out of
 * that back buffer, so they return screen pixels as last drawn, not source-resolution pixels.
 */
package com.calreria.imagefromfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calreria.util.ImageData;
import com.calreria.util.OcrConfig;
import com.calreria.util.Util;

public class BitmapImageView extends View {

	@SuppressWarnings("unused")
	private static final String TAG = "BitmapImageView";

	/**
	 * Paint to draw the lines on screen.
	 */
	private Paint mFramePaint;

	/**
	 * The frame that around image.
	 */
	private Rect mFrame;

	/**
	 * Draws into mBackImg; both are made on the first onDraw and reused after that.
	 */
	private Canvas mCanvas;

	/**
	 * Rectangle that surrounds the touch event.
	 */
	private Rect mDrawingRect = new Rect();

	/**
	 * clip rectangle 1.
	 */
	private int mClipWidth = OcrConfig.minWidth;// 剪裁区域的半宽

	/**
	 * clip rectangle 2.
	 */
	private int mClipHeight = OcrConfig.minHeight; // 剪裁区域的半高

	/**
	 * original bitmap image.
	 */
	private Bitmap mParsedImage = null;

	/**
	 * Clipped bitmap image.
	 */
	private Bitmap mClipedImage = null;

	/**
	 * Clip Rectangle region.
	 */
	private Rect mClip;

	/**
	 * Center of clipping region.
	 */
	private Point mCenter;

	/**
	 * 图片缩放比例
	 */
	private float scale = 1;

	/**
	 * 缩放步长
	 */
	private float step = 0.1f;

	/**
	 * 裁剪区状态，图片状态
	 */
	private boolean mFocusedOnPic = true;

	/**
	 * 缓存切好的显示图片
	 */
	private Bitmap mBackImg = null;

	/**
	 * Set only by the two-argument setMParsedImage; the one-argument form leaves the old value.
	 */
	private String fileUrl = "";

	private Rect mViewRect;

	private Rect mOrgPicRect;

	private boolean isReload = false;

	/**
	 * Raised by expendPic, lowered by shortPic and reset to 0 whenever a new image is set.
	 */
	private int scaleTimes = 0;// 当前图片放大的倍数

	/**
	 * Last touch point; touch_move uses the difference from it to shift the viewport.
	 */
	private float startx = 0, starty = 0;

	public BitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BitmapImageView(Context context) {
		super(context);
	}

	public void init() {
		mFramePaint = new Paint();
		mFramePaint.setAntiAlias(true);
		mFramePaint.setStyle(Paint.Style.STROKE);// 空心画笔
		// ARGB: alpha 0x88, about half opaque, over pure red.
		mFramePaint.setColor(0x88ff0000);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs again on every measure pass, so any crop size or position set earlier is replaced
		// by the default.
		mFrame = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());// 边框大小使用具体pixel数
		mCenter = new Point();
		mCenter.x = (getMeasuredWidth()) / 2;
		mCenter.y = (getMeasuredHeight()) / 2;

		// 剪切区域宽高按照视图尺寸的一半
		mClipWidth = getMeasuredWidth() / 2 - OcrConfig.xDistance;
		// With width 800 and an xDistance of 10, the half width is 390 and the crop spans x 10 to
		// 790.
		mClipHeight = getMeasuredHeight() / 2 - OcrConfig.yDistance;

		mClip = new Rect((mCenter.x - mClipWidth), (mCenter.y - mClipHeight), (mCenter.x + mClipWidth),
				(mCenter.y + mClipHeight));
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.getDrawingRect(mDrawingRect); // 把使用的资源的矩形取到，使用到mDrawingRect中

		if (mBackImg == null) { // 如果当前没有缓存好的图片，则创建缓存图片和画布
			mBackImg = Bitmap.createBitmap(mDrawingRect.width(),
					mDrawingRect.height(), Bitmap.Config.RGB_565);
			mCanvas = new Canvas(mBackImg);
		}

		Paint mImagePaint = new Paint();
		mImagePaint.setAntiAlias(true);
		mImagePaint.setStyle(Paint.Style.STROKE);// 空心画笔
		mImagePaint.setColor(0xffffff00);
		// 画当前的屏幕图像-移动后的屏幕图像
		if (mParsedImage != null) {
			// mParsedImage 是实际使用的图片，mViewRect是当前视域的图片
			// viewRect，drawingRect之间的关系决定视域和景象之间的关系
			mCanvas.drawBitmap(mParsedImage, mViewRect, mDrawingRect,
					mImagePaint);
		}

		mCanvas.save();
		mCanvas.restore();
		// The back buffer is the drawing rect's size, so this copy is one to one.
		canvas.drawBitmap(mBackImg, new Rect(0, 0, mBackImg.getWidth(),
				mBackImg.getHeight()), mDrawingRect, mImagePaint); // 显示图片

		// draw the clip rectangle for imageView
		canvas.drawRect(mClip, mFramePaint); // 剪切区域

		// 绘制剪切的图片
		if (mClipedImage != null) {
			// A clipped image, when set, is drawn at the view's top-left corner over the photo.
			canvas.drawBitmap(mClipedImage, 0, 0, mFramePaint);
		}
		invalidate();
	}

	// touch down
	private void touch_start(float x, float y) {
		// 判断图片区域
		if (this.mDrawingRect.contains((int) x, (int) y)) {
			// Only a press inside the view records a start point for dragging.
			mFocusedOnPic = true;
			startx = x;
			starty = y;
		}
	}

	// 拖动
	private void touch_move(float x, float y) {
		// 判断图片区域
		if (this.mDrawingRect.contains((int) x, (int) y)) {
			mFocusedOnPic = true;
			// 只有视域小于原图时才移动视域
			if (this.mParsedImage != null && mViewRect.width() < this.mParsedImage.getWidth()
					&& mViewRect.height() < this.mParsedImage.getHeight()) {
				// Finger from x 300 to 280 gives startx - x = 20, so the viewport moves 20 image
				// pixels right and the picture follows the finger left; the screen distance is
				// used without scaling.
				mViewRect.offsetTo(mViewRect.left + (int) (startx - x),
						mViewRect.top + (int) (starty - y));
				if (!mOrgPicRect.contains(mViewRect)) { // 如果移出了原图范围，则移回
					// Undoes the whole step on both axes, even if only one axis left the image.
					mViewRect.offsetTo(mViewRect.left - (int) (startx - x),
							mViewRect.top - (int) (starty - y));
				}
				// The start point moves only when a step is applied.
				startx = x;
				starty = y;
			}
		}
	}

	// touch up
	private void touch_up() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true claims the gesture so the move and up events keep coming.
		return true;
	}

	/**
	 * @return the mParsedImage
	 */
	public Bitmap getMParsedImage() {
		return mParsedImage;
	}

	/**
	 * @param parsedImage
	 *            the mParsedImage to set
	 */
	public void setMParsedImage(Bitmap parsedImage, String fileUrl) {
		this.fileUrl = fileUrl;
		isReload = false;
		scaleTimes = 0;
		this.mParsedImage = parsedImage;
		// 获取图片可视范围--默认可以全部显示
		mViewRect = new Rect(0, 0, mParsedImage.getWidth(),
				mParsedImage.getHeight());
		mOrgPicRect = new Rect(0, 0, mParsedImage.getWidth(),
				mParsedImage.getHeight());
	}

	/**
	 * @param parsedImage
	 *            the mParsedImage to set
	 */
	public void setMParsedImage(Bitmap parsedImage) {
		isReload = false;
		scaleTimes = 0;
		this.mParsedImage = parsedImage;
		// 获取图片可视范围--默认可以全部显示
		mViewRect = new Rect(0, 0, mParsedImage.getWidth(),
				mParsedImage.getHeight());
		mOrgPicRect = new Rect(0, 0, mParsedImage.getWidth(),
				mParsedImage.getHeight());
	}

	/**
	 * @return the mClipedImage
	 */
	public Bitmap getMClipedImage() {
		return mClipedImage;
	}

	/**
	 * @param clipedImage
	 *            the mClipedImage to set
	 */
	public void setMClipedImage(Bitmap clipedImage) {
		this.mClipedImage = clipedImage;
	}

	/**
	 * @return the mFrame
	 */
	public Rect getMFrame() {
		return mFrame;
	}

	/**
	 * @return the mClip
	 */

	public Rect getMClip() {
		return mClip;
	}

	// 横向扩展
	public int expendx(int rate) {
		// Frame 800 wide, half width 300, rate 50: x is 350, below 400, and centre 400 keeps 50 to
		// 750 inside the frame, so 350 is returned; x of 400 or more snaps to 400 - xDistance and
		// recentres.
		int x = mClipWidth + rate;
		if (x >= mFrame.width() / 2) {
			mClipWidth = mFrame.width() / 2 - OcrConfig.xDistance;
			mCenter.x = mFrame.width() / 2;
		} else {
			// 扩展过程中超出界限，线偏移
			if (mCenter.x - x < 0) {
				mCenter.x = x;
			} else if (mCenter.x + x > mFrame.width()) {
				mCenter.x = mFrame.width() - x;
			}
			mClipWidth = x;
		}
		mClip = new Rect((mCenter.x - mClipWidth), (mCenter.y - mClipHeight),
				(mCenter.x + mClipWidth), (mCenter.y + mClipHeight));
		invalidate();// 重绘屏幕

		return mClipWidth;
	}

	// 横向缩短
	public int shortx(int rate) {

		int x = mClipWidth - rate;
		// At zero or below, the width falls back to OcrConfig.minWidth and the centre is not
		// moved.
		if (x <= 0) {
			mClipWidth = OcrConfig.minWidth;// 缩到0以下时使用最小宽度
		} else {
			// 短缩的时候，边界不会超过屏幕边界
			if (mCenter.x - x < 0) { // 超过左侧界线
				mCenter.x = x;
			} else if (mCenter.x + x > mFrame.width()) { // 超过右侧界线
				mCenter.x = mFrame.width() - x; // 那么中心向左移动，保持右边是贴框的状态
			}
			mClipWidth = x;
		}
		mClip = new Rect((mCenter.x - mClipWidth), (mCenter.y - mClipHeight),
				(mCenter.x + mClipWidth), (mCenter.y + mClipHeight));
		invalidate();// 重绘屏幕
		return mClipWidth;
	}

	// 纵向扩展
	public int expendy(int rate) {
		// Same rules as expendx, using frame height, mCenter.y and yDistance.
		int y = mClipHeight + rate;
		if (y >= mFrame.height() / 2) {
			mClipHeight = mFrame.height() / 2 - OcrConfig.yDistance;
			mCenter.y = mFrame.height() / 2;
		} else {
			// 在矩形扩展的时候，如果超出了边界，则改变剪切区域的中心点
			if (mCenter.y - y < 0) {
				mCenter.y = y;
			} else if (mCenter.y + y > mFrame.height()) {
				mCenter.y = mFrame.height() - y;
			}
			mClipHeight = y;
		}
		mClip = new Rect((mCenter.x - mClipWidth), (mCenter.y - mClipHeight),
				(mCenter.x + mClipWidth), (mCenter.y + mClipHeight));
		invalidate();// 重绘屏幕
		return mClipHeight;
	}

	// 纵向缩短
	public int shorty(int rate) {

		// Same rules as shortx on the vertical axis, falling back to OcrConfig.minHeight.
		int y = mClipHeight - rate;
		if (y <= 0) {
			mClipHeight = OcrConfig.minHeight;// 缩到0以下时使用最小高度
		} else {
			// 在矩形短缩的时候，如果超出了边界，则改变剪切区域的中心点
			if (mCenter.y - y < 0) {
				mCenter.y = y;
			} else if (mCenter.y + y > mFrame.height()) {
				mCenter.y = mFrame.height() - y;
			}
			mClipHeight = y;

		}
		mClip = new Rect((mCenter.x - mClipWidth), (mCenter.y - mClipHeight),
				(mCenter.x + mClipWidth), (mCenter.y + mClipHeight));
		invalidate();// 重绘屏幕
		return mClipHeight;
	}

	// 中心点设置
	public void setCenter(int x, int y) {
		mCenter.x = x;
		mCenter.y = y;
		// 计算实际区域
		expendx(0);
		expendy(0);
	}

	/**
	 * 放大图片：视域以左上角为基准按比例缩小
	 * */
	public void expendPic() {

		// Viewport 1000x800 becomes 900x720 anchored at its top-left, a 1/0.9 magnification per
		// call; int casts cut off fractions.
		scale = 0.9f;

		scaleTimes++;
		mViewRect = new Rect(mViewRect.left, mViewRect.top, (int) (mViewRect.left + mViewRect
				.width() * scale),
				(int) (mViewRect.top + mViewRect.height() * scale));

		invalidate(); // 重置显示当前图片
	}

	/**
	 * 缩小图片：视域以左上角为基准按比例放大
	 * */
	public void shortPic() {

		// The viewport grows by 1.1x. 0.9 followed by 1.1 gives 0.99, so zooming in then out does
		// not restore the exact size. A viewport that would leave the image is moved back inside
		// it and cut to it, so full view stays full view.
		scale = 1.1f;
		scaleTimes--;
		mViewRect = new Rect(mViewRect.left, mViewRect.top, (int) (mViewRect.left + mViewRect
				.width() * scale),
				(int) (mViewRect.top + mViewRect.height() * scale));
		// Image 1000 wide, viewport left 200 and 900 wide: growing to 990 puts right at 1190, the
		// offset is -190, giving 10 to 1000.
		mViewRect.offset(Math.min(0, mOrgPicRect.right - mViewRect.right),
				Math.min(0, mOrgPicRect.bottom - mViewRect.bottom));
		mViewRect.intersect(mOrgPicRect);

		invalidate(); // 重置显示当前图片
	}

	/***
	 * Returns the imagedata of the cropRect.
	 */
	public ImageData getImageData() {
		// Before the first draw there is no back buffer and an empty ImageData is returned.
		ImageData imgData = new ImageData();

		if (mBackImg != null) {
			imgData = Util.cutImageFromCanvas(mBackImg, mClip);
		}
		return imgData;
	}

	/**
	 * 返回裁剪图片内容.
	 */
	public Bitmap getImageBitmap() {

		// mClip is in view coordinates, which match back buffer pixels because the buffer is the
		// view's size.
		return Util.cutImageFromCanvasToBitmap(mBackImg, mClip);
	}

}
