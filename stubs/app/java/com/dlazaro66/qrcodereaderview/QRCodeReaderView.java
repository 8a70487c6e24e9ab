/*
 * Stand-in for the camera QR-code reading view of the library com.dlazaro66.qrcodereaderview
 * (back camera), which is not rebuilt here. It opens no camera and decodes nothing: it draws a
 * plain dark box, and a decoded code reaches the app when the host calls the listener the app
 * set, as the real view does after a successful decode.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, unlike the library's SurfaceView showing the camera preview.
 */
public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);
	}

	private OnQRCodeReadListener mOnQRCodeReadListener;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
		mOnQRCodeReadListener = onQRCodeReadListener;
	}

	/** Nothing to start: no camera preview in the stand-in. */
	public void startCamera() {
	}

	/** Nothing to stop: no camera preview in the stand-in. */
	public void stopCamera() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.DKGRAY);
	}
}
