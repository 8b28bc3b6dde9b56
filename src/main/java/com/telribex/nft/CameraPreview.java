package com.telribex.nft;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview; the preview is (re)started whenever its surface is ready and after
 * each picture.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final SurfaceHolder holder;
    private Camera camera;

    @SuppressWarnings("deprecation")
    CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // The holder is kept for restartPreview, which binds the camera to it.
        holder = getHolder();
        holder.addCallback(this);
        // needed before Android 3.0, ignored after
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /** (Re)starts the preview of camera on this view's surface; a null camera (not opened) shows nothing. */
    final void restartPreview(Context context, Camera camera) {
        this.camera = camera;
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before it is rebound, so a changed surface is picked up.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Errors are only logged: a failed preview leaves the view blank instead of ending the
            // screen.
            Log.e("barcode", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        restartPreview(getContext(), camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        restartPreview(getContext(), camera);
    }

    /**
     * The camera is left as it is when the surface goes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
