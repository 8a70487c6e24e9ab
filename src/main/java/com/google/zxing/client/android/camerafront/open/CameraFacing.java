package com.google.zxing.client.android.camerafront.open;

/**
 * <p>An enumeration representing the direction the camera faces relative to
 * device screen.</p>
 */
public enum CameraFacing {

  /**
   * Order matters: values()[facing] maps the camera facing value to this enum by ordinal.
   */
  BACK,  // must be value 0
  FRONT  // must be value 1
}
