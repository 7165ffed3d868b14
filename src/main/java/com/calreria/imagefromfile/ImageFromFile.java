/*
 * An Android landscape activity that gets a JPEG either from a file picker or from the camera,
 * shows it in a zoomable image view and sends it to an OCR service. The surface callbacks open the
 * camera and start the preview. Taps and the D-pad center key go through captureOrPreview, which
 * either focuses and takes a picture or switches back to the preview. The picture callback saves a
 * JPEG and shows it. The flags are static, so every instance of the activity shares them. parse
 * saves the shown bitmap, starts ImageOcrService and registers a receiver, and that receiver's
 * broadcast clears bOnScaning again.
 */
package com.calreria.imagefromfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calreria.R;
import com.calreria.layout.MenuActivity;
import com.calreria.service.ImageOcrService;
import com.calreria.util.OcrConfig;
import com.calreria.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.openintents.filemanager.FileManagerActivity;

public class ImageFromFile extends MenuActivity  implements SurfaceHolder.Callback , OnClickListener{
    // for surface
    private SurfaceView mSurfaceView;
    private SurfaceHolder  mSurfaceHolder;
    private Camera mCamera;
    /**
     * Set when surfaceCreated opens the camera and cleared by releaseCamera, so the camera is
     * released at most once per open even though onPause, onStop and surfaceDestroyed all call
     * releaseCamera.
     */
    private static boolean mCameraRunning = false;
    /**
     * Set by showImageView and cleared when captureOrPreview returns to the camera. onResume reads
     * it to bring back the image view instead of the camera surface.
     */
    private static boolean  bImageViewVisibil = false;
    /**
     * Decides what the next tap does: true means it takes a picture, false means it starts the
     * preview. noStillImage also treats true as having no picture to work on.
     */
    private static boolean mPreviewRunning = false;
    /**
     * True while an OCR request is in flight. It keeps both translate buttons from starting a
     * second request.
     */
    private static boolean bOnScaning = false;
    /**
     * Read again before every storage action, so a card removed while the activity runs is
     * noticed.
     */
    private static boolean sdcardStatus = false;
    private BitmapImageView imageView = null;
    private ImageButton fileopen ;
    private ImageButton cameraopen;
    private ImageButton expendy;
    private ImageButton shorty;
    private ImageButton translater;
    private ImageButton picexpend;
    private ImageButton picshort;
    private ImageButton button_humantranslate;
    private ImageButton button_onlinetranslate;
    private ImageButton parserBackButton;
    /**
     * Starts as the configured image path and is replaced by the picker's data string. Because it
     * is static, the last picked path outlives the activity.
     */
    private static String imagePath = OcrConfig.getImagePath();
    private String fileUrl = "";
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private ReceiveBroadCast receiveBroadCast;
    private static final String TAG = "imagefromfile";
    /**
     * Request codes that onActivityResult uses to tell a picked file from a camera result.
     */
    private static final int GET_FILE_URL = 0;
    private static final int GET_CAMERA_PIC = 1;
    public void onCreate(Bundle savedInstanceState){
        android.util.Log.v(TAG,"oncreate");
        super.onCreate(savedInstanceState);
        Window myWindow = this.getWindow();
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myWindow.setFormat(PixelFormat.TRANSLUCENT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imagefromfile);
        sdcardStatus = OcrConfig.sdcardStatus();
        if(!sdcardStatus){
         Toast.makeText(this.getApplicationContext(),this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
        }
        mSurfaceView = (SurfaceView) this
        .findViewById(R.id.camera);
        mSurfaceView.setOnClickListener(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers are what a camera preview needs on older Android versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        imageView = (BitmapImageView)findViewById(R.id.imageview);
        // The image view starts hidden, so the camera surface is what shows first.
        imageView.setVisibility(View.GONE);
        imageView.init();

        fileopen = (ImageButton)findViewById(R.id.fileopen);
        fileopen.setOnClickListener(mFileOpenGetListener);
        cameraopen = (ImageButton)findViewById(R.id.cameraopen);
        cameraopen.setOnClickListener(mCameraOpenGetListener);
        expendy = (ImageButton)findViewById(R.id.expendy);
        expendy.setOnClickListener(mExpendyGetListener);
        shorty = (ImageButton)findViewById(R.id.shorty);
        shorty.setOnClickListener(mShortyGetListener);
        translater = (ImageButton)findViewById(R.id.translater);
        translater.setOnClickListener(mTranslaterGetListener);
        picexpend = (ImageButton)findViewById(R.id.picexpend);
        picexpend.setOnClickListener(mPicExpendGetListener);
        picshort = (ImageButton)findViewById(R.id.picshort);
        picshort.setOnClickListener(mPicShortGetListener);
        button_humantranslate = (ImageButton)findViewById(R.id.button_humantranslate);
        button_humantranslate.setOnClickListener(mHumanTranslateListener);
        button_onlinetranslate = (ImageButton)findViewById(R.id.button_onlinetranslate);
        button_onlinetranslate.setOnClickListener(mOnlineTranslateListener);
        parserBackButton = (ImageButton)findViewById(R.id.parser_back);
        parserBackButton.setOnClickListener(mBackListener);
        progressLayout = (LinearLayout)findViewById(R.id.progressbarlayout);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        // Because the flag is static, a new instance clears what an earlier one may have left set.
        bOnScaning = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        // Releasing here frees the camera for other apps. A second call from onStop does nothing
        // because mCameraRunning is already false.
        releaseCamera();
      }

      @Override
      public void onStop() {
        super.onStop();
        android.util.Log.v(TAG,"on stop");
        releaseCamera();
      }

      @Override
      public void onStart() {
        super.onStart();
        android.util.Log.v(TAG, "onStart");
      }
      @Override
      public void onResume(){
          super.onResume();
          android.util.Log.v(TAG,"on reusume");
          // When a picture was on screen, it is shown again instead of the camera. Clearing
          // mPreviewRunning makes the next tap start the preview rather than try to capture.
          if(bImageViewVisibil){
              sdcardStatus = OcrConfig.sdcardStatus();
              if(!sdcardStatus){
               Toast.makeText(this.getApplicationContext(),this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
              }else{
                  mSurfaceView.setVisibility(View.GONE);
                  imageView.setVisibility(View.VISIBLE);
                  if (mPreviewRunning) {
                      mPreviewRunning = false;
                  }
              }
          }
      }
      @Override
      protected void onDestroy() {
          super.onDestroy();
          android.util.Log.v(TAG,"onDestroy");
      }
      
      /**
       * There is no still image while the preview runs or before any picture is shown; the picture
       * buttons then only say so.
       */
      private boolean noStillImage(){
          return mPreviewRunning || imageView.getMParsedImage() == null;
      }
      
      private OnClickListener mExpendyGetListener = new OnClickListener(){
          public void onClick(View v){
              // Without a still image, there is nothing to zoom.
              if(noStillImage()){
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image,Toast.LENGTH_LONG).show();
              }else{
                  // Reached only with a still image. The view gets argument 1.
                  imageView.expendy(1);
              }
          }
      };
      
      private OnClickListener mBackListener = new OnClickListener() {

          public void onClick(View v) {
              finish();
          }

      };
      
      private OnClickListener mFileOpenGetListener = new OnClickListener(){
          public void onClick(View v){
              Intent intent = new Intent();
              intent.setClass(ImageFromFile.this, FileManagerActivity.class);
              // Asks the OpenIntents file manager to pick a file. The result returns to
              // onActivityResult under GET_FILE_URL.
              intent.setAction("org.openintents.action.PICK_FILE");
              ImageFromFile.this.startActivityForResult(intent, GET_FILE_URL);
              
          }
      };

      private OnClickListener mCameraOpenGetListener = new OnClickListener(){
          public void onClick(View v){
              captureOrPreview();
          }
      };
      
      private OnClickListener mShortyGetListener = new OnClickListener(){
          public void onClick(View v){
              if(noStillImage()){
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image,Toast.LENGTH_LONG).show();
              }else{
                  imageView.shorty(1);
              }
          }
      };
      
      private OnClickListener mPicExpendGetListener = new OnClickListener(){
          public void onClick(View v){
              if (noStillImage()) {
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image,Toast.LENGTH_LONG).show();
              }else{
                   imageView.expendPic();   
              }
          }
      };
      
