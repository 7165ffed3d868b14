/*
 * Static helpers that turn Android bitmaps, image files and camera frames into raw pixel byte
 * arrays, plus a few bitmap utilities. The bitmap paths crop and sometimes scale a bitmap, read
 * its ARGB ints with getPixels, and pack them through image_IntArray2ByteArray into three bytes
 * per pixel. The result goes into an ImageData together with its width and height. The YUV paths
 * decode a semi-planar frame into packed RGB or RGBA with integer arithmetic: a full Y plane, then
 * interleaved V,U pairs at half resolution. A packed 4:2:2 frame is decoded into BGR rows through
 * the per-pixel float helpers yuvToR, yuvToG and yuvToB. The only shared state is TAG and the file
 * path read from OcrConfig when the class loads.
 */
package com.calreria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	private static String TAG = "color.util";
	/**
	 * Read once when the class initializes, so getImageDataFromFile keeps using this value even if
	 * OcrConfig later reports a different path.
	 */
	private static String filePath = OcrConfig.getFilePath();
	
	//剪切图片，将图片框选的区域以字节数组形式输出
	public static byte[] cutByteImageFromBackgound(Bitmap bkImg,Rect imageRect,Rect clipRect){
		return null;
	}
	//剪切图片，OCR用
	public static ImageData cutImageFromCanvas(Bitmap bkImg,Rect clipRect){
		// clipRect is taken in the bitmap's own pixel coordinates. A null bkImg returns an
		// ImageData whose data, width and height were never set.
		ImageData imageData = new ImageData();
		Bitmap mBitmap = bkImg;
		if(mBitmap !=null){
			mBitmap = Bitmap.createBitmap(mBitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), null, false);
			int[] intArray = new int[clipRect.width() * clipRect.height()]; 
			mBitmap.getPixels(intArray, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			byte[] bytearray = image_IntArray2ByteArray(intArray);
			imageData.setImageData(bytearray);
			imageData.setWidth(mBitmap.getWidth());
			imageData.setHeight(mBitmap.getHeight());
		}
		return imageData;	
	}
	
	/**
	 * clipRect is given in the coordinates of a displayed image of size imageRect, so it is first
	 * scaled to bitmap pixels. Only imageRect's width and height are used, never its left or top.
	 */
	public static ImageData cutImageFromBackgound(Bitmap bkImg,Rect imageRect,Rect clipRect){
		ImageData imageData = new ImageData();
		Bitmap mBitmap = bkImg;
		if(mBitmap !=null){
			// Proportional mapping with integer division: for a 2000-px-wide bitmap shown 1000 px
			// wide, clip left 100 becomes 200 and right 350 becomes 700.
			int bmleft = clipRect.left*mBitmap.getWidth()/imageRect.width();
			int bmright = clipRect.right*mBitmap.getWidth()/imageRect.width();
			int bmtop = clipRect.top*mBitmap.getHeight()/imageRect.height();
			int bmbottom = clipRect.bottom*mBitmap.getHeight()/imageRect.height();
			mBitmap = Bitmap.createBitmap(mBitmap, bmleft, bmtop, bmright - bmleft, bmbottom - bmtop, null, false);
			boolean isNeedScaled = false;
			int parseImgWidth = 0;
			int parseImgHeight = 0;
			// Each side is capped on its own, so a 3000x400 crop with maxWidth 1000 is scaled to
			// 1000x400 and the aspect ratio changes.
			if(bmright - bmleft > OcrConfig.maxWidth){
				parseImgWidth = OcrConfig.maxWidth;
				isNeedScaled = true;
			}else{
				parseImgWidth = bmright - bmleft;
			}
			if(bmbottom - bmtop>OcrConfig.maxHeight){
				parseImgHeight = OcrConfig.maxHeight;
				isNeedScaled = true;
			}else{
				parseImgHeight = bmbottom - bmtop;
			}
			// Sized from the final dimensions, which match the bitmap after the optional scaling,
			// so getPixels fills it exactly.
			int[] intArray = new int[parseImgWidth * parseImgHeight]; 
			if(isNeedScaled){
				mBitmap =Bitmap.createScaledBitmap(mBitmap, parseImgWidth, parseImgHeight, true);
			}
			mBitmap.getPixels(intArray, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			byte[] bytearray = image_IntArray2ByteArray(intArray);
			imageData.setImageData(bytearray);
			imageData.setWidth(mBitmap.getWidth());
			imageData.setHeight(mBitmap.getHeight());
			// A cut of the whole bitmap may be the caller's bitmap itself, which stays in use.
			if(mBitmap != bkImg){
				mBitmap.recycle();
			}
		}
		
		return imageData;
	}
	
	/**
	 * @todo 获取图片数据
	 */
	public static ImageData getImageDataFromFile(){
		// Decodes the file at filePath and logs the elapsed time after decoding and again after
		// conversion. If decoding returns null, the ImageData comes back unfilled.
		Long start = System.currentTimeMillis();
		Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
	    ImageData imageData = new ImageData();
	    Log.v(TAG, "data time==" + (System.currentTimeMillis() - start));
		if(mBitmap!=null){
			int[] intArray = new int[mBitmap.getWidth() * mBitmap.getHeight()]; 
			mBitmap.getPixels(intArray, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			byte[] bytearray = image_IntArray2ByteArray(intArray);
			imageData.setImageData(bytearray);
			imageData.setWidth(mBitmap.getWidth());
			imageData.setHeight(mBitmap.getHeight());
			Log.v(TAG, "data time==" + (System.currentTimeMillis() - start));
			mBitmap.recycle();
		}
		return imageData;
	}
	/**
	 * @todo int [] 转换为 byte []
	 */
	public static byte[] image_IntArray2ByteArray(int[] inData){
		// Keeps the low three bytes of each ARGB int in B,G,R order and drops alpha. For example,
		// 0xFF112233 becomes 0x33, 0x22, 0x11, so the output is three times the input length.
		int i;
		byte[] outData = new byte[inData.length*3];
		for ( i=0; i<inData.length; i++ ) {
			outData[i*3]           =(byte)(inData[i]>>0);              // 低8位有效
			outData[i*3+1]       =(byte)(inData[i]>>8);             // 中间8位有效
			outData[i*3+2]       =(byte)(inData[i]>>16);            // 中间8位有效
		}
		return outData;
	}
	//去色，在副本上绘制灰度图并返回
	public static Bitmap getYuvBitmap(Bitmap bitmap){
		 // The input bitmap is left unchanged. The grey image is drawn over an RGB_565 copy
		 // through a zero-saturation colour matrix, and that copy is returned.
		 Bitmap grayBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		 Canvas c = new Canvas(grayBitmap);

		    Paint p = new Paint();
		    ColorMatrix cm = new ColorMatrix();
		    cm.setSaturation(0);
		    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		    p.setColorFilter(f);

		    c.drawBitmap(bitmap, 0, 0, p);
		    c.save();
		    return grayBitmap;
	}
	/**
	 * Same packing as image_IntArray2ByteArray but keeps alpha as a fourth byte, giving B,G,R,A
	 * per pixel.
	 */
	public static byte[] image_IntArray2ByteArray2(int[] inData){
		int i;
		byte[] outData = new byte[inData.length*4];
		for ( i=0; i<inData.length; i++ ) {
			outData[i*4]           =(byte)(inData[i]>>0);              // 低8位有效-B
			outData[i*4 +1]     =(byte)(inData[i]>>8);             // 中间8位有效-G
			outData[i*4+ 2]       =(byte)(inData[i]>>16);            // 中间8位有效-R
			outData[i*4 +3]  =(byte)(inData[i]>>24);            // 高8位有效-Alpha
			
		}
		return outData;

		}
	
	/**
	 * Decodes only the xWidth by yHeight rectangle at (xStart, yStart) of a full width by height
	 * frame. The output is packed row by row from index 0, with yp counting only the pixels inside
	 * the rectangle.
	 */
	static public void decodeYUV420SPRect(byte[] rgbBuf, byte[] yuv420sp, int width, int height,int xStart,int yStart,int xWidth,int yHeight){   
		final int frameSize = width * height;   
		int yp = 0,uvp=0;   
		int u = 0, v = 0;  
		if (rgbBuf == null)   
			throw new NullPointerException("buffer 'rgbBuf' is null");   
		// The output needs only the rectangle's size, while the input must still hold a whole
		// frame of width*height luma bytes plus half that again for chroma.
		if (rgbBuf.length < xWidth * yHeight * 3)   
			throw new IllegalArgumentException("buffer 'rgbBuf' size "         
				+ rgbBuf.length + " < minimum " + xWidth * yHeight * 3 );   
		
		if (yuv420sp == null)     
			throw new NullPointerException("buffer 'yuv420sp' is null");   
		
		if (yuv420sp.length < frameSize * 3/2)   
			throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2 );   
		
		for (int j = 0; j < height; j++)   
		{   
			if(j<yStart||j >= yStart+yHeight) continue;
			
			// The chroma pair of the rectangle's first column: pairs start at even columns.
			uvp = frameSize + (j>>1)*width + (xStart & ~1); 
			u = 0; v = 0;
			
			
			for (int i = 0; i < width; i++)   
			{   
				if(i < xStart ||i >= xStart+xWidth) continue;	   	        		        		
				
				int y = (0xff & ((int) yuv420sp[j * width + i])) - 16;      
				if (y < 0)     
					y = 0;      
				// An odd first column still needs its pair loaded. With xStart 5, the pair at
				// offset 4 is read for column 5, and column 6 then moves on to the next pair.
				if ((i & 1) == 0 || i == xStart) {     
					v = (0xff & yuv420sp[uvp++]) - 128;     
					u = (0xff & yuv420sp[uvp++]) - 128;     
				}      
				
				// Fixed-point form of the float factors in yuvToR/G/B, scaled by 1024. Clamping to
				// 262143 keeps the value under 2^18 so that >>10 yields 0 to 255. Example: Y 235
				// with U and V 128 gives y 219 and r 261048, which is written as 254.
				int y1192 = 1192 * y;     
				int r = (y1192 + 1634 * v);     
				int g = (y1192 - 833 * v - 400 * u);       
				int b = (y1192 + 2066 * u);        
				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);     
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);     
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);        
				int index = yp * 3 ;
				rgbBuf[index] = (byte) (r >> 10);
				rgbBuf[index + 1] = (byte) (g >> 10);
				rgbBuf[index + 2] = (byte) (b >> 10);
				
				// 输出下标在写入后递增
				yp ++;
				
			}    
			   
		}
   
	}

	
	/**
	 * Whole-frame variant: yp walks the Y plane sequentially and doubles as the output pixel
	 * index, three bytes per pixel in R,G,B order.
	 */
	static public void decodeYUV420SP(byte[] rgbBuf, byte[] yuv420sp, int width, int height){   
		final int frameSize = width * height;   
		int yp = 0,uvp=0;   
		int u = 0, v = 0;  
		if (rgbBuf == null)   
			throw new NullPointerException("buffer 'rgbBuf' is null");   
		if (rgbBuf.length < frameSize * 3)   
			throw new IllegalArgumentException("buffer 'rgbBuf' size "         
				+ rgbBuf.length + " < minimum " + frameSize * 3 );   
		
		if (yuv420sp == null)     
			throw new NullPointerException("buffer 'yuv420sp' is null");   
		
		if (yuv420sp.length < frameSize * 3/2)   
			throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2 );   
		
		
		
		for (int j = 0; j < height; j++)   
		{    
			int yStart = (j>>1)*width;
			// The chroma plane has one row of width bytes for every two luma rows, so rows 2 and 3
			// both start at frameSize + width. Each V,U pair serves two adjacent columns.
			uvp = frameSize + yStart; 
			u = 0; v = 0;
			
			for (int i = 0; i < width; i++)   
			{   
				int y = (0xff & ((int) yuv420sp[yp])) - 16;      
				if (y < 0)     
					y = 0;      
				if ((i & 1) == 0) {     
					v = (0xff & yuv420sp[uvp++]) - 128;     
					u = (0xff & yuv420sp[uvp++]) - 128;     
				}      
				
				int y1192 = 1192 * y;     
				int r = (y1192 + 1634 * v);     
				int g = (y1192 - 833 * v - 400 * u);       
				int b = (y1192 + 2066 * u);        
				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);     
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);     
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);        
				int index = yp * 3 ;
				rgbBuf[index] = (byte) (r >> 10);
				rgbBuf[index + 1] = (byte) (g >> 10);
				rgbBuf[index + 2] = (byte) (b >> 10);
				
				yp ++;
				
			}    
			   
		}
   
	}
	
	/**
	 * Same decoding as decodeYUV420SP, but each pixel takes four bytes and the fourth is always
	 * written as 0.
	 */
	static public void decodeYUV420SPRGBA(byte[] rgbBuf, byte[] yuv420sp, int width, int height){   
		final int frameSize = width * height;   
		int yp = 0,uvp=0;   
		int u = 0, v = 0;  
		if (rgbBuf == null)   
			throw new NullPointerException("buffer 'rgbBuf' is null");   
		if (rgbBuf.length < frameSize * 4)   
			throw new IllegalArgumentException("buffer 'rgbBuf' size "         
				+ rgbBuf.length + " < minimum " + frameSize * 4 );   
		
		if (yuv420sp == null)     
			throw new NullPointerException("buffer 'yuv420sp' is null");   
		
		if (yuv420sp.length < frameSize * 3/2)   
			throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2 );   
		
		
		
		for (int j = 0; j < height; j++)   
		{    
			int yStart = (j>>1)*width;
			uvp = frameSize + yStart; 
			u = 0; v = 0;
			
			for (int i = 0; i < width; i++)   
			{   
				int y = (0xff & ((int) yuv420sp[yp])) - 16;      
				if (y < 0)     
					y = 0;      
				if ((i & 1) == 0) {     
					v = (0xff & yuv420sp[uvp++]) - 128;     
					u = (0xff & yuv420sp[uvp++]) - 128;     
				}      
				
				int y1192 = 1192 * y;     
				int r = (y1192 + 1634 * v);     
				int g = (y1192 - 833 * v - 400 * u);       
				int b = (y1192 + 2066 * u);        
				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);     
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);     
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);        
				int index = yp * 4 ;
				rgbBuf[index++] = (byte) (r >> 10);
				rgbBuf[index++] = (byte) (g >> 10);
				rgbBuf[index++] = (byte) (b >> 10);

				rgbBuf[index++] = 0;
				
				yp ++;
				
			}    
			   
		}
   
	}
	
	/**
	 * A negative y, u or v comes from a widened signed byte. Masking to seven bits and setting bit
	 * 7 restores the unsigned value, so -1 becomes 255 before the float conversion.
	 */
	public static int yuvToR(int y, int u, int v) {  
		if (y < 0) {
			y = y & 0x7f;
			y = y | 0x80;
		}
		if (u < 0) {
			u = u & 0x7f;
			u = u | 0x80;
		}
		if (v < 0) {
			v = v & 0x7f;
			v = v | 0x80;
		}
         return Math.round(1.164f*(y - 16) + 1.596f*(v - 128));  
     }  
  
     /** 
      * YUV转G分量
      */  
     public static int yuvToG(int y, int u, int v) {  
    	 if (y < 0) {
 			y = y & 0x7f;
 			y = y | 0x80;
 		} 
    	 if (v < 0) {
 			v = v & 0x7f;
 			v = v | 0x80;
 		} 
    	 if (u < 0) {
  			u = u & 0x7f;
  			u = u | 0x80;
  		} 
         return Math.round(1.164f*(y - 16) - 0.813f*(v - 128) - 0.393f*(u - 128));  
     }  
  
     /** 
      * YUV转B分量
      */  
     public static int yuvToB(int y, int u, int v) {  
    	 if (y < 0) {
 			y = y & 0x7f;
 			y = y | 0x80;
 		} 
    	 if (u < 0) {
 			u = u & 0x7f;
 			u = u | 0x80;
 		} 
		if (v < 0) {
			v = v & 0x7f;
			v = v | 0x80;
		}
         return Math.round(1.164f*(y - 16) + 2.018f*(u - 128));  
     }  
  
     /**
      * Clamps to 0..255 before the cast, so 300 gives 0xFF, which reads back as -1 in a Java byte.
      */
     public static byte revise(int rgb) {  
         return (byte) ((rgb > 255) ? 0xFF : ((rgb < 0) ? 0x00 : rgb));  
     }  
   
	/**
	 * Each row of the input holds width*2 bytes, four per pixel pair. The result has one array per
	 * row with B,G,R bytes per pixel.
	 */
	public static byte[][] convertYuv422ToRgb(byte[] yuvFileBytes, int width, int height)
			throws Exception {

		byte[][] rgbBuf = new byte[height][width * 3];
		byte[][] yuv444Data = new byte[3][width];

		for (int i = 0; i < height; i++) {

			for (int j = 0; j < width / 2; j++) {

				// Byte order per pair is U, Y0, V, Y1. Both pixels of a pair share the same U at
				// offset 0 and the same V at offset 2.
				yuv444Data[0][j * 2] = yuvFileBytes[i * width * 2 + j * 4 + 1];
				yuv444Data[1][j * 2] = yuvFileBytes[i * width * 2 + j * 4];
				yuv444Data[2][j * 2] = yuvFileBytes[i * width * 2 + j * 4 + 2];
				yuv444Data[0][j * 2 + 1] = yuvFileBytes[i * width * 2 + j * 4 + 3];
				yuv444Data[1][j * 2 + 1] = yuvFileBytes[i * width * 2 + j * 4];
				yuv444Data[2][j * 2 + 1] = yuvFileBytes[i * width * 2 + j * 4 + 2];
			}

			for (int j = 0; j < width; j++) {

				int r = yuvToR(yuv444Data[0][j], yuv444Data[1][j], yuv444Data[2][j]);
				int g = yuvToG(yuv444Data[0][j], yuv444Data[1][j], yuv444Data[2][j]);
				int b = yuvToB(yuv444Data[0][j], yuv444Data[1][j], yuv444Data[2][j]);

				rgbBuf[i][j * 3 + 2] = revise(r);
				rgbBuf[i][j * 3 + 1] = revise(g);
				rgbBuf[i][j * 3] = revise(b);

			}

		}

		return rgbBuf;

	}
	
	//将二维byte[][]按行展开为一维byte[]
	public static byte [] convertDByte2Byte(byte[][] buffer){
		
		// Every row is taken to have the first row's length. The output is row-major, so element
		// [i][j] lands at i*rowLength + j.
		byte[] outBuff = new byte[buffer.length*buffer[0].length];

		for (int i = 0; i < buffer.length; i++) {
		    for (int j = 0; j < buffer[0].length; j++) {
		    	outBuff[buffer[0].length*i + j] = buffer[i][j];
		    }
		}
		return outBuff;
		}
	public static byte[] decodeYUV422ToRGB(byte[] data, int width, int height) {
		return null;
	}
	/**
	 * @Title: saveBitmapToFile 
	 * @Description: 存储bitmap到指定的路径
	 *
	 */
	public static void saveBitmapToFile(Bitmap bitmap,String filePath){
		// Writes lossless PNG, so the quality value 100 does not change the output. I/O errors are
		// printed rather than thrown, and the stream is closed in finally whether or not writing
		// succeeded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		FileOutputStream fos = null;
		try {
			 fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns a new cropped bitmap in bitmap coordinates, or null when bkImg is null.
	 */
	public static Bitmap cutImageFromCanvasToBitmap(Bitmap bkImg,Rect clipRect){
		Bitmap mBitmap = bkImg;
		if(mBitmap !=null){
			mBitmap = Bitmap.createBitmap(mBitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), null, false);
		}
		return mBitmap;	
	}
	/**
	 * @param file 文件的路径
	 */
	public static Bitmap getBitmapFromFile(String file) {
			// Decodes the file once at full size just to read its width, then decodes it again
			// with a sample size of width/600, raised to at least 1. Because this is integer
			// division, 2000 px gives 3 and 500 px gives 1. BitmapFactory rounds the sample size
			// down to a power of two. If the first decode fails, bm is null and getWidth throws.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
		    Bitmap bm=BitmapFactory.decodeFile(file);
		    int width = bm.getWidth();
			int inSample = Math.round(width / 600);
			if(inSample==0)inSample=1;
			Log.v(TAG, "opts inSample==" + inSample);
			opts.inSampleSize = inSample;
			return BitmapFactory.decodeFile(file, opts);
	}	
}
