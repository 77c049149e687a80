/*
 * Runs a camera screen that shows a live preview, takes photos, optionally stamps each with a time
 * and text watermark, saves an original and a modified copy, and lists the modified copies in a
 * gallery strip. Photo state lives in three parallel lists: original paths, modified paths and
 * "T"/"F" delete flags. Each new shot is inserted at index 0 of all three. getCameraInstance
 * rebuilds the shared cameraParameters from onCreate, onStart, onResume, onRestart, the rotation
 * sensor and the pager result, while onPause releases the camera. onBackPressed hands both path
 * lists back to the caller named by the "package" and "class" extras.
 */
package com.evrenia.vhsmart.carema;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrenia.mobile.vhsmart.util.ExifUtils;
import com.evrenia.mobile.vhsmart.util.FileUtils;
import com.evrenia.mobile.vhsmart.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MainActivity extends LocationBaseActivity {
    /**
     * Pattern for the first watermark line: four-digit year, month and day split by slashes, then
     * 24-hour hours, minutes and seconds split by colons.
     */
    private static final String DATE_FORMAT_STRING = "yyyy/MM/dd HH:mm:ss";

    private Context context;

    private Gallery mGallery;
    private ImageAdapter imageAdapter;

    private CameraPreview mCameraPreview;
    private Camera mCamera;
    private Camera.CameraInfo cameraInfo;
    private Camera.Parameters cameraParameters;
    private FrameLayout preview;
    private ActionMode mActionMode;

    private RelativeLayout rlcapturebuttonlayout;
    private Button captureButton;
    private Button button_flash;
    private Handler handler;
    private VerticalSeekBar vsb_Zoom;
    private TextView txtZoom;
    private RelativeLayout rlzoomSeekBarlayout;

    private List<String> supportedFocusModes;
    private List<Integer> zoomRatio;
    private float mDist;
    private ImageView ivFocusIndicatior;
    private SensorManager mSensorManager;
    private RelativeLayout rlGallery;
    private ViewGroup.MarginLayoutParams mGallery_MarginLayoutParmas;

    private String className;
    private String packageName;

    /**
     * Index i in this list, modified_photoPath and selected_delete_photo always describes the same
     * photo, so every insert or removal has to touch all three at the same index.
     */
    private ArrayList<String> original_photoPath;
    private ArrayList<String> modified_photoPath;
    /**
     * Holds "T" for a photo flagged for deletion and "F" otherwise; the gallery click handlers
     * toggle these strings and the delete action scans them.
     */
    private ArrayList<String> selected_delete_photo;
    /**
     * Set to the back-facing id in onCreate and not reassigned anywhere here; onTouchEvent and the
     * flash setup in getCameraInstance both act only when this is the back camera.
     */
    private int chosenCameraId;
    /**
     * These static path and name settings are filled from the intent in onCreate, with defaults
     * applied there, and are read later by the picture callback when it builds file names.
     */
    private static String folderPath;
    private static String original_file_prefix;
    private static String modified_file_prefix;
    private static String file_suffix;
    private static String originalFolderPath;
    private static String modifiedFolderPath;
    private Integer selectedIndex = 0;          //Intent resultCode 是-1時，設定預設值，用來指向Gallery位置
    private Boolean isHorizontalState = false;
    private Boolean isDeleteMode = false;
    /**
     * Number of "T" entries while in delete mode, shown as the action mode title;
     * onDestroyActionMode resets it to 0 together with the flags.
     */
    private Integer selected_delete_photo_count = 0;

    private final int AUTO_FLASH = 0;
    private final int ON_FLASH = 1;
    private final int OFF_FLASH = 2;
    /**
     * Holds AUTO_FLASH, ON_FLASH or OFF_FLASH; as an int field it starts at 0, so the first camera
     * setup applies auto flash.
     */
    private int flashMode;
    private int flashStatus;

    private int currentZoomLevel = 0;

    //浮水印設定
    private boolean watermarkEnabled = true;
    /**
     * Drawn as the second watermark line; a missing extra is turned into "" in onCreate, so
     * drawText never receives null.
     */
    private String watermarkDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = getApplicationContext();

        cameraInfo = new Camera.CameraInfo();
        // Only this id is ever opened, so the front camera branches elsewhere are never reached
        // here.
        chosenCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

        // After recreation the three photo lists come back from the nested bundle written in
        // onSaveInstanceState; on a fresh start they begin empty.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("intentBundle");
            original_photoPath = bundle.getStringArrayList("original_photoPath");
            modified_photoPath = bundle.getStringArrayList("modified_photoPath");
            selected_delete_photo = bundle.getStringArrayList("selected_delete_photo");
        }
        else {
            original_photoPath = new ArrayList<String>();
            modified_photoPath = new ArrayList<String>();
            selected_delete_photo = new ArrayList<String>();
        }

        Intent intent = getIntent();
        // The extra key for the base folder is itself a string resource value, so the caller must
        // use the same resource string.
        folderPath = intent.getStringExtra(getResources().getString(R.string.VHSmart_Camera_Folder));
        packageName = intent.getStringExtra("package");
        className = intent.getStringExtra("class");
        original_file_prefix = intent.getStringExtra("original_file_prefix");
        modified_file_prefix = intent.getStringExtra("modified_file_prefix");
        file_suffix = intent.getStringExtra("file_suffix");
        originalFolderPath = intent.getStringExtra("original_Folder");
        modifiedFolderPath = intent.getStringExtra("modified_Folder");

        // Watermarking stays on unless the caller passes false explicitly.
        watermarkEnabled = intent.getBooleanExtra("watermarkEnabled", true);
        watermarkDesc = intent.getStringExtra("watermarkDesc");

        // With no folder given, "MyCameraApp" is placed under a relative "sdcard" path, and the
        // path of the folder returned by createFolderIfNotExist replaces folderPath.
        if ((folderPath == null) || (folderPath.isEmpty())) {
            //如果沒有指定資料夾路徑, 使用預設資料夾
            folderPath = "MyCameraApp";
            File fileFolder = FileUtils.createFolderIfNotExist(new File("sdcard"), folderPath);
            folderPath = fileFolder.getPath();
        }
        // With no extras at all, an original is saved as IMG_ plus a UUID plus .jpg under
        // Original_Photo, and its copy as MOD_ plus the same UUID plus .jpg under Modified_Photo.
        if ((original_file_prefix == null) || (original_file_prefix.isEmpty())) {
            original_file_prefix = "IMG_";
        }
        if ((modified_file_prefix == null) || (modified_file_prefix.isEmpty())) {
            modified_file_prefix = "MOD_";
        }
        if ((file_suffix == null) || (file_suffix.isEmpty())) {
            file_suffix = ".jpg";
        }
        if ((originalFolderPath == null) || (originalFolderPath.isEmpty())) {
            originalFolderPath = "Original_Photo";
        }
        if ((modifiedFolderPath == null) || (modifiedFolderPath.isEmpty())) {
            modifiedFolderPath = "Modified_Photo";
        }
        if ((watermarkDesc == null) || (watermarkDesc.isEmpty())) {
            watermarkDesc = "";
        }

        rlGallery = (RelativeLayout) findViewById(R.id.rlGallery);
        rlcapturebuttonlayout = (RelativeLayout) findViewById(R.id.rlcapturebuttonlayout);
        rlzoomSeekBarlayout = (RelativeLayout) findViewById(R.id.rlzoomSeekBarlayout);
        mGallery = (Gallery) findViewById(R.id.gallery_capture);
        captureButton = (Button) findViewById(R.id.button_capture);
        button_flash = (Button) findViewById(R.id.button_flash);
        vsb_Zoom = (VerticalSeekBar) findViewById(R.id.vsb_Zoom);
        txtZoom = (TextView) findViewById(R.id.txtZoom);
        preview = (FrameLayout) findViewById(R.id.camera_preview);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registering before the camera opens is harmless because the listener acts only once
        // mCamera is non-null.
        registerOrientationSensor();

        // The camera has to be open first because CameraPreview is built with mCamera; if opening
        // fails, the preview is built with null.
        getCameraInstance();

        mCameraPreview = new CameraPreview(this.context, mCamera);
        preview.addView(mCameraPreview);

        // The preview view was just added to the frame, so both control layouts are raised again
        // to stay above it.
        rlcapturebuttonlayout.bringToFront();
        rlzoomSeekBarlayout.bringToFront();
        // The adapter receives modified_photoPath and selected_delete_photo; after each change the
        // code resets the adapter on the gallery and calls notifyDataSetChanged.
        imageAdapter = new ImageAdapter(this.context, isDeleteMode, modified_photoPath, selected_delete_photo);
        mGallery.setSpacing(5);
        mGallery.setAdapter(imageAdapter);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // In normal mode a tap tears down the sensor and preview, then opens
                // ImagePagerActivity with request code 1; onActivityResult case 1 rebuilds the
                // preview on return, and the camera itself is released later in onPause.
                if (isDeleteMode == false) {
                    unregisterOrientationSensor();
                    if (mCameraPreview != null) {
                        mCameraPreview.getHolder().removeCallback(mCameraPreview);
                        preview.removeView(mCameraPreview);
                        mCameraPreview = null;
                    }
                    if (cameraParameters != null) {
                        cameraParameters = null;
                    }

                    // The gallery's selected position, not the tapped one, is stored;
                    // onActivityResult restores it with setSelection.
                    selectedIndex = mGallery.getSelectedItemPosition();

                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("modifiedFilePath", modified_photoPath);
                    intent.putExtra("originalFilePath", original_photoPath);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
                else {
                    // In delete mode a tap flips the flag and moves the count with it, so tapping
                    // a flagged photo while two are flagged retitles the bar "1 selected".
                    String isItemDelete = selected_delete_photo.get(position);
                    if ("F".equals(isItemDelete)) {
                        selected_delete_photo.set(position, "T");
                        selected_delete_photo_count++;
                    }
                    else if ("T".equals(isItemDelete)) {
                        selected_delete_photo.set(position, "F");
                        selected_delete_photo_count--;
                    }
                    mGallery.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                    mActionMode.setTitle(String.valueOf(selected_delete_photo_count) + " selected");
                }
            }
        });
        mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long click enters delete mode with the pressed photo flagged and starts the
                // action bar; further long clicks in delete mode change nothing but are still
                // consumed by returning true.
                if (isDeleteMode == false) {
                    isDeleteMode = true;
                    imageAdapter.setDeleteMode(isDeleteMode);
                    selected_delete_photo.set(position, "T");
                    selected_delete_photo_count++;
                    mGallery.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                    mActionMode = startActionMode(new ActionBarCallBack());
                    mActionMode.setTitle(String.valueOf(selected_delete_photo_count) + " selected");
                }
                return true;
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止同步問題 按下拍照按鈕後暫時disable掉 等待拍照後再重新開啟
                captureButton.setEnabled(false);

                // 頁面閃光效果
                RelativeLayout rlcapturepreview = (RelativeLayout) findViewById(R.id.rlcapturepreview);
                // Repeat count 1 with REVERSE plays 0.5 to 1.0 alpha and then back once, giving a
                // short flash.
                AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(1);
                rlcapturepreview.startAnimation(anim);

                //拍照聲音
                MediaPlayer _shootMP = null;
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                //判斷音量是否為0 若為0則不播放快門聲
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // The shutter sound plays only when the notification stream volume is above zero,
                // and each player releases itself in its completion listener.
                if (volume != 0) {
                    _shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                    if (_shootMP != null) {
                        _shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        _shootMP.start();
                    }
                }

                // When auto focus is supported, the picture is taken only if focusing succeeds; a
                // failed focus takes no picture, and the timer below re-enables the button anyway.
                if (mCamera != null && supportedFocusModes != null
                        && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    //支援自動對焦時，對焦成功後才拍照
                    try {
                        mCamera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean b, Camera camera) {
                                if (b) {
                                    camera.takePicture(null, null, mPicture);
                                    captureButton.setEnabled(true);
                                }
                            }
                        });
                    }
                    catch (Exception e) {
                        Toast.makeText(context, getString(R.string.Capture_Failure_Error_Message), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (mCamera != null) {
                    // Without auto focus support the picture is taken at once.
                    mCamera.takePicture(null, null, mPicture);
                }

                // About 500 ms after each press the handler re-enables the button, whether or not
                // a picture was taken. The handler is assigned below in onCreate, which finishes
                // before any click can occur.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
        // Created on the UI thread in onCreate, so handleMessage runs there and may touch the
        // button; the message content is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                captureButton.setEnabled(true);
            }
        };
        //閃光設定
        if (button_flash != null) {
            button_flash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no open camera there is no flash to set.
                    if (mCamera == null) {
                        return;
                    }
                    // Each press moves one step through AUTO, ON, OFF and back to AUTO, updating
                    // the icon, the stored mode and the shared cameraParameters before applying
                    // them.
                    if (checkFlashSupport(mCamera)) {
                        if (getFlashMode() == AUTO_FLASH ) {
                            button_flash.setBackgroundResource(R.drawable.button_flash_on_style);
                            setFlashMode(ON_FLASH);
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        else if (getFlashMode() == ON_FLASH) {
                            button_flash.setBackgroundResource(R.drawable.button_flash_off_style);
                            setFlashMode(OFF_FLASH);
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        else if (getFlashMode() == OFF_FLASH) {
                            button_flash.setBackgroundResource(R.drawable.button_flash_auto_style);
                            setFlashMode(AUTO_FLASH);
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        }
                        mCamera.setParameters(cameraParameters);
                    }
                    else {
                        // A camera that reports no flash modes gets its flash button hidden on the
                        // first press.
                        button_flash.setVisibility(View.GONE);
                    }
                }
            });
        }
        //Zoom in / Zoom out設定
        if (vsb_Zoom != null) {
            vsb_Zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is a zoom index from 0 to getMaxZoom. The label is set even without
                    // a camera, which relies on zoomRatio having been filled by an earlier
                    // getCameraInstance.
                    if (mCamera != null) {
                        if (checkZoomSupport()) {
                            setZoomLevel(mCamera, progress);
                        }
                    }
                    txtZoom.setText(CalculateZoomRatio(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Called from onCreate, several lifecycle callbacks and onActivityResult; each call registers
     * the same listener for the rotation vector sensor at the normal rate.
     */
    public void registerOrientationSensor(){
        mSensorManager.registerListener(orientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterOrientationSensor() {
        mSensorManager.unregisterListener(orientationListener);
    }

    /**
     * Every rotation vector event while the camera is open reruns the whole parameter rebuild in
     * getCameraInstance, including a setParameters call, at sensor rate.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The open camera is set up again for the new orientation; the preview on the screen
            // stays.
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && mCamera != null) {
                getCameraInstance();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mCameraPreview != null) {
            mCameraPreview.cameraRotationTuning();      //針對相機Orientation 進行調整
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The lists go into a nested bundle under "intentBundle", the key onCreate reads back on
        // recreation.
        Bundle intentBundle = new Bundle();
        intentBundle.putStringArrayList("original_photoPath", original_photoPath);
        intentBundle.putStringArrayList("modified_photoPath", modified_photoPath);
        intentBundle.putStringArrayList("selected_delete_photo", selected_delete_photo);
        savedInstanceState.putBundle("intentBundle", intentBundle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // onStart, onResume and onRestart run the same steps. getCameraInstance opens the camera
        // only when mCamera is null, and a preview is built only when none exists, so repeated
        // calls reuse what is present.
        super.onStart();
        registerOrientationSensor();
        getCameraInstance();
        if (mCamera != null && mCameraPreview == null){
            mCameraPreview = new CameraPreview(this.context, mCamera);
            preview.addView(mCameraPreview);
        }
        rlcapturebuttonlayout.bringToFront();
        rlzoomSeekBarlayout.bringToFront();
        mGallery.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerOrientationSensor();
        getCameraInstance();
        if (mCamera != null && mCameraPreview == null){
            mCameraPreview = new CameraPreview(this.context, mCamera);
            preview.addView(mCameraPreview);
        }
        rlcapturebuttonlayout.bringToFront();
        rlzoomSeekBarlayout.bringToFront();
        mGallery.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerOrientationSensor();
        getCameraInstance();
        if (mCamera != null && mCameraPreview == null){
            mCameraPreview = new CameraPreview(this.context, mCamera);
            preview.addView(mCameraPreview);
        }
        rlcapturebuttonlayout.bringToFront();
        rlzoomSeekBarlayout.bringToFront();
        mGallery.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is detached before the camera is released, and cameraParameters is cleared
        // so the next getCameraInstance reads fresh parameters.
        unregisterOrientationSensor();
        if (mCameraPreview != null) {
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            preview.removeView(mCameraPreview);
            mCameraPreview = null;
        }
        if (cameraParameters != null) {
            cameraParameters = null;
        }
        // Other apps can use the camera while this screen is away; onResume opens it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onStop() {
        // Removes the sensor and preview like onPause but does not touch the camera, which onPause
        // has already released.
        super.onStop();
        unregisterOrientationSensor();
        if (mCameraPreview != null) {
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            preview.removeView(mCameraPreview);
            mCameraPreview = null;
        }
        if (cameraParameters != null) {
            cameraParameters = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterOrientationSensor();
        if (mCameraPreview != null) {
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            preview.removeView(mCameraPreview);
            mCameraPreview = null;
        }
        if (cameraParameters != null) {
            cameraParameters = null;
        }
    }

    /**
     * The event is always consumed. Nothing happens without an open back camera; otherwise the
     * zoom label and focus frame are shown at each touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //雙指進行Zoom in/out, 單指點擊畫面進行對焦
        if (mCamera != null && chosenCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            int action = event.getActionMasked();            //get event action when different touch events happen
            txtZoom.bringToFront();
            txtZoom.setVisibility(View.VISIBLE);

            // The focus frame is centred on the first pointer and shifted up by the action bar
            // height; for a touch at (500, 800), a 100x100 frame and a 96 px bar, it lands at
            // (450, 654).
            int pointerId = event.getPointerId(0);
            int pointerIndex = event.findPointerIndex(pointerId);
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            ivFocusIndicatior = (ImageView) findViewById(R.id.ivFocusIndicatior);
            ivFocusIndicatior.setX((int) x - ivFocusIndicatior.getWidth() / 2);
            ivFocusIndicatior.setY((int) y - ivFocusIndicatior.getHeight() / 2 - getActionBar().getHeight());

            ivFocusIndicatior.bringToFront();
            ivFocusIndicatior.setVisibility(View.VISIBLE);

            // With two or more pointers, the second finger going down stores the spacing and each
            // move steps the zoom; other actions are ignored.
            if (event.getPointerCount() > 1) {          // more than one point touch the screen
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    mDist = getFingerSpacing(event);
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    mCamera.cancelAutoFocus();
                    handleZoom(event);
                }
            }
            else {
                // A single finger focuses only when it lifts, not on down or move.
                if (action == MotionEvent.ACTION_UP) {
                    if (mCamera != null && supportedFocusModes != null) {
                        handleFocus(event);
                        // Hidden half a second later, so the frame and its focus colour are seen.
                        ivFocusIndicatior.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivFocusIndicatior.setVisibility(View.INVISIBLE);
                                txtZoom.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Zoom changes by at most one step per move event, whatever the size of the spacing change.
     * For example, mDist 200 and newDist 210 take zoom 3 to 4 when getMaxZoom is above 3; the
     * stored spacing then becomes 210.
     */
    private void handleZoom(MotionEvent event) {
        int maxZoom = maxZoomSupport();
        int zoom = getZoomLevel();

        float newDist = getFingerSpacing(event);        // get the distance when two points touch the screen
        if (newDist > mDist) {                          // means zoom in
            if (zoom < maxZoom)
                zoom++;
        }
        else if (newDist < mDist) {                     // means zoom out
            if (zoom > 0)
                zoom--;
        }
        mDist = newDist;

        // The index is checked against zoomRatio before the label, seek bar and camera are
        // updated.
        if (zoom >= 0 && zoom < zoomRatio.size()){
            txtZoom.setText(CalculateZoomRatio(zoom));
            vsb_Zoom.setProgress(zoom);
            setZoomLevel(mCamera, zoom);
        }
    }

    /**
     * Places the frame at the touch point, minus the gallery width in landscape, and starts auto
     * focus. The frame stays white until the callback turns it green or red; if autoFocus throws,
     * it turns red at once.
     */
    public void handleFocus(MotionEvent event){
        int pointerId = event.getPointerId(0);
        int pointerIndex = event.findPointerIndex(pointerId);
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        if (supportedFocusModes != null) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                ivFocusIndicatior.setImageResource(R.drawable.frame_focus_white);
                if (!isHorizontalState) {
                    ivFocusIndicatior.setX((int) x - ivFocusIndicatior.getWidth() / 2);
                    ivFocusIndicatior.setY((int) y - ivFocusIndicatior.getHeight() / 2 - getActionBar().getHeight());
                }
                else {
                    ivFocusIndicatior.setX((int) x - ivFocusIndicatior.getWidth() / 2 - rlGallery.getWidth());
                    ivFocusIndicatior.setY((int) y - ivFocusIndicatior.getHeight() / 2 - getActionBar().getHeight());
                }
                try {
                        mCamera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean b, Camera camera) {
                                if (b) {
                                    //AutoFocusCallback會回傳一個boolea參數,當b的值為true的時候代表對焦成功,反之表示對焦失敗,可依據這個對焦的結果在UI畫面上進行一些處理
                                    ivFocusIndicatior.setImageResource(R.drawable.frame_focus_green);
                                } else {
                                    ivFocusIndicatior.setImageResource(R.drawable.frame_focus_red);
                                }
                            }
                        });
                } catch (Exception e) {
                    ivFocusIndicatior.setImageResource(R.drawable.frame_focus_red);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home arrow and the OK item go through onBackPressed, so either one returns the
        // path lists to the caller.
        boolean actionResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_item_menus_OK:
                onBackPressed();
                break;
            default:
                actionResult = super.onOptionsItemSelected(item);
        }
        return actionResult;
    }

    /**
     * A result is set only when both "package" and "class" extras were given; otherwise the
     * activity just finishes. The preview's surface callback is removed here, but the view itself
     * stays until the activity goes away.
     */
    @Override
    public void onBackPressed() {
        if ((this.packageName != null) && (this.className != null)) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("original_photoPath", this.original_photoPath);
            bundle.putStringArrayList("modified_photoPath", this.modified_photoPath);
            Intent intent = new Intent();
            intent.setClassName(this.packageName, this.className);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        unregisterOrientationSensor();
        if (mCameraPreview != null) {
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
            mCameraPreview = null;
        }
        if (cameraParameters != null) {
            cameraParameters = null;
        }
        finish();
    }

    /**
     * Euclidean distance between pointers 0 and 1; for (100, 100) and (400, 500) the result is
     * 500. It needs two pointers, so it is called only when the pointer count is above 1.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Opens the chosen camera and rebuilds all parameter state: focus mode, a picture size close
     * to 1024x768, flash mode and the zoom controls. Everything is applied in one setParameters
     * call at the end. The camera is opened only when it is not open yet. Any exception ends setup
     * with a toast, and if Camera.open throws, mCamera stays null.
     */
    private void getCameraInstance(){
        try{
            if (mCamera == null) {
                mCamera = Camera.open(chosenCameraId);
            }
            cameraParameters = mCamera.getParameters();
            supportedFocusModes = cameraParameters.getSupportedFocusModes();// return a list of support focus modes,
                                                                            // may contain FOCUS_MODE_AUTO、FOCUS_MODE_INFINITY、FOCUS_MODE_MACRO
            cameraRotationTuning(mCamera);

            // The 1024x768 target gives findBestPictureSize a demanded ratio of about 1.333 and a
            // height limit of 768.
            int DEFAULT_WIDTH = 1024;
            int DEFAULT_HEIGHT = 768;
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            Camera.Size bestSize = findBestPictureSize(mCamera, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            if (bestSize != null) {
                cameraParameters.setPictureSize(bestSize.width, bestSize.height);
            }

            // Flash is set up only for the back camera. Reapplying the stored flashMode keeps the
            // user's choice when the camera is reopened.
            if (chosenCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (checkFlashSupport(mCamera)) {
                    if (getFlashMode() == AUTO_FLASH) {
                        button_flash.setBackgroundResource(R.drawable.button_flash_auto_style);
                        setFlashMode(AUTO_FLASH);
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                    else if (getFlashMode() == ON_FLASH) {
                        button_flash.setBackgroundResource(R.drawable.button_flash_on_style);
                        setFlashMode(ON_FLASH);
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    else if (getFlashMode() == OFF_FLASH) {
                        button_flash.setBackgroundResource(R.drawable.button_flash_off_style);
                        setFlashMode(OFF_FLASH);
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    else {
                        button_flash.setVisibility(View.GONE);
                    }
                }
                else {
                    button_flash.setVisibility(View.GONE);
                }
            }

            // The seek bar spans 0 to getMaxZoom, and its end labels come from the first and last
            // entries of zoomRatio.
            if (cameraParameters.isZoomSupported()) {
                rlzoomSeekBarlayout.setVisibility(View.VISIBLE);
                zoomRatio = getZoomRatio();
                vsb_Zoom.setMax(maxZoomSupport());
                TextView tvMinZoomForSeekBar = (TextView) findViewById(R.id.tvMinZoomForSeekBar);
                TextView tvMaxZoomForSeekBar = (TextView) findViewById(R.id.tvMaxZoomForSeekBar);
                tvMinZoomForSeekBar.setText(CalculateZoomRatio(0));
                tvMaxZoomForSeekBar.setText(CalculateZoomRatio(zoomRatio.size()-1));
            }
            else {
                rlzoomSeekBarlayout.setVisibility(View.GONE);
            }
            // All the changes above reach the camera in this one call; an exception earlier in the
            // method skips it.
            mCamera.setParameters(cameraParameters);
        }
        catch (Exception e){
            Toast.makeText(context, getString(R.string.Capture_Failure_Error_Message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 is handled here; in every case onResume runs
        // afterwards and rebuilds the camera and preview.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    registerOrientationSensor();
                    getCameraInstance();
                    if (mCamera != null && mCameraPreview == null) {
                        mCameraPreview = new CameraPreview(this.context, mCamera);
                        preview.addView(mCameraPreview);
                    }
                    rlcapturebuttonlayout.bringToFront();
                    rlzoomSeekBarlayout.bringToFront();
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Any non-null extras bundle causes one deletion, at the index stored
                        // under this key, which is 0 when the key is absent under Bundle.getInt.
                        int selectedPhoto = bundle.getInt("selected_delete_photo");
                        caremaImageDelete(selectedPhoto);
                        // The index reset happens before setSelection below, so the gallery points
                        // at the first photo after a deletion.
                        selectedIndex = 0;                  //使用者刪除檔案後，設定指向Gallery的第一個位置,避免發生OutOfBoundException
                    }
                    mGallery.setAdapter(imageAdapter);
                    imageAdapter.cleanGalleryMemoryCache();
                    imageAdapter.notifyDataSetChanged();
                    mGallery.setSelection(selectedIndex);

                    break;
            }
        }
    }

    /**
     * Reads the shared cameraParameters, not the passed camera, so the answer reflects the last
     * getCameraInstance; a null list of flash modes means no flash.
     */
    public boolean checkFlashSupport(Camera camera) {
        List<String> flashModelist = cameraParameters.getSupportedFlashModes();
        if (flashModelist == null) {
            return false;
        }
        else {
            return true;
        }
    }

    public void setFlashMode(int flashMode){
        this.flashMode = flashMode;
    }

    public int getFlashMode(){
        return flashMode;
    }

    //Zoom的相關控制程式
    public boolean checkZoomSupport(){
        return cameraParameters.isZoomSupported();
    }

    public boolean checkSmoothZoomSupport(){
        return cameraParameters.isSmoothZoomSupported();
    }

    /**
     * The highest zoom index; under the Camera API zoomRatio holds one more entry than this value.
     */
    public int maxZoomSupport(){
        return cameraParameters.getMaxZoom();
    }

    /**
     * Tries a direct zoom through the shared parameters. If that throws, it falls back to a smooth
     * zoom whose listener calls stopSmoothZoom once the camera reports it stopped.
     */
    public void setZoomLevel(Camera camera, int zoomLevel){
        try {
            cameraParameters.setZoom(zoomLevel);
            mCamera.setParameters(cameraParameters);
        }
        catch (Exception e) {
            mCamera.startSmoothZoom(zoomLevel);
            mCamera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
                @Override
                public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
                    if (stopped) {
                        camera.stopSmoothZoom();
                    }
                }
            });
        }
    }

    public int getZoomLevel(){
        return cameraParameters.getZoom();
    }

    /**
     * Ratios are in hundredths, so 100 means 1x and 350 means 3.5x.
     */
    public List<Integer> getZoomRatio() {
        return cameraParameters.getZoomRatios();
    }


    //Camera Tuning Method
    private Camera.Size findBestPictureSize (Camera camera, int deviceWidth, int deviceHeight) {
        Camera.Parameters cameraParameters = camera.getParameters();
        List<Camera.Size> pictureSizeList = cameraParameters.getSupportedPictureSizes();
        Collections.sort(pictureSizeList, new SizeComparator());
        double demandRatio = (double)deviceWidth / deviceHeight;
        Camera.Size bestSize = null;
        // An empty size list throws here, and getCameraInstance catches it, shows the toast and
        // skips setParameters.
        if (pictureSizeList.size() <= 0) {
            throw new IllegalArgumentException("INVALID");
        }
        // Example: sizes 640x480, 1024x768, 1280x720 and 1600x1200 start at 640x480, then take
        // 1024x768; 1280x720 fails the ratio test and is too wide, and 1600x1200 is too tall, so
        // 1024x768 is returned.
        if (pictureSizeList.size() >= 1) {
            bestSize = pictureSizeList.get(0);
            for(int i = 1; i < pictureSizeList.size(); i++) {
                Camera.Size size = pictureSizeList.get(i);
                double itemRatio = (double)size.width / size.height;
                //比例差距小於0.2時，選出高度不超過指定高度的最大尺寸
                if (Math.abs(itemRatio - demandRatio) < 0.2) {
                    if (deviceHeight >= size.height && bestSize.height <= size.height) {
                        bestSize = size;
                    }
                }
                else{           //比例不符時，以尺寸寬度與指定高度比較
                    if (deviceHeight >= size.width && bestSize.height <= size.width) {
                        bestSize = size;
                    }
                }
            }
            return bestSize;
        }
        return bestSize;
    }

    /**
     * Maps display rotation to preview orientation: 0 gives 90, 90 gives 0, 270 gives 180 and 180
     * gives 270. The two portrait cases also reset the gallery margin, and isHorizontalState tells
     * handleFocus whether to subtract the gallery width.
     */
    public void cameraRotationTuning(Camera mCamera) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) {
            isHorizontalState = false;
            mCamera.setDisplayOrientation(90);
            rotateGalleryInVerticalDisplay();
        }
        else if (rotation == Surface.ROTATION_90) {
            isHorizontalState = true;
            mCamera.setDisplayOrientation(0);
        }
        else if (rotation == Surface.ROTATION_270) {
            isHorizontalState = true;
            mCamera.setDisplayOrientation(180);
        }
        else if (rotation == Surface.ROTATION_180) {
            isHorizontalState = false;
            mCamera.setDisplayOrientation(270);
            rotateGalleryInVerticalDisplay();
        }
    }

    /**
     * Uses the same mapping as cameraRotationTuning, but returns the degrees so onPictureTaken can
     * rotate the decoded bitmap; a landscape ROTATION_90 capture gets 0, so no rotation.
     */
    public int cameraRotationImageRotation() {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;

        if (rotation == Surface.ROTATION_0) {
            degrees = 90;
        }
        else if (rotation == Surface.ROTATION_90) {
            degrees = 0;
        }
        else if (rotation == Surface.ROTATION_270) {
            degrees = 180;
        }
        else if (rotation == Surface.ROTATION_180) {
            degrees = 270;
        }
        return degrees;
    }

    /**
     * Integer division truncates, so 150 gives "1x" and 350 gives "3x". progress must be a valid
     * index into zoomRatio.
     */
    public String CalculateZoomRatio(int progress) {
        String calculateZoomRatio = Integer.toString(zoomRatio.get(progress) / 100) + "x";
        return calculateZoomRatio;
    }

    /**
     * Deletes both files if they exist, then removes the same index from all three lists so they
     * stay aligned; later photos shift down by one. An index outside the lists throws.
     */
    public void caremaImageDelete(int selectedPhoto) {
        String selected_original_photoPath = original_photoPath.get(selectedPhoto);
        String selected_modified_photoPath = modified_photoPath.get(selectedPhoto);

        File selected_original_photo = new File(selected_original_photoPath);
        if (selected_original_photo.exists()) {
            selected_original_photo.delete();
        }

        File selected_modified_photo = new File(selected_modified_photoPath);
        if (selected_modified_photo.exists()) {
            selected_modified_photo.delete();
        }

        original_photoPath.remove(selectedPhoto);
        modified_photoPath.remove(selectedPhoto);
        selected_delete_photo.remove(selectedPhoto);
    }

    /**
     * Swaps the metric width and height for the gallery. For 1080x1920 metrics the gallery becomes
     * 1920 wide and 1080 high, with a left margin of -1060 and a top margin of -215.
     */
    public void rotateGalleryInHorizontalDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int galleryWdith = displayMetrics.heightPixels;
        int galleryHeight = displayMetrics.widthPixels;

        mGallery.getLayoutParams().width = galleryWdith;
        mGallery.getLayoutParams().height = galleryHeight;

        mGallery_MarginLayoutParmas = (ViewGroup.MarginLayoutParams) mGallery.getLayoutParams();
        mGallery_MarginLayoutParmas.setMargins(-(galleryWdith/2+100), -(galleryHeight/2-325),mGallery_MarginLayoutParmas.rightMargin, mGallery_MarginLayoutParmas.bottomMargin);
    }

    /**
     * Only the left margin changes; with a 1080 px wide display it becomes -(540 + 100) = -640.
     */
    public void rotateGalleryInVerticalDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int galleryHeight = displayMetrics.widthPixels;
        mGallery_MarginLayoutParmas = (ViewGroup.MarginLayoutParams) mGallery.getLayoutParams();
        mGallery_MarginLayoutParmas.setMargins(-(galleryHeight/2+100), mGallery_MarginLayoutParmas.topMargin,mGallery_MarginLayoutParmas.rightMargin, mGallery_MarginLayoutParmas.bottomMargin);
    }

    // 相片攝影方法
    Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // The same UUID names both the original and the modified file, so the two differ only
            // in folder and prefix.
            String file_name = UUID.randomUUID().toString();

            File original_PictureFileFolder = FileUtils.createFolderIfNotExist(new File(folderPath), originalFolderPath);
            File original_PictureFile = new File(original_PictureFileFolder.getPath() + File.separator + original_file_prefix + file_name + file_suffix);

            if (original_PictureFile == null) {
                return;
            }

            try {
                // The rotation comes from the display rotation at the moment the callback runs,
                // and the filter flag smooths the rotated pixels.
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.setRotate(cameraRotationImageRotation());
                imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

                // The watermark is drawn onto a new ARGB_8888 bitmap, because BitmapFactory
                // returns immutable bitmaps that a Canvas cannot draw on.
                Bitmap workingBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(workingBitmap);
                // With no density set, drawBitmap copies pixels one to one instead of scaling for
                // screen density.
                canvas.setDensity(Bitmap.DENSITY_NONE);
                canvas.drawBitmap(imageBitmap, 0, 0, null);
                if (watermarkEnabled) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);

                    String strTime = dateFormat.format(new Date());
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    // Text size and positions are in pixels; the baselines at y 28 and 56 put the
                    // description one text height below the time, both starting at x 28.
                    paint.setTextSize(28);

                    //draw the timestamp and description at the top left
                    canvas.drawText(strTime, 28, 28, paint);
                    canvas.drawText(watermarkDesc, 28, 56, paint);
                }
                //Write the image in a file (in jpeg format)
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Saves at JPEG quality 100, so recompression loss is kept to the minimum the
                // format allows.
                workingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(original_PictureFile);
                fos.write(bitmapdata);
                fos.close();

                // 寫入GPS資訊到原始檔案
                ExifUtils.writeGpsInfo(original_PictureFile,
                                       getCurrentLocation().getLatitude(),
                                       getCurrentLocation().getLongitude());

                // 從原始檔案讀取GPS資訊
                ExifInterface originalExif = new ExifInterface(original_PictureFile.getAbsolutePath());
                double oLat = ExifUtils.getExifLatitude(originalExif);
                double oLon = ExifUtils.getExifLongitude(originalExif);

                // 從檔案調整大小, 圖片方向,複寫Exif資訊
                ImageUtils.resizeBitmapWithOrientationAndGps(original_PictureFile.getAbsolutePath(), 1024, 768);

                File modified_PictureFileFolder = FileUtils.createFolderIfNotExist(new File(folderPath), modifiedFolderPath);
                File modified_PictureFile = new File(modified_PictureFileFolder.getPath() + File.separator + modified_file_prefix + file_name + file_suffix);
                // The modified file starts as a byte copy of the original, taken after the resize
                // step. Only then are both paths and an "F" delete flag inserted at index 0, so a
                // failed step adds to none of the three lists.
                FileUtils.copyFile(original_PictureFile, modified_PictureFile);
                original_photoPath.add(0, original_PictureFile.getAbsolutePath());
                modified_photoPath.add(0, modified_PictureFile.getAbsolutePath());
                selected_delete_photo.add(0,"F");

                // The gallery is refreshed only after a successful save, so the new photo appears
                // at the front.
                mGallery.setAdapter(imageAdapter);
                imageAdapter.notifyDataSetChanged();

            } catch (FileNotFoundException e) {
                Toast.makeText(context, getString(R.string.Capture_Failure_Error_Message), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(context, getString(R.string.Capture_Failure_Error_Message), Toast.LENGTH_SHORT).show();
            }
            // Taking a picture stops the camera preview, so a fresh CameraPreview takes the old
            // one's place on the screen and preview is restarted before the next shot.
            preview.removeView(mCameraPreview);
            mCameraPreview = new CameraPreview(context, mCamera);
            preview.addView(mCameraPreview);
            mCameraPreview.startPreview();
        }
    };

    /**
     * Handles the contextual bar shown in delete mode: its delete item removes every flagged
     * photo, and closing the bar clears all flags.
     */
    class ActionBarCallBack implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean actionResult = true;
            switch (item.getItemId()) {
                case R.id.action_item_menus_delete:
                    // 走訪所有要刪除的檔案,進行刪除動作
                    for (int i = 0; i < selected_delete_photo.size(); i++) {
                        if("T".equals(selected_delete_photo.get(i))) {
                            caremaImageDelete(i);
                            i--;
                        }
                    }
                    // The direct call resets the flags at once; mode.finish() then makes the
                    // framework call onDestroyActionMode again, and that reset can run more than
                    // once with the same result.
                    onDestroyActionMode(mode);      // 跳出刪除模式
                    mode.finish();
                    break;
                default:
                    actionResult = false;
            }
           return actionResult;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.camera_contextual_action, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every flag goes back to "F" rather than being removed, so the list keeps the same
            // length as the two path lists.
            isDeleteMode = false;
            selected_delete_photo_count = 0;
            for (int i = 0; i < selected_delete_photo.size(); i++) {
                selected_delete_photo.set(i, "F");
            }
            imageAdapter.setDeleteMode(isDeleteMode);
            imageAdapter.notifyDataSetChanged();
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no update when the mode is prepared
            // again.
            return false;
        }
    }

    /**
     * Orders sizes by ascending width, the order findBestPictureSize relies on when it starts from
     * the first entry.
     */
    class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size e1, Camera.Size e2) {
            return e1.width > e2.width ? 1 : -1;
        }
    }
}
