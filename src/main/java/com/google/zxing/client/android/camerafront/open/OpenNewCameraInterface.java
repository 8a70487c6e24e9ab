package com.google.zxing.client.android.camerafront.open;

import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.client.android.camera.open.OpenCameraInterface;

/**
 * <p>Abstracts selection and opening of camera with good defaults.</p>
 */
public final class OpenNewCameraInterface {

  private static final String TAG = OpenCameraInterface.class.getName();

  public static final int NO_REQUESTED_CAMERA = -1;

  private OpenNewCameraInterface() {
  }

  /**
   * Opens the requested camera with {@link Camera#open(int)}, if one exists.
   *
   * @param requestedCamera camera ID of the camera to use. A negative value means "no preference"
   * @return handle to {@link OpenCamera} that was opened
   */
  public static OpenCamera open(int requestedCamera) {

    // With no cameras there is nothing to open, so callers must handle a null result.
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }

    // Select a camera if no explicit camera requested
    boolean explicitRequest = requestedCamera >= 0;

    Camera.CameraInfo cameraInfo;
    int cameraId;
    // With no explicit request the loop ends with cameraId == numCameras when no front camera
    // exists. The check below reads that as "not found".
    if (!explicitRequest) {
      // Find a front-facing camera by default:
      cameraInfo = null;
      for (cameraId = 0; cameraId < numCameras; cameraId++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Indexes values() by the reported facing, so BACK and FRONT must keep ordinals 0 and 1.
        if (CameraFacing.values()[info.facing] == CameraFacing.FRONT) {
          cameraInfo = info;
          break;
        }
      }
    } else {
      cameraInfo = new Camera.CameraInfo();
      if (requestedCamera < numCameras) {
        Camera.getCameraInfo(requestedCamera, cameraInfo);
      }
      cameraId = requestedCamera;
    }

    Camera camera;
    // cameraId equals numCameras only when the front-camera search failed or an out-of-range ID
    // was requested.
    if (cameraId < numCameras) {
      Log.i(TAG, "Opening camera #" + cameraId);
      camera = Camera.open(cameraId);
    } else {
      if (explicitRequest) {
        Log.w(TAG, "Requested camera does not exist: " + requestedCamera);
        camera = null;
      } else {
        Log.i(TAG, "No camera facing " + CameraFacing.FRONT + "; returning camera #0");
        // Falls back to camera 0 and reloads its info, so the ID, facing and orientation reported
        // describe the camera actually opened.
        camera = Camera.open(0);
        cameraId = 0;
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
      }
    }
    if (camera == null) {
      return null;
    }
    return new OpenCamera(cameraId, camera, CameraFacing.values()[cameraInfo.facing], cameraInfo.orientation);
  }

}