      private OnClickListener mPicShortGetListener = new OnClickListener(){
          public void onClick(View v){
              if (noStillImage()) {
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image,Toast.LENGTH_LONG).show();
              }else{
                  imageView.shortPic();
              }
              
          }
      };
      private OnClickListener mHumanTranslateListener = new OnClickListener(){
          public void onClick(View v){
              // Needs no image. It opens the web_url string in whatever app handles ACTION_VIEW.
              String url = ImageFromFile.this.getString(R.string.web_url);
              Intent i = new Intent(Intent.ACTION_VIEW);
              i.setData(Uri.parse(url)) ;
              ImageFromFile.this.startActivity(i);
          }
      };
      
      private OnClickListener mOnlineTranslateListener = new OnClickListener(){
          public void onClick(View v){
              if (noStillImage()) {
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image, Toast.LENGTH_SHORT).show();
              }else{
                  // bOnScaning blocks a second request until ReceiveBroadCast clears it. A
                  // request that parse refuses, as without storage, leaves it clear.
                  if(!bOnScaning){
                  bOnScaning = parse(OcrConfig.USE_CLASS_TRANSLATEACTIVITY);
                  android.util.Log.v(TAG,"sendtoonlineTranslate--"+bOnScaning);
                  }
              }
          }
            
      };
      private OnClickListener mTranslaterGetListener = new OnClickListener(){
          public void onClick(View v){
              if(noStillImage()){
                  Toast.makeText(ImageFromFile.this, R.string.ocr_no_image,Toast.LENGTH_SHORT).show();
              }else{
                  // Uses the same guard as the online translate button, but asks for the parse
                  // result class.
                  if(!bOnScaning){
                      bOnScaning = parse(OcrConfig.USE_CLASS_PARSERESULT);
                  }
               }
              }
      };
      
      @Override
      protected void onActivityResult(int requestCode, int resultCode, 
              Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Without storage, neither a picked file nor a camera result is handled.
          sdcardStatus = OcrConfig.sdcardStatus();
          if(!sdcardStatus){
             Toast.makeText(ImageFromFile.this.getApplicationContext(),ImageFromFile.this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
          }else{
              // 判断用户是否Touch了Back键,没有Touch的话执行if里的代码
              if (requestCode == GET_FILE_URL && resultCode == RESULT_OK) {
                  // 获取被选中文件的路径
                  if (data != null) {
                      // The data string is a URI text. If no Intent comes back, the earlier
                      // imagePath is kept.
                      ImageFromFile.imagePath = data.getDataString();
                  }
                  // The ending is matched case-sensitively, so only names ending in lowercase
                  // ".jpg" are decoded.
                  if(!ImageFromFile.imagePath.equals("") && ImageFromFile.imagePath.endsWith(".jpg")){
                      BitmapFactory.Options opts = new BitmapFactory.Options();
                      opts.inDither = true;//optional
                      // A sample size of 2 halves the width and the height, so a 2048x1536 photo
                      // decodes to 1024x768, a quarter of the pixels.
                      opts.inSampleSize = 2;
                      android.util.Log.v(TAG,"use camera to get pic");
                       if(ImageFromFile.imagePath.startsWith("file://")){
                           Bitmap bitmap=BitmapFactory.decodeFile(ImageFromFile.imagePath.substring("file://".length()), opts);
                           android.util.Log.v(TAG,"imagePath=="+ImageFromFile.imagePath);
                           imageView.setMParsedImage(bitmap,ImageFromFile.imagePath.substring("file://".length()));
                           // showImageView hands the view a bitmap of its own, so this one can be
                           // recycled.
                           shutdownCameraAndShowImage(ImageFromFile.imagePath.substring("file://".length()));
                           bitmap.recycle();
                       }else{
                           android.util.Log.v(TAG,"show file from sdcard,imagePath="+ImageFromFile.imagePath);
                           Bitmap bitmap = BitmapFactory.decodeFile(ImageFromFile.imagePath, opts);
                           imageView.setMParsedImage(bitmap,ImageFromFile.imagePath);
                           shutdownCameraAndShowImage(ImageFromFile.imagePath);
                           bitmap.recycle();
                       }
                  }
              }
              // This branch hands the bitmap to the view without calling
              // shutdownCameraAndShowImage, so which view is visible does not change.
              if(requestCode == GET_CAMERA_PIC && resultCode == RESULT_OK){
                  BitmapFactory.Options opts = new BitmapFactory.Options();  
                  opts.inDither = true;//optional
                  opts.inSampleSize = 2;
                  if(ImageFromFile.this.fileUrl.startsWith("file://")){
                      Bitmap bitmap = BitmapFactory.decodeFile(ImageFromFile.this.fileUrl.substring("file://".length()+1), opts);
                      imageView.setMParsedImage(bitmap,ImageFromFile.this.fileUrl.substring("file://".length()+1));
                      bitmap.recycle();
                  }else{
                  Bitmap bitmap = BitmapFactory.decodeFile(ImageFromFile.this.fileUrl, opts);
                  imageView.setMParsedImage(bitmap,ImageFromFile.this.fileUrl);
                  bitmap.recycle();
                  }
              }
          }
      }
      
     
      /**
       * Returns true only when a request was sent. The callers store the result in bOnScaning.
       */
      public boolean parse(int className){
          android.util.Log.v(TAG,"send to ImageOcrservice");
          sdcardStatus = OcrConfig.sdcardStatus();
          if(!sdcardStatus){
              Toast.makeText(this.getApplicationContext(),this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
             return false;
             }else{
          // The bitmap currently in the view is written to the OcrConfig file path before the
          // service is started.
          Util.saveBitmapToFile(imageView.getImageBitmap(), OcrConfig.getFilePath());
          // The progress bar stays until ReceiveBroadCast hides it.
          progressLayout.setVisibility(View.VISIBLE);
          Intent intent = new Intent();  
          intent.setClass(ImageFromFile.this, ImageOcrService.class);
          // USE_CLASS_PARSERESULT from the translater button, USE_CLASS_TRANSLATEACTIVITY from the
          // online translate button.
          intent.putExtra("className", className);
           startService(intent);
          // A new receiver is registered on every successful parse. Its broadcast is what clears
          // bOnScaning, and the receiver then unregisters itself.
          getRecieverBroadCast();
          return true;
             }
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, 
                int width,int height) {
          android.util.Log.v(TAG,"surface changed");
            try {
            // The preview is bound to this holder and then started. An IOException is only logged,
            // and startPreview still runs. Setting mPreviewRunning means the next tap will
            // capture.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        mPreviewRunning = true;
      }

      @Override
      public void surfaceCreated(SurfaceHolder holder){
          // Each surface creation opens the camera again, so a camera released by surfaceDestroyed
          // comes back when the surface reappears.
          mCamera = Camera.open();
          mCameraRunning = true;
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
          if (mCameraRunning) {
              // The preview is stopped before the camera is released, and only if it is marked as
              // running.
              if (mPreviewRunning) {
                  mCamera.stopPreview();
                 mPreviewRunning = false;
              }
            releaseCamera();
          }
      }
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event){
          // The D-pad center key does the same as tapping the screen, and the event still goes
          // on to the default handling.
          if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
              captureOrPreview();
          }
          return super.onKeyDown(keyCode, event);
      }
      
      /**
       * A tap on the camera surface counts the same as the camera button.
       */
      public void onClick(View view){
          android.util.Log.v(TAG,"click on screen");
          captureOrPreview();
      }
      
      public void showImageView(String filePath) {
          // The bitmap is loaded again from the file through Util, so the view owns its own copy,
          // separate from any bitmap the caller recycles.
          Bitmap bitmap = Util.getBitmapFromFile(filePath);
            android.util.Log.v(TAG,"filePath=="+filePath);
        imageView.setMParsedImage(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // Remembered so that onResume restores the image instead of the preview.
        ImageFromFile.bImageViewVisibil = true;
        android.util.Log.v(TAG,"biimageViewVisible ="+bImageViewVisibil);
         // Asks for a collection after the decode, since full-size bitmaps take a lot of memory.
         System.gc();
    }
      /**
       * @category 对摄像头操作，预览和拍照
       * */
      public void captureOrPreview(){
          // Without storage, neither a capture nor a switch to preview happens, because a capture
          // would have nowhere to save.
          sdcardStatus = OcrConfig.sdcardStatus();
          if(!sdcardStatus){
              Toast.makeText(this.getApplicationContext(),this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
             }else{
          // While previewing, a tap starts autofocus, and its callback takes the picture. The flag
          // is cleared at once, before the picture arrives.
          if (mPreviewRunning) {
              android.util.Log.v(TAG,"capture pic");
              mCamera.autoFocus(mAutoFocusCallBack);
              mPreviewRunning = false;
          }else{
              android.util.Log.v(TAG, "start camera");
              // Otherwise the image is hidden and the surface shown again. A surface becoming
              // visible runs surfaceCreated and surfaceChanged, which reopen the camera and
              // restart the preview.
              imageView.setVisibility(View.GONE);
              ImageFromFile.bImageViewVisibil = false; 
              mSurfaceView.setVisibility(View.VISIBLE);
              mPreviewRunning = true;
          }
            }
      }
      
      /**
       * @category 关闭摄像头，切换到图片显示
       * @param filePath 关闭后要显示的图片的地址
       * */
      public void shutdownCameraAndShowImage(String filePath){
          // Hiding the surface destroys it, and surfaceDestroyed then stops the preview and
          // releases the camera before the image is shown.
          mSurfaceView.setVisibility(View.GONE);
          showImageView(filePath);
          if(mPreviewRunning){
              mPreviewRunning = false;
          }
         
      }
      
      private AutoFocusCallback mAutoFocusCallBack = new AutoFocusCallback(){

        public void onAutoFocus(boolean success, Camera camera) {
            android.util.Log.v(TAG, "AutoFocusCallback" + success);
            // The picture is taken whether focusing succeeded or not. The shutter callback does
            // nothing, no raw callback is passed, and the JPEG goes to mPictureCallback.
            mCamera.takePicture(mShutterCallback, null, mPictureCallback);
        }
      };
      Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
          // Called when image data is available after a picture is taken.
          // The data contains the JPEG image.

          public void onPictureTaken(byte[] data, Camera camera) {
              if(data!=null){
                  // The full-size JPEG is decoded, compressed again to the configured image path
                  // and then shown from that file. With null data nothing happens and the screen
                  // stays as it was.
                  Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                  saveBitMapToFile(bm, OcrConfig.getImagePath());
                  System.gc();
                  Toast.makeText(ImageFromFile.this.getApplicationContext(), R.string.translateactivity_translate_saveimage,Toast.LENGTH_SHORT).show();
                  shutdownCameraAndShowImage(OcrConfig.getImagePath());
              }
          }
        };
              Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback(){

                public void onShutter() {
                }};

                public void saveBitMapToFile(Bitmap bitMap,String bitMapUrl){
                    File file = new File(bitMapUrl);
                    BufferedOutputStream bos = null;
                     try {
                           // Deleting and recreating the file means the new JPEG never sits on top
                           // of older bytes.
                           if (file.exists()) {
                                   file.delete();
                               }
                               file.createNewFile();
                           bos = new BufferedOutputStream(new FileOutputStream(file));
                    //以JPEG格式、质量50压缩，写入到输出流中
                           bitMap.compress(CompressFormat.JPEG,50,bos);
                           bos.flush();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }finally{       
                           try {
                               // bos is still null only when creating or opening the file failed,
                               // so that case shows the storage message instead of closing a
                               // stream.
                               if(bos!=null){
                                   bos.close();
                               }else{
                                   Toast.makeText(this.getApplicationContext(),this.getText(R.string.sdcardstatus),Toast.LENGTH_LONG).show();
                               }
                           } catch (IOException e) {
                               e.printStackTrace();
                                }
                           }
                  }
                
        
        public void getRecieverBroadCast(){
            // Each call registers a new receiver for OcrConfig.ACTION_OCR, and the field keeps
            // only the latest one.
            this.receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(OcrConfig.ACTION_OCR);
            this.registerReceiver(this.receiveBroadCast, filter);
        }

        public class ReceiveBroadCast extends BroadcastReceiver{

            public void onReceive(Context c, Intent i) {
                // The result text is only logged. Showing it is left to whatever class the service
                // was told to use.
                String data = i.getStringExtra("parserResult");
                android.util.Log.v(TAG,"parserResult=="+data);
                ImageFromFile.bOnScaning = false;
                progressLayout.setVisibility(View.GONE);
                // The receiver unregisters itself, so each registration handles exactly one
                // broadcast.
                unregisterReceiver(this);
                }
            }
        
        public void releaseCamera(){
            // Guarded by the flag, so calls from onPause, onStop and surfaceDestroyed in any order
            // release the camera only once. Setting mCamera to null afterwards drops the released
            // object.
            if (ImageFromFile.mCameraRunning) {
                mCamera.release();
                ImageFromFile.mCameraRunning = false;
                mCamera = null;
                android.util.Log.v(TAG,"camera released");
              }          
        }  
        }
