/*
 * Opens the back camera in onResume, shows its preview on the SurfaceView and reads QR codes one
 * frame at a time on a background HandlerThread. The preview needs both the camera (opened in
 * onResume) and the surface (from surfaceCreated); whichever comes second actually starts it. Each
 * frame comes through a one-shot callback, is decoded on the background thread, and the result is
 * posted back to the UI thread: no code asks for the next frame, a code finishes the screen.
 * onPause releases the camera and stops the thread, and onResume creates both again.
 */
package com.symenix.android.qrscanner.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.symenix.android.base.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;

import java.io.IOException;

/**
 * Reads a QR code from the back camera's preview and returns its text in the "data" extra with
 * RESULT_OK. RESULT_SCAN_FAILED means the camera could not be used; back cancels.
 */
public class QRScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Result code the callers report as a failed scan. */
    public static final int RESULT_SCAN_FAILED = 3;

    private final String mLogTag = "QR_SCANNER";

    /**
     * One reader for all frames, used only on the decode thread and reset after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    /**
     * Lets getDisplayOrientation read the mounting angle of the camera that was actually opened.
     */
    private int mCameraId;
    /**
     * Set in startPreview and read in onPreviewFrame to know the frame's width and height.
     */
    private Camera.Size mPreviewSize;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed, which keeps startPreview from
     * running without a surface.
     */
    private SurfaceHolder mHolder;
    private HandlerThread mDecodeThread;
    /**
     * Bound to the current decode thread's looper; onResume makes a new thread and handler each
     * time.
     */
    private Handler mDecodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_qr_scanner);

        ((SurfaceView) findViewById(R.id.qrPreview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The thread is started before the camera so frames requested by startPreview have
        // somewhere to go.
        mDecodeThread = new HandlerThread("QRDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());

        // No usable back camera ends the screen with RESULT_SCAN_FAILED.
        if (openCamera())
            startPreview();
        else
            onScanFailed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing lets other apps use the camera; nulling it makes requestFrame, startPreview
        // and surfaceDestroyed skip it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Ends the looper of this resume's decode thread; the next onResume starts a fresh one.
        mDecodeThread.quit();
    }

    @Override
    public void finish() {
        super.finish();
        TransitionHelper.Instance.activitySlideLeftToRight(this);
    }

    @Override
    protected boolean supportAds() {
        return false;
    }

    //region camera

    /**
     * Opens the first back-facing camera; false when there is none or it cannot be opened.
     */
    private boolean openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first back camera that opens; if one fails to open, later back cameras are
        // still tried.
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(id);
                    mCameraId = id;
                } catch (RuntimeException e) {
                    Logger.e(mLogTag, "Camera could not be opened.");
                }
            }
        }
        return mCamera != null;
    }

    /**
     * Starts the preview once both the camera and the surface are there.
     */
    private void startPreview() {
        // Called from both onResume and surfaceCreated; the first of the two returns here.
        if (mCamera == null || mHolder == null)
            return;

        try {
            // A surface the preview cannot be attached to ends the scan as failed.
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            onScanFailed();
            return;
        }

        Camera.Parameters params = mCamera.getParameters();
        // Continuous focus is set only when supported; otherwise the camera keeps its default
        // focus mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(params);
        }
        // No preview size is set, so frames arrive in the camera's default size, read here.
        mPreviewSize = params.getPreviewSize();

        mCamera.setDisplayOrientation(getDisplayOrientation());
        mCamera.startPreview();
        requestFrame();
    }

    /**
     * Degrees that turn the back camera's picture upright for the current screen rotation.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // getRotation gives 0 to 3 quarter turns. Example: camera orientation 90 with rotation 1
        // gives (90 - 90 + 360) % 360 = 0; rotation 0 gives 90.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * One frame at a time: the next is asked for when the previous one held no code.
     */
    private void requestFrame() {
        // The camera is null after onPause, so a decode result arriving then requests no further
        // frames.
        if (mCamera != null)
            mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Read on the UI thread before posting, so the decode thread does not read the field
        // itself.
        final int width = mPreviewSize.width;
        final int height = mPreviewSize.height;

        // Decoding runs off the UI thread so the preview keeps running while a frame is examined.
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String code = decode(data, width, height);

                // Requesting a frame and finishing touch the camera and the activity, so they go
                // back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == null)
                            requestFrame();
                        else
                            onCodeScanned(code);
                    }
                });
            }
        });
    }

    /**
     * The code's text in an NV21 preview frame (its Y plane is the luminance), or null.
     */
    private String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame with no mirroring, so only the first width * height
        // bytes, the Y plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // A ReaderException means no readable code in this frame and yields null.
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state so each frame is decoded on its own.
            mReader.reset();
        }
    }

    //endregion camera

    //region surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may arrive before or after onResume has opened the camera.
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the surface gone the preview has no display; the camera itself stays open until
        // onPause.
        mHolder = null;
        if (mCamera != null)
            mCamera.stopPreview();
    }

    //endregion surface

    private void onCodeScanned(String code) {
        // The scanned text goes back to the caller in the "data" extra.
        Intent data = new Intent();
        data.putExtra("data", code);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onScanFailed() {
        // finish also runs the slide transition overridden above.
        setResult(RESULT_SCAN_FAILED);
        finish();
    }
}
