/*
 * Immutable holder that pairs an already opened Camera with the index, facing and orientation
 * given to its constructor. It does no camera work itself, and each getter returns the stored
 * value unchanged.
 */
package com.google.zxing.client.android.camerafront.open;

import android.hardware.Camera;

/**
 * Represents an open {@link Camera} and its metadata, like facing direction and orientation.
 */
public final class OpenCamera {

  private final int index;
  private final Camera camera;
  private final CameraFacing facing;
  /**
   * Stored exactly as given; nothing here checks its range.
   */
  private final int orientation;

  public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public int getIndex() {
    return index;
  }

  public Camera getCamera() {
    return camera;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  public int getOrientation() {
    return orientation;
  }

}
