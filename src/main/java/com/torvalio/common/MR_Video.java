package com.torvalio.common;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renlario.im.Logger;

public class MR_Video {
    private MediaRecorder mMediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String outputFileName;
    private boolean isRecordStarted = false;
    private Context context;
    private Camera mCamera;
    protected boolean isPreview;
    private int isFont = 0;
    private int mOutputRotation = 90;
    private int height;
    private int width;
    private int quality = -1;
    private OrientationEventListener mOrientationListener;

    public MR_Video(SurfaceView surfaceView, Context context,
                    String outputFileName) {
        this.surfaceView = surfaceView;
        this.context = context;
        this.outputFileName = outputFileName;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(callback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public MR_Video(SurfaceView surfaceView, Context context,
                    String outputFileName, int quality) {
        this.quality = quality;
        this.surfaceView = surfaceView;
        this.context = context;
        this.outputFileName = outputFileName;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(callback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 开启视频界面
     *
     * @param whichVideo 1：前置摄像头 其他：后置摄像头
     */
    public void ShowVideo(int whichVideo) {
        this.isFont = whichVideo;
        setPreview();
    }

    /**
     * 创建MediaRecorder
     */
    private boolean createMediaRecorder() {
        if (mMediaRecorder == null) {
            try {
                mMediaRecorder = new MediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能",
                        Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
                return false;
            }
            if (mCamera != null) {
                if (isPreview) {
                    mCamera.stopPreview();
                    mCamera.unlock();
                }
            }
            surfaceHolder.setKeepScreenOn(true);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mMediaRecorder.setCamera(mCamera);
            // 视频旋转方向
            mMediaRecorder.setOrientationHint(isFont == 1 ? 270
                    : mOutputRotation);
            // 预览画面
            mMediaRecorder.setPreviewDisplay(surfaceView.getHolder()
                    .getSurface());
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);// 录音的方案索引
            mMediaRecorder.setOutputFile(outputFileName);

            if (quality != -1) {
                CamcorderProfile profile4 = null, profile = null;

                try {
                    profile4 = CamcorderProfile
                            .get(CamcorderProfile.QUALITY_480P);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    profile = CamcorderProfile.get(quality);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (profile == null) {
                    if (profile4 == null) {
                        mMediaRecorder
                                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mMediaRecorder
                                .setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        mMediaRecorder
                                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    } else {
                        profile4.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                        profile4.videoCodec = MediaRecorder.VideoEncoder.H264;
                        profile4.audioCodec = MediaRecorder.AudioEncoder.AAC;
                        mMediaRecorder.setProfile(profile4);
                    }
                } else {
                    profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                    profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                    profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                    // 视频尺寸是否要自已设置？
                    if (profile4 != null) {
                        profile.videoFrameWidth = profile4.videoFrameWidth;
                        profile.videoFrameHeight = profile4.videoFrameHeight;
                    }
                    mMediaRecorder.setProfile(profile);
                }

            } else {
                mMediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder
                        .setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mMediaRecorder
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            return true;
        }
        return false;

    }

    /**
     * 开始录制视频
     */
    public void startRecord() {

        if (!createMediaRecorder()) {
            return;
        }

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecordStarted = true;
            mOrientationListener.disable();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "请检查是否开启了其他录音软件",
                    Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
        }
    }

    /**
     * 结束录制视频
     */
    public void finishRecord() {
        releaseRecorder();
        surfaceView = null;
        surfaceHolder = null;
    }

    /** Stops a running recording, if any, and releases the recorder. */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            if (isRecordStarted) {
                isRecordStarted = false;
                try {
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        releaseRecorder();
        mOrientationListener.enable();
    }

    public int getMaxAmplitude() {
        if (mMediaRecorder != null) {
            return mMediaRecorder.getMaxAmplitude();
        } else {
            return -1;
        }
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            releaseRecorder();
            if (mCamera != null) {
                if (isPreview) {
                    mCamera.lock();
                    mCamera.stopPreview();
                    isPreview = false;
                }
                mCamera.release();
                mCamera = null;
            }
            mMediaRecorder = null;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.v("xdyLog.xEEEE", "surfaceCreated");
            initListener();
            setPreview();
            surfaceHolder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Logger.v("xdyLog.xEEEE", "surfaceChanged");
            surfaceHolder = holder;
        }
    };

    public void StopPreview() {
        if (isPreview) {
            isPreview = false;
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置surfaceView预览
     */
    private void setPreview() {
        try {
            if (isPreview) {
                isPreview = false;
                mCamera.stopPreview();
                mCamera.release();
            }

            if (isFont == 1) {
                mCamera = Camera.open(1);
            } else {
                mCamera = Camera.open(0);
            }

            mCamera.setDisplayOrientation(mOutputRotation);
            mCamera.enableShutterSound(false);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            isPreview = true;
            mOrientationListener.enable();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "相机打开失败，请确认相机是否正常", Toast.LENGTH_LONG)
                    .show();
            ((Activity) context).finish();
        }
    }

    private void initListener() {

        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int rotation) {
                    if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                        if (mOutputRotation != 90) {
                            mOutputRotation = 90;
                        }
                    } else if ((rotation >= 230) && (rotation <= 310)) {
                        if (mOutputRotation != 0) {
                            mOutputRotation = 0;
                        }
                    } else if ((rotation > 30) && (rotation < 95)) {
                        if (mOutputRotation != 180) {
                            mOutputRotation = 180;
                        }
                    }
                }
            };
        }
    }
}
