/*
 * Shows a camera's live picture on a surface and keeps it turned to match the screen. The
 * constructor registers the view as its own holder callback, so the surface lifecycle drives the
 * camera. When the surface is created, it is attached and the preview starts. On each size or
 * format change, the preview is stopped, the display orientation is set from the current screen
 * rotation, and the preview is started again.
 */
package com.evrenia.vhsmart.carema;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the camera's preview on its own surface. A null camera (opening it failed) is ignored.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // From here on, surfaceCreated and surfaceChanged are called by the holder as its surface
        // comes and goes.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // The surface must be attached before startPreview. If attaching throws, the exception
            // is only logged and the preview is not started.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        }
        catch (IOException e) {
            Log.e("CameraPreview", "cannot show the preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        // The orientation is set while the preview is stopped, then the preview is restarted
        // through startPreview, which repeats the null check.
        mCamera.stopPreview();
        cameraRotationTuning();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Same mapping as MainActivity.cameraRotationTuning: 0→90, 90→0, 270→180, 180→270.
     */
    public void cameraRotationTuning() {
        if (mCamera == null) {
            return;
        }
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) {
            mCamera.setDisplayOrientation(90);
        }
        else if (rotation == Surface.ROTATION_90) {
            mCamera.setDisplayOrientation(0);
        }
        else if (rotation == Surface.ROTATION_270) {
            mCamera.setDisplayOrientation(180);
        }
        else if (rotation == Surface.ROTATION_180) {
            mCamera.setDisplayOrientation(270);
        }
    }
}
