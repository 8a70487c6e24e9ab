/*
 * Stand-in for the front-camera QR-code reading view (com.dlazaro66.qrcodereaderviewfront), which
 * is not rebuilt here. startCamera() opens a camera through the app's own
 * OpenNewCameraInterface.open (front camera preferred) and stopCamera() releases it, so that code
 * runs; there is no preview and no decoding. It draws a plain dark box, and a decoded code reaches
 * the app when the host calls the listener the app set, as the real view does after a decode.
 */
package com.dlazaro66.qrcodereaderviewfront;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.client.android.camerafront.open.OpenCamera;
import com.google.zxing.client.android.camerafront.open.OpenNewCameraInterface;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);
	}

	private static final String TAG = QRCodeReaderView.class.getName();

	private OnQRCodeReadListener mOnQRCodeReadListener;
	private OpenCamera mOpenCamera;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
		mOnQRCodeReadListener = onQRCodeReadListener;
	}

	/**
	 * Opens a camera unless one is already open. open() gives null when the device has no camera,
	 * and a camera in use elsewhere (or a refused permission) throws RuntimeException, which is
	 * logged; either way the view stays without a camera.
	 */
	public void startCamera() {
		if (mOpenCamera != null)
			return;
		try {
			mOpenCamera = OpenNewCameraInterface.open(OpenNewCameraInterface.NO_REQUESTED_CAMERA);
			if (mOpenCamera == null)
				Log.w(TAG, "No camera to open");
		} catch (RuntimeException e) {
			Log.w(TAG, "Cannot open camera", e);
			mOpenCamera = null;
		}
	}

	/** Releases the camera opened by startCamera(), if any; safe to call more than once. */
	public void stopCamera() {
		if (mOpenCamera == null)
			return;
		try {
			mOpenCamera.getCamera().release();
		} catch (RuntimeException e) {
			Log.w(TAG, "Cannot release camera", e);
		}
		mOpenCamera = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.DKGRAY);
	}
}
