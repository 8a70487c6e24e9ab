/*
 * Stand-in for com.google.zxing.client.android.camera.open.OpenCameraInterface of the QR-code
 * reading library, which is not rebuilt here. The app uses only its class name, as the log tag
 * of OpenNewCameraInterface.
 */
package com.google.zxing.client.android.camera.open;

/**
 * Lacks the library's static open methods and NO_REQUESTED_CAMERA constant.
 */
public final class OpenCameraInterface {

	private OpenCameraInterface() {
	}
}
