// Stand-in for the QR scanner library's QRCodeScannerView (camera preview whose frames are decoded by zxing core).
package com.mei_husky.library.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

public class QRCodeScannerView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback {

    public interface OnQRCodeScannerListener {
        void onDecodeFinish(String decodeResult, PointF[] points);
    }

    public interface OnCheckCameraPermissionListener {
        boolean onCheckCameraPermission();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeScannerListener decodeListener;
    private OnCheckCameraPermissionListener permissionListener;
    private Camera camera;
    private int cameraId = -1;
    private int frameWidth, frameHeight;
    private long autofocusInterval = 2000L;
    private boolean torchEnabled, permissionGranted, checkingPermission, surfaceReady, portrait;

    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            try {
                if (camera != null) {
                    camera.autoFocus(QRCodeScannerView.this);
                }
            } catch (RuntimeException e) {
                // this camera cannot focus
            }
        }
    };

    public QRCodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
        autofocusInterval = autofocusIntervalInMs;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    public void setOnQRCodeReadListener(OnQRCodeScannerListener listener) {
        decodeListener = listener;
    }

    public void setOnCheckCameraPermissionListener(OnCheckCameraPermissionListener listener) {
        permissionListener = listener;
    }

    public void setBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                return;
            }
        }
    }

    public void grantCameraPermission() {
        permissionGranted = true;
        startCamera();
    }

    public void startCamera() {
        // A call made by the permission listener itself returns here; the outer call opens the camera.
        if (camera != null || checkingPermission) {
            return;
        }
        if (!permissionGranted && permissionListener != null) {
            checkingPermission = true;
            permissionGranted = permissionListener.onCheckCameraPermission();
            checkingPermission = false;
            if (!permissionGranted) {
                return;
            }
        }
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        camera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (torchEnabled && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
        frameWidth = parameters.getPreviewSize().width;
        frameHeight = parameters.getPreviewSize().height;
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
        focus.run();
    }

    public void stopCamera() {
        if (camera != null) {
            handler.removeCallbacks(focus);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            // no surface to show the preview on
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21: the first width*height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false);
        try {
            final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] found = result.getResultPoints();
            final PointF[] points = new PointF[found.length];
            for (int i = 0; i < found.length; i++) {
                float x = found[i].getX(), y = found[i].getY();
                // Portrait shows the landscape frame turned 90 degrees clockwise.
                points[i] = portrait
                        ? new PointF((frameHeight - y) * getWidth() / frameHeight, x * getHeight() / frameWidth)
                        : new PointF(x * getWidth() / frameWidth, y * getHeight() / frameHeight);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (decodeListener != null) {
                        decodeListener.onDecodeFinish(result.getText(), points);
                    }
                }
            });
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        handler.postDelayed(focus, autofocusInterval);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
