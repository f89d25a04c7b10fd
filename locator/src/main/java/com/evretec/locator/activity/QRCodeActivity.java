/*
 * Scans a QR code with the camera and hands its text back to the calling activity under
 * "qr_code_string" with result code 1, but only when every corner point of the code lies inside
 * the cover view's viewfinder rectangle. The camera starts in onResume and stops in onPause. When
 * the scanner asks to check permission, the activity starts the back camera if the permission is
 * granted, or else requests it and passes a grant on to the scanner in onRequestPermissionsResult.
 */
package com.evretec.locator.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.evretec.locator.R;
import com.mei_husky.library.view.QRCodeScannerView;
import com.mei_husky.library.view.QRCoverView;

/**
 * 二维码扫描
 */
public class QRCodeActivity extends BaseActivity {
    private static final int PERMISSION_REQUEST_CAMERA = 1;

    private QRCodeScannerView scanner_view;
    private QRCoverView cover_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ((TextView) findViewById(R.id.title_bar)).setText(R.string.qr_code_title);
        scanner_view = (QRCodeScannerView) findViewById(R.id.scanner_view);
        cover_view = (QRCoverView) findViewById(R.id.cover_view);
        scanner_view.setAutofocusInterval(2000L);
        scanner_view.setTorchEnabled(true);
        scanner_view.setOnQRCodeReadListener(new QRCodeScannerView.OnQRCodeScannerListener() {
            @Override
            public void onDecodeFinish(String decodeResult, PointF[] points) {
                // A decode whose points fall partly outside the viewfinder is ignored and the
                // activity stays open for a later one.
                if (judgeResult(points)) {
                    Intent intent = new Intent();
                    intent.putExtra("qr_code_string", decodeResult);
                    setResult(1, intent);
                    finish();
                }
            }
        });

        scanner_view.setOnCheckCameraPermissionListener(new QRCodeScannerView.OnCheckCameraPermissionListener() {
            @Override
            public boolean onCheckCameraPermission() {
                // Returns true only after the back camera has been selected and started.
                if (ContextCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    scanner_view.setBackCamera();
                    scanner_view.startCamera();
                    return true;
                }
                ActivityCompat.requestPermissions(QRCodeActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CAMERA) return;
        // A denial, or a cancelled request that delivers an empty result array, leaves the camera
        // off with no message.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        scanner_view.grantCameraPermission();
    }

    /**
     * @param points 在处理过的图像中二维码的位置点（图像未旋转），不一定是预览效果中二维码位置点，尤其是当图像有旋转的时候，但大部分情况二维码没有旋转
     * @return 判断扫描到的二维码所在位置，符合要求则返回true，否则false
     */
    private boolean judgeResult(PointF[] points) {

        // An empty points array passes, since the loop then finds no point outside the rectangle.
        RectF viewFinderRect = cover_view.getViewFinderRect();
        for (PointF point : points) {
            if (!viewFinderRect.contains(point.x, point.y)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner_view.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner_view.stopCamera();
    }
}
