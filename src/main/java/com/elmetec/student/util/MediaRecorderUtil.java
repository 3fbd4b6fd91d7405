/*
 * Runs one camera preview and MP4 recording on a SurfaceView. The holder callback opens the camera
 * when the surface appears and releases it when the surface goes away. startRecoder and
 * stopRecoder hand that same Camera to a MediaRecorder and then take it back. The camera and
 * mediaRecorder fields are the shared state. If opening the camera fails, camera stays null and
 * recording is still attempted without a camera handle. Exceptions in opening and recording are
 * printed rather than thrown, so callers get no failure signal.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 视频录制工具：相机预览，MediaRecorder 录制为 mp4
 */
public class MediaRecorderUtil implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;

    public MediaRecorderUtil(Context context, SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 打开相机并预览
     */
    private void openCamera() {
        // Both surfaceCreated and startRecoder call this, and the null check keeps a second call
        // from opening the camera again.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录制到 path
     */
    public void startRecoder(String path) {
        // This does nothing when surfaceCreated has already opened the camera.
        openCamera();
        try {
            mediaRecorder = new MediaRecorder();
            if (camera != null) {
                // The camera must be unlocked before setCamera so that the recorder can use it.
                camera.unlock();
                mediaRecorder.setCamera(camera);
            }
            // MediaRecorder needs this order: sources first, then output format, then encoders and
            // file, then prepare and start. A call out of order throws IllegalStateException,
            // which the catch below prints.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录制
     */
    public void stopRecoder() {
        if (mediaRecorder != null) {
            try {
                // stop throws if no valid data was recorded, for example when it is called right
                // after start. reset and release still run afterwards, so the recorder is freed.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // Gives the camera back to this process after the recorder has used it, so preview and
            // a later recording can go on.
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording stops first so the recorder lets go of the camera before the camera is
        // released.
        stopRecoder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
