/*
 * Runs one face-recording session: a pool task creates the auth ID, runs an optional device check
 * through FH, then opens the front camera on the UI thread and forwards every preview frame to the
 * RecordCallback. Callers must call prepare before startRecord, stopRecord or cancelRecord. A
 * stopRecord that yields a file hands off to BuildDataRunnable, which collects sensor data, builds
 * the encrypted request in buildData and ends the flow with its result. Every exit funnels through
 * processEnd, which marks completion, posts onEnd on the UI thread, releases the camera and
 * detaches from the manager. The flags mCancel, mRecording and mIsCompletion are shared by the
 * worker, UI and recorder threads and gate each later step.
 */
package com.baidu.sofire.facesrc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.baidu.sofire.ac.FH;
import com.baidu.sofire.ac.IVideoRecordProcess;
import com.baidu.sofire.ac.RecordCallback;
import com.baidu.sofire.ac.RequestInfo;
import com.baidu.sofire.utility.CommonMethods;
import com.baidu.sofire.utility.EncryptConnFaceServerUtil;
import com.baidu.sofire.utility.FaceId;
import com.baidu.sofire.utility.HttpCetificateUtil;
import com.baidu.sofire.utility.MD5Util;
import com.baidu.sofire.utility.ReportUtil;
import com.baidu.sofire.utility.SdkFacePrivateConfig;
import com.baidu.sofire.utility.ThreadPoolManager;
import com.baidu.sofire.utility.WbEncryptUtil;
import com.baidu.sofire.utility.camera.CameraPreviewUtils;
import com.baidu.sofire.utility.camera.CameraUtils;
import com.baidu.sofire.utility.record.IRecCallback;
import com.baidu.sofire.utility.record.MP4Transform;
import com.baidu.sofire.utility.record.MediaRecordManager;
import com.baidu.sofire.utility.record.RecordHelper;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRecordTextureProcess implements Camera.ErrorCallback, Camera.PreviewCallback, TextureView.SurfaceTextureListener, IVideoRecordProcess {
    /**
     * 高度比例
     */
    public static final float HEIGHT_RATIO = 0.1F;

    /**
     * 宽度间隔比例
     */
    public static final float WIDTH_SPACE_RATIO = 0.33F;

    /**
     * 高度扩展比例
     */
    public static final float HEIGHT_EXT_RATIO = 0.2F;

    /**
     * Subdirectory under the app's files dir; the constructor turns it into mMediaDirPath, which
     * both the recorder and buildRequestInfo receive.
     */
    private static final String DIR_NAME = "record_tmp_dir";

    /**
     * Values read from the second element of the fdrv pair in start; only 1 (OK) and 2 (RISK) are
     * tested there, and every other value falls into the unknown branch.
     */
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_UNKNOWN = -1;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_LAST_EXCEPTION = -2;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_TIMEOUT = -3;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_NETWORK = -4;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_DATA = -5;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_ERROR_NATIVE = -6;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_OK = 1;
    private static final int PLUGIN_DEVICE_CHECK_STATUS_RISK = 2;

    /**
     * Internal outcome of the device check in start; RISK ends the flow with -3 whatever the
     * config says, while UNKNOWN is mapped through the unknown-continue flag.
     */
    private static final int DEVICE_CHECK_RESULT_PASS = 1;
    private static final int DEVICE_CHECK_RESULT_RISK = -2;
    private static final int DEVICE_CHECK_RESULT_UNKNOWN = -1;
    /**
     * Codes handed to onDeviceCheckResult. A callback code of RISK or UNKNOWN_BLOCK also ends the
     * process with status -3.
     */
    private static final int DEVICE_CHECK_RESULT_CALLBACK_PASS = 1;
    private static final int DEVICE_CHECK_RESULT_CALLBACK_RISK = -1;
    //回调时，-2对应的是取消动作;-3对应的是未知的结果根据配置走到下一步
    private static final int DEVICE_CHECK_RESULT_CALLBACK_UNKNOWN_BLOCK = -2;
    private static final int DEVICE_CHECK_RESULT_CALLBACK_UNKNOWN_CONTINUE = -3;

    /**
     * 录制操作己经结束
     */
    private static final int OPERATION_ALREADY_END = -6;
    // 未初始化
    private static final int OPERATION_NEVER_PREPARE = -1;

    // 操作成功
    private static final int OPERATION_OK = 1;

    // 正在录制中，不能在此状态重复启动录制
    private static final int OPERATION_ALREADY_RECORDING = -2;

    // 不是正在录制中。对正在录制相关的操作，必要是是在正在录制中
    private static final int OPERATION_NOT_RECORDING = -3;

    // 必须先初始化 Camera
    private static final int OPERATION_CAMERA_NOT_READY = -4;

    // 相关资源己经被释放。不能再次操作
    private static final int OPERATION_ALREADY_RELEASE = -5;

    /**
     * 录制时间太短
     */
    private static final int OPERATION_RECORD_TOO_SHORT = -7;

    /**
     * 录制错误
     */
    private static final int OPERATION_RECORD_FAIL = -8;

    // SDK上下文
    private Context mContext;

    // 宿主 Activity
    private Activity mActivity;

    // 预览视图
    private TextureView mPreviewTextureView;
    // 控制器
    private FaceLivenessProcessManager mManager;

    // 回调
    private RecordCallback mCallback;

    // 是否预备好
    private boolean mPrepare;

    // 是否取消
    private boolean mCancel;

    // 是否录制
    private boolean mRecording;

    // 录制开始时间
    private long mBeginRecordTimestamp = 0L;

    // 录制器启动成功的时间
    private long mRecordStartTime = 0L;

    // 文件是否存在
    private boolean mSrcFileExsist = false;

    // 摄像头ID
    private int mCameraId;

    // 是否己经释放
    private boolean mRelease;

    // 相机
    private Camera mCamera;

    // 创建相机所用到的一些参数，可复用
    private Camera.Parameters mCameraParam;

    // 人脸认证ID
    private String mFaceAuthId;

    // 录像临时目录
    private String mMediaDirPath;

    // 录像文件路径
    private String mMediaFilePath;

    /**
     * Set by buildData; processEnd hands it to onEnd only when the status is 1, and passes null
     * for every other status.
     */
    private RequestInfo mResult;

    /**
     * Filled by the background task queued in start; buildData adds it as "ce" only if that task
     * has already finished, because it does not wait for it.
     */
    private JSONArray mCetificateInfo;

    /**
     * Stays -1 until the same background task stores the network type; buildData sends whatever
     * value is present at that moment as "ns".
     */
    private int mNetworkType;

    // 是否开启声音
    protected volatile boolean mIsEnableSound = true;

    // 是否己创建 Surface
    protected boolean mIsCreateSurface = false;

    // 是否完成
    protected boolean mIsCompletion = false;

    // 检测超时，默认5秒
    private int mDeviceCheckTimeout = 5;

    //是否调用插件收集传感器
    protected boolean mIsPluginCollectingSensor = false;

    // 预览高度
    private int mPreviewHight;

    // 预览宽度
    private int mPreviewWidth;

    /**
     * Set in startPreview with its axes swapped relative to the chosen camera size: right holds
     * the preview height and bottom holds the width.
     */
    private Rect mPreviewRect = new Rect();

    private Rect mDetectRect = new Rect();

    // Surface 宽度
    protected int mSurfaceWidth = 0;

    // Surface 高度
    protected int mSurfaceHeight = 0;

    /**
     * Screen size in pixels, captured by init; only mDisplayWidth feeds getPreviewDetectRect.
     */
    protected int mDisplayWidth = 0;

    protected int mDisplayHeight = 0;

    /**
     * Seeded from layout params in the constructor, which can be MATCH_PARENT or WRAP_CONTENT
     * instead of pixels; onSurfaceTextureAvailable replaces both fields with the view's measured
     * size.
     */
    private int mTextureWidth;

    private int mTextureHeight;

    /**
     * True only after camera.startPreview has succeeded; onSurfaceTextureSizeChanged restarts the
     * preview only while this is set.
     */
    private boolean mIsPreviewing = false;

    /**
     * Singleton config consulted for the device-check flag, the unknown-continue flag, the
     * block-when-no-plugin flag and the single-sensor flag.
     */
    private SdkFacePrivateConfig mConfig;

    MediaRecordManager mRecordManager;

    /**
     * Keeps the application context for system services and the activity for UI-thread posts;
     * processEnd later clears mActivity, so UI posts made after the end are skipped.
     */
    public VideoRecordTextureProcess(FaceLivenessProcessManager manager, Activity activity, TextureView textureView, RecordCallback callback, int deviceCheckTimeout) {
        this.mNetworkType = -1;
        this.mManager = manager;
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
        this.mPreviewTextureView = textureView;
        if (this.mPreviewTextureView != null) {
            // Layout params may not be real pixels yet; these values are only a fallback until the
            // texture becomes available.
            this.mTextureHeight = this.mPreviewTextureView.getLayoutParams().height;
            this.mTextureWidth = this.mPreviewTextureView.getLayoutParams().width;
        }
        this.mCallback = callback;
        this.mDeviceCheckTimeout = deviceCheckTimeout;
        this.mConfig = SdkFacePrivateConfig.getInstance(mContext);
        this.mRecordManager = MediaRecordManager.getInstance(mContext);

        // The directory is only resolved to a path here and is not created; the path is later
        // passed to the recorder and to buildRequestInfo.
        File videoDir = new File(mContext.getFilesDir(), DIR_NAME);
        mMediaDirPath = videoDir.getAbsolutePath();
    }

    /**
     * Does the slow setup on a core pool task so the caller returns at once; each stage rechecks
     * mCancel, so a release() during setup stops the chain before the next stage.
     */
    public void start() {
        try {
            if (ThreadPoolManager.getInstance(mContext).executeCore(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mCancel) {
                            return;
                        }

                        // The ID is created here, so any report or processEnd that fires before
                        // this line carries a null ID.
                        mFaceAuthId = FaceId.getFaceAuthId("3");

                        //打点，流程开始使用
                        ReportUtil.reportProcessKeyPoint(mContext, mFaceAuthId, 101, 0, null);
                        // 触发流程开始回调
                        if (mCallback != null && mActivity != null) {
                            // Posted to the UI thread; mCallback is checked again inside the
                            // runnable because processEnd may have cleared it before the post
                            // runs.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onBegin();
                                    }
                                }
                            });
                        }

                        // A failed FH.isInitSuc(1) ends the flow with -15 only when the config
                        // asks to block; otherwise setup continues into the device check below.
                        if (!FH.isInitSuc(1)) {
                            if (mConfig.getBlockWhenNoPlugin()) {
                                processEnd(-15);
                                return;
                            }
                        }

                        if (mCancel) {
                            return;
                        }

                        // 默认是没有启用或是未知结果，未知结果根据配置来确定是否继续
                        int deviceCheckResult;
                        // PASS survives only when the synchronous check returns status 1; every
                        // other path sets deviceCheckResult to RISK or UNKNOWN, and the mapping
                        // further down then overwrites this value.
                        int deviceCheckResultCallback = DEVICE_CHECK_RESULT_CALLBACK_PASS;
                        // A timeout of 0 fires fdrv without waiting and counts as UNKNOWN; a
                        // disabled check flag or a negative timeout also ends up UNKNOWN, so in
                        // those cases the unknown-continue flag alone decides whether the flow
                        // goes on.
                        if (mConfig.getDeviceCheckFlag() && mDeviceCheckTimeout == 0) {
                            //设备检测超时设定为0就不需要等待返回了
                            deviceCheckResult = DEVICE_CHECK_RESULT_UNKNOWN;
                            FH.call(1, "fdrv", new Class[]{String.class, int.class}, mFaceAuthId, mDeviceCheckTimeout);
                        } else if (mConfig.getDeviceCheckFlag() && mDeviceCheckTimeout > 0) {
                            // Blocks this pool thread for up to the timeout; the second element is
                            // read as a status only when the pair is non-null and its first
                            // element is 0, and every other outcome counts as UNKNOWN.
                            Pair pluginDeviceCheckResult = FH.callSync(1, "fdrv", new Class[]{String.class, int.class}, mFaceAuthId, mDeviceCheckTimeout);
                            if (pluginDeviceCheckResult != null && ((Integer) pluginDeviceCheckResult.first) == 0) {
                                int pluginStatus = (Integer) pluginDeviceCheckResult.second;
                                if (pluginStatus == PLUGIN_DEVICE_CHECK_STATUS_OK) {
                                    deviceCheckResultCallback = DEVICE_CHECK_RESULT_CALLBACK_PASS;
                                    deviceCheckResult = DEVICE_CHECK_RESULT_PASS;
                                } else if (pluginStatus == PLUGIN_DEVICE_CHECK_STATUS_RISK) {
                                    deviceCheckResult = DEVICE_CHECK_RESULT_RISK;
                                } else {
                                    //如果超时了，根据是否拦截来判断
                                    deviceCheckResult = DEVICE_CHECK_RESULT_UNKNOWN;
                                }
                            } else {
                                deviceCheckResult = DEVICE_CHECK_RESULT_UNKNOWN;
                            }
                        } else {
                            deviceCheckResult = DEVICE_CHECK_RESULT_UNKNOWN;
                        }

                        if (mCancel) {
                            return;
                        }

                        // Example: an UNKNOWN result with the continue flag off maps to -2
                        // (block), which ends the flow with -3 just below; with the flag on it
                        // maps to -3 and setup proceeds to the camera.
                        if (deviceCheckResult == DEVICE_CHECK_RESULT_RISK) {
                            deviceCheckResultCallback = DEVICE_CHECK_RESULT_CALLBACK_RISK;
                        } else if (deviceCheckResult == DEVICE_CHECK_RESULT_UNKNOWN) {
                            if (mConfig.getUnknownContinueFlag()) {
                                deviceCheckResultCallback = DEVICE_CHECK_RESULT_CALLBACK_UNKNOWN_CONTINUE;
                            } else {
                                deviceCheckResultCallback = DEVICE_CHECK_RESULT_CALLBACK_UNKNOWN_BLOCK;
                            }
                        }

                        if (mCallback != null && mActivity != null) {
                            // Copied into a final local so the UI runnable can read it.
                            final int deviceCheckCallbackResultCode = deviceCheckResultCallback;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onDeviceCheckResult(deviceCheckCallbackResultCode);
                                    }
                                }
                            });
                        }

                        // 风险定义为拦截用户进行实名认证且流程结束，风险失败会引导至结果页面展示；
                        // 回调结果为风险时，也算做拦截
                        // 算拦截的流程都直接用拦截的异常码
                        if (deviceCheckResult == DEVICE_CHECK_RESULT_RISK) {
                            processEnd(-3);
                            return;
                        }

                        // RISK was already handled above, so in practice this catches
                        // UNKNOWN_BLOCK; both outcomes share the blocking status -3.
                        if (deviceCheckResultCallback == DEVICE_CHECK_RESULT_CALLBACK_RISK
                                || deviceCheckResultCallback == DEVICE_CHECK_RESULT_CALLBACK_UNKNOWN_BLOCK) {
                            processEnd(-3);
                            return;
                        }

                        // 初始化相机
                        if (mCancel) {
                            return;
                        }
                        // init registers the texture listener, so onSurfaceTextureAvailable may
                        // also enter startPreview; the mCamera null check there keeps the camera
                        // from being opened twice, because both entry points run on the UI thread.
                        init();

                        if (mCancel) {
                            return;
                        }

                        startPreview();

                    } catch (Throwable e) {
                        // Any failure during setup is reported with code 1 and ends the flow with
                        // -9.
                        CommonMethods.handleNuLException(e);
                        // 上报异常
                        ReportUtil.reportProcessException(mContext, mFaceAuthId, 1, e);
                        processEnd(-9);
                    }
                }
            }) != 1) {
                // Any return other than 1 from executeCore ends the flow with -7 at once; the
                // network task below is still queued after that.
                processEnd(-7);
            }
            // 在后台线程刷新网络状态数据
            ThreadPoolManager.getInstance(mContext).execute(new Runnable() {
                @Override
                public void run() {
                    mNetworkType = HttpCetificateUtil.getNetWorkType(mContext);
                    mCetificateInfo = HttpCetificateUtil.getHttpCetificate(mContext);
                }
            });
        } catch (Throwable e) {
            CommonMethods.handleNuLException(e);
        }
    }

    /**
     * Called from init on the worker thread and again from startPreview on the UI thread whenever
     * the texture is already available, so registration happens even if the texture was ready
     * before init.
     */
    private void setSurfaceTextureCallback() {
        try{
            if (mPreviewTextureView != null) {
                mPreviewTextureView.setSurfaceTextureListener(this);
            }
        }catch (Throwable throwable){
            CommonMethods.handleNuLException(throwable);
        }
    }

    private void init() {
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Sound is treated as enabled when the music stream volume is above 0.
        mIsEnableSound = (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // 获取屏幕分辩率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        setSurfaceTextureCallback();
    }

    /**
     * Posts the whole camera setup to the UI thread; when called on the UI thread, runOnUiThread
     * runs the body immediately. Calling it again with an open camera re-applies the parameters
     * and restarts the preview.
     */
    private void startPreview() {
        try{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mCancel) {
                            return;
                        }

                        // openCamera returns null when canceled or when no camera exists; the
                        // check below then returns without calling processEnd.
                        if (mCamera == null && !mCancel) {
                            // 打开前置摄像头
                            mCamera = openCamera(true);
                        }

                        if (mCamera == null) {
                            return;
                        }

                        // 获取当前 Camera 的参数
                        if (mCameraParam == null) {
                            // Parameters are fetched once and reused, so values set by an earlier
                            // call carry over into later ones.
                            mCameraParam = mCamera.getParameters();
                        }

                        // 停止所有进行的预览
                        mCamera.stopPreview();
                        mIsPreviewing = false;

                        // 设置照片的格式
                        mCameraParam.setPictureFormat(ImageFormat.JPEG);

                        // 设置预览图片的格式
                        mCameraParam.setPreviewFormat(ImageFormat.NV21);

                        // 自适应设备旋转角度
                        int rotation = displayOrientation(mContext);
                        mCamera.setDisplayOrientation(rotation);

                        // 配置Camera的旋转
                        mCameraParam.set("rotation", rotation);

                        // Arguments go in height, width order; the returned point's x becomes the
                        // preview width and its y the preview height.
                        Point previewPoint = CameraPreviewUtils.getBestVideoForSameSize(mCameraParam, mTextureHeight, mTextureWidth);
                        mPreviewWidth = previewPoint.x;
                        mPreviewHight = previewPoint.y;

                        mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth);

                        // The detect rect is built from the display width and the swapped preview
                        // dimensions, matching mPreviewRect.
                        getPreviewDetectRect(mDisplayWidth, mPreviewHight, mPreviewWidth);
                        mCameraParam.setPreviewSize(mPreviewWidth,mPreviewHight);

                        // Parameters are applied before onConfigCamera, so the callback sees a
                        // camera that is already configured.
                        mCamera.setParameters(mCameraParam);
                        // 触发 Camera 准备回调。 Camera 准备完成后才可以解绑和绑定活体检测
                        if (mCallback != null) {
                            mCallback.onConfigCamera(mCamera);
                        }
                        mPreviewWidth = mCameraParam.getPreviewSize().width;
                        mPreviewHight = mCameraParam.getPreviewSize().height;

                        // Routes camera errors and frames to this object; stopPreview clears both
                        // before it releases the camera.
                        mCamera.setErrorCallback(VideoRecordTextureProcess.this);
                        mCamera.setPreviewCallback(VideoRecordTextureProcess.this);
                        // The texture is attached only if it already exists; otherwise
                        // onSurfaceTextureAvailable attaches it when it arrives.
                        if (mPreviewTextureView != null && mPreviewTextureView.isAvailable()) {
                            setSurfaceTextureCallback();
                            mCamera.setPreviewTexture(mPreviewTextureView.getSurfaceTexture());
                        }

                        if (mCancel) {
                            return;
                        }
                        // 开始预览
                        mCamera.startPreview();
                        mIsPreviewing = true;

                        // Called synchronously once the preview runs; a first element of 0 sets
                        // mIsPluginCollectingSensor, which later makes BuildDataRunnable or
                        // processEnd call ecrc.
                        Pair res = FH.callSync(1, "scrc", new Class[]{String.class}, mFaceAuthId);
                        if (res != null && ((Integer) res.first) == 0) {
                            //说明开始收集传感器了
                            mIsPluginCollectingSensor = true;
                        }

                    } catch (Throwable e) {
                        // Any camera setup failure is reported with code 2 and ends the flow with
                        // -5.
                        CommonMethods.handleNuLException(e);
                        // 上报异常
                        ReportUtil.reportProcessException(mContext,mFaceAuthId,2,e);
                        processEnd(-5);
                    }
                }
            });
        }catch (Throwable e){
            CommonMethods.handleNuLException(e);
            // 上报异常
            ReportUtil.reportProcessException(mContext, mFaceAuthId, 2, e);
            processEnd(-5);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try{
            if (!mIsCompletion && !mCancel && mCallback != null) {
                mCallback.onPreviewFrame(data, camera);
            }
        }catch (Throwable throwable){
            CommonMethods.handleNuLException(throwable);
            // 上报异常
            ReportUtil.reportProcessException(mContext, mFaceAuthId, 3, throwable);
            processEnd(-11);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        if (mSrcFileExsist) {
            // 在读取录像文件已经生成的后续当中出错。不算作异常
            return;
        }
        processEnd(-5);
    }

    /**
     * 准备
     */
    @Override
    public void prepare() {
        mPrepare = true;
        start();
    }

    /**
     * 开始录制
     *
     * @return start success >= 1, other error < 0
     */
    @Override
    public int startRecord() {
        if (!mPrepare) {
            return OPERATION_NEVER_PREPARE;
        }
        if (mRecording) {
            return OPERATION_ALREADY_RECORDING;
        }
        if (mCamera == null) {
            return OPERATION_CAMERA_NOT_READY;
        }
        if (mRelease) {
            return OPERATION_ALREADY_RELEASE;
        }
        if (mIsCompletion) {
            return OPERATION_ALREADY_END;
        }
        // 开始时间
        mBeginRecordTimestamp = System.currentTimeMillis();

        // Recorder errors can arrive later through this callback; any negative code ends the flow
        // with -17.
        int result = mRecordManager.startRecord(this.mCamera, this.mMediaDirPath, mCameraId, new IRecCallback() {
            @Override
            public void onError(int errorCode) {
                if (errorCode < 0) {
                    processEnd(-17);
                }
            }
        });

        // A start failure ends the whole flow with -17 and returns -8.
        if (result < 0) {
            processEnd(-17);
            return OPERATION_RECORD_FAIL;
        } else {
            // 开始时间
            mRecordStartTime = System.currentTimeMillis();
            if (mCallback != null && mActivity != null) {
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onBeginRecord();
                            }
                        }
                    });
                } catch (Throwable e) {
                    CommonMethods.handleNuLException(e);
                }
            }
        }

        // mRecording becomes true only on success; key point 102 is reported after the start.
        mRecording = true;
        //启动录制，打点
        ReportUtil.reportProcessKeyPoint(mContext, mFaceAuthId, 102, 0, null);
        return OPERATION_OK;
    }

    @Override
    public int stopRecord() {
        if (!mPrepare) {
            return OPERATION_NEVER_PREPARE;
        }
        if (!mRecording) {
            return OPERATION_NOT_RECORDING;
        }
        if (mRelease) {
            return OPERATION_ALREADY_RELEASE;
        }
        if (mIsCompletion) {
            return OPERATION_ALREADY_END;
        }

        mRecording = false;
        // Example: recorder started at t and stopped at t+1500 gives 1500 < 2000, so the take is
        // discarded and -7 is returned; the flow stays open and startRecord can be called again.
        if (System.currentTimeMillis() - mRecordStartTime < 2 * 1000) {//计算录制的时长
            // 取消当前录制的流程
            mRecordManager.cancelRecorder();
            return OPERATION_RECORD_TOO_SHORT;
        }

        mMediaFilePath = mRecordManager.stopRecord();

        // A path that is empty or points to a missing file ends the flow with -7 and returns -8.
        if (TextUtils.isEmpty(mMediaFilePath) || !new File(mMediaFilePath).exists()) {
            processEnd(-7);
            mSrcFileExsist = false;
            return OPERATION_RECORD_FAIL;
        }
        // Setting this flag makes onError ignore any camera errors raised while the data is being
        // built.
        mSrcFileExsist = true;

        // If the build task cannot be queued, the flow ends with -7 even though this method still
        // returns OK.
        if (ThreadPoolManager.getInstance(mContext).executeCore(new BuildDataRunnable()) != 1) {
            processEnd(-7);
        }
        return OPERATION_OK;
    }

    @Override
    public int cancelRecord() {
        if (!mPrepare) {
            return OPERATION_NEVER_PREPARE;
        }
        if (!mRecording) {
            return OPERATION_NOT_RECORDING;
        }
        if (mRelease) {
            return OPERATION_ALREADY_RELEASE;
        }
        if (mIsCompletion) {
            return OPERATION_ALREADY_END;
        }
        mRecording = false;
        mRecordManager.cancelRecorder();
        return OPERATION_OK;
    }

    @Override
    public int release() {
        if (mRelease) {
            return OPERATION_ALREADY_RELEASE;
        }
        try {
            mCancel = true;
            mRelease = true;
            processEnd(-16);
        } catch (Throwable e) {
            CommonMethods.handleNuLException(e);
        }
        return OPERATION_OK;
    }


    /**
     * Can be reached from the worker, UI and recorder threads; onEnd fires once because the posted
     * runnable clears mCallback and mActivity is set to null below, so a later call posts nothing.
     */
    private void processEnd(final int status) {
        try {
            mIsCompletion = true;
            // 必须在 Mainthread 中触发Completion 的回调
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            // Example: buildData returning 1 delivers onEnd(1, mResult), while -2
                            // delivers onEnd(-2, null).
                            if (status == 1) {
                                mCallback.onEnd(status, mResult);
                            } else {
                                mCallback.onEnd(status, null);//呼叫接口 回调
                            }
                            // 避免嵌套引用泄漏，手动置空
                            mCallback = null;
                        }
                    }
                });
            }

            // A recording still running at the end is canceled rather than stopped, so no file is
            // produced.
            if (mRecordManager != null && mRecording) {
                mRecordManager.cancelRecorder();
            }

            // stopPreview posts through mActivity, so it must run before mActivity is cleared
            // below.
            stopPreview();

            if (mIsPluginCollectingSensor) {
                // Sensor collection still running at the end is stopped with true here; the normal
                // path in BuildDataRunnable passes false and clears the flag first, so ecrc is not
                // called a second time.
                FH.callSync(1, "ecrc", new Class[]{String.class, boolean.class, String.class}, mFaceAuthId, true, "");
                mIsPluginCollectingSensor = false;
            }

            mActivity = null;
            if(mManager != null){
                // The manager is told the flow has finished and its reference is dropped; key
                // point 103 then records the final status.
                mManager.processEnd(this);
                mManager = null;
            }

            ReportUtil.reportProcessKeyPoint(mContext, mFaceAuthId, 103, status, null);
        } catch (Throwable throwable) {
            CommonMethods.handleNuLException(throwable);
        }

    }

    /**
     * The callbacks are cleared before stopping so that no further frames or errors reach this
     * object; the camera is released and mCamera nulled whether or not stopPreview throws.
     */
    protected void stopPreview() {
        try{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIsPreviewing = false;
                        if (mCamera != null) {
                            try {
                                mCamera.setErrorCallback(null);
                                mCamera.setPreviewCallback(null);
                                mCamera.stopPreview();
                            } catch (Throwable e) {
                                try {
                                    CommonMethods.handleNuLException(e);
                                } finally {
                                    CameraUtils.releaseCamera(mCamera);
                                    mCamera = null;
                                }
                                return;
                            }
                            CameraUtils.releaseCamera(mCamera);
                            mCamera = null;
                        }
                    } catch (Throwable e) {
                        CommonMethods.handleNuLException(e);
                    }

                }
            });
        }catch (Throwable throwable){
            CommonMethods.handleNuLException(throwable);
        }
    }

    /**
     * 打开摄像头
     *
     * @param needFrontCamera true 前置摄像头， false 后置摄像头
     * @return Camera
     */
    private Camera openCamera(boolean needFrontCamera) {
        if (mCancel) {
            return null;
        }

        // 获取摄像头个数
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            return null;
        }
        int frontCameraId = 0;
        for (; frontCameraId < cameraCount; frontCameraId++) {
            Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(frontCameraId, mCameraInfo);
            if (needFrontCamera && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
            if (!needFrontCamera && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        Camera cam;
        if (frontCameraId < cameraCount) {
            // 指定打开前置还是后置摄像头
            cam = Camera.open(frontCameraId);
            mCameraId = frontCameraId;
        } else {
            // 默认打开第一个摄像头
            cam = Camera.open(0);
            mCameraId = 0;
        }
        return cam;
    }

    /**
     * 自适应屏幕旋转角度
     *
     * @param context 上下文
     * @return 旋转角度 0,90,180,270
     */
    private int displayOrientation(Context context) {
        try {
            WindowManager windowManager = mActivity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            int result = (0 - degrees + 360) % 360;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;  // compensate the mirror
                } else {  // back-facing
                    result = (info.orientation - degrees + 360) % 360;
                }
            }
            return result;
        } catch (Throwable e) {
            CommonMethods.handleNuLException(e);
            return 0;
        }
    }

    /**
     * Parameters are used as they stand: the display width, the preview height and the preview
     * width. Integer division runs first, so odd values drop half a
     * pixel.
     */
    public void getPreviewDetectRect(int displayWidth, int previewHeight, int previewWidth) {
        //取宽度的一半，再缩小33%,作为水平半径的上限
        float shortLenth = displayWidth / 2 - displayWidth / 2 * WIDTH_SPACE_RATIO;
        //裁决点为中点，用中点定位圆心
        float centerX = previewHeight / 2;

        //通过高度获取
        float centerY = previewWidth / 2 - previewWidth / 2 * HEIGHT_RATIO;
        // The radius takes the smaller of the two bounds, so the display width can cap it:
        // displayWidth 720 gives shortLenth 360-118.8=241.2, and with previewHeight 720 (centerX
        // 360) the radius is 241.2.
        float radius = centerX > shortLenth ? shortLenth : centerX;
        // 纵向半径在水平半径基础上扩展
        float inner = radius * HEIGHT_EXT_RATIO + radius;

        // Worked example: displayWidth 1080, previewHeight 480, previewWidth 640 gives shortLenth 540-178.2=361.8,
        // centerX 240, centerY 320-32=288, radius 240, inner 288, so the rect is (0, 0, 480, 576).
        mDetectRect.set((int) (centerX - radius), (int) (centerY - inner), (int) (centerX + radius), (int) (centerY + inner));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mIsCreateSurface = true;
        if (mCancel) {
            return;
        }
        if (surface == null) {
            return;
        }
        if (mPreviewTextureView != null) {
            mTextureHeight = mPreviewTextureView.getHeight();
            mTextureWidth = mPreviewTextureView.getWidth();
        }
        startPreview();
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surface);
            } catch (Throwable e) {
                CommonMethods.handleNuLException(e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mCancel) {
            return;
        }
        if (surface == null) {
            return;
        }
        if (mIsPreviewing) {
            startPreview();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mIsCreateSurface = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /*
     * 从传感器数据array中选择最接近录制开始时间的一组数据
     * @param json 待处理的json
     * @param key 待处理数据的key
     * @return 处理完成后集合中只有一组数据的json
     */
    private JSONObject rebuildJsonArray(JSONObject json, String key) {
        if (json == null)
            return null;
        try {
            JSONArray array = json.optJSONArray(key);
            String sensorValue = "";
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String value = array.getString(i);
                    if (!TextUtils.isEmpty(value)) {
                        String[] temp = value.split("#");
                        if (temp.length == 2) {
                            long curtimespan = 0;
                            try {
                                curtimespan = Long.valueOf(temp[0]);
                            } catch (Throwable throwable) {
                                CommonMethods.handleNuLException(throwable);
                            }
                            if (curtimespan > 0) {
                                if (curtimespan > mBeginRecordTimestamp) {
                                    //取录制开始前的最后一组，没有则取开始后的第一组
                                    if (TextUtils.isEmpty(sensorValue)) {
                                        sensorValue = value;
                                    }
                                    break;
                                }
                                sensorValue = value;
                            }
                        }
                    }
                }

                // If no entry qualifies, the original array is left unchanged; otherwise it is
                // replaced by a one-element array.
                if (!TextUtils.isEmpty(sensorValue)) {
                    json.remove(key);
                    JSONArray value = new JSONArray();
                    value.put(sensorValue);
                    json.put(key, value);
                }
            }
            return json;
        } catch (Throwable throwable) {
            CommonMethods.handleNuLException(throwable);
        }
        return json;
    }

    /*
     * 对 g/l/d 各组传感器数据只保留最接近录制开始时间的一组
     * @param json 传感器数据
     * @return 处理后的jsonobject，传感器数据会被修改
     */
    private JSONObject selectClosestSensorData(JSONObject json) {
        try {
            json = rebuildJsonArray(json, "g");
            json = rebuildJsonArray(json, "l");
            json = rebuildJsonArray(json, "d");
        } catch (Throwable throwable) {
            CommonMethods.handleNuLException(throwable);
        }
        return json;
    }

    /**
     * Returns 1 after storing mResult, or -2 after reporting exception code 6. Inner payload: f_i,
     * s and e, encrypted into "data"; outer post: licenseId, data, app, pkg and sign. The
     * converted media bytes travel separately to buildRequestInfo.
     */
    public int buildData(JSONObject sensorData) {
        try {
            JSONObject post = new JSONObject();
            JSONObject base64Crypt = new JSONObject();

            File mediaFile = new File(mMediaFilePath);
            if (!mediaFile.exists()) {
                throw new RuntimeException("mediaFile not exists");
            }

            base64Crypt.put("f_i", mFaceAuthId);
            if (sensorData != null) {
                base64Crypt.put("s", sensorData);
            }

            // The whole file is read into memory, and it is deleted right after the transform
            // whether or not the transform succeeded.
            byte[] fileData = RecordHelper.toByteArray(mediaFile);
            byte[][] transformResult = MP4Transform.transform(fileData);

            try {
                mediaFile.delete();
            } catch (Throwable e) {
                CommonMethods.handleNuLException(e);
            }

            // Exactly two arrays are expected: index 0 holds the check info and index 1 the media
            // content; either one being empty aborts the build.
            if (transformResult == null || transformResult.length != 2) {
                throw new RuntimeException("transformResult unexpected");
            }
            byte[] content = transformResult[1];
            byte[] transInfo = transformResult[0];
            if (transInfo == null || transInfo.length == 0) {
                throw new RuntimeException("empty mediaSafeInfo");
            }
            if (content == null || content.length == 0) {
                throw new RuntimeException("empty mediaData");
            }

            //视频校验信息，加密后上传
            JSONObject risk_value = new JSONObject();
            JSONObject video_value = new JSONObject();
            // Base64.URL_SAFE without NO_WRAP inserts line breaks, so newlines, tabs and carriage
            // returns are stripped from the encoded text.
            video_value.put("transcheckdata", Base64.encodeToString(WbEncryptUtil.wbEncrypt(mContext, transInfo), Base64.URL_SAFE).replace("\n", "").replace("\t", "").replace("\r", ""));
            risk_value.put("video",video_value);

            JSONObject risk = new JSONObject();
            //填充安全组件生成的token
            risk.put("zid", FH.gzfi(mContext, "", 5002));
            risk.put("ev", "face");
            risk.put("ns", mNetworkType);
            // This timestamp is taken at build time, not at recording time.
            risk.put("ts", System.currentTimeMillis());

            TimeZone tz = TimeZone.getDefault();
            if (tz != null) {
                risk.put("tz", tz.getID());
            }

            //添加证书信息
            if (mCetificateInfo != null) {
                risk.put("ce", mCetificateInfo);
            }

            risk_value.put("risk",risk);
            base64Crypt.put("e", risk_value);

            String licenseId = FaceLivenessProcessManager.getLicenseId();

            try {
                // Drops the last two dash-separated parts: "a-b-c-d" becomes "a-b" and "a-b-c"
                // becomes "a"; fewer than three parts are kept as is, and split drops trailing
                // empties, so "a-b-" stays unchanged.
                if (!TextUtils.isEmpty(licenseId)) {
                    String[] licenseIds = licenseId.split("-");
                    if (licenseIds.length >= 3) {
                        StringBuilder licenseIdBuilder = new StringBuilder();
                        for (int i = 0; i < licenseIds.length - 3; i++) {
                            licenseIdBuilder.append(licenseIds[i]).append("-");
                        }
                        licenseIdBuilder.append(licenseIds[licenseIds.length - 3]);
                        licenseId = licenseIdBuilder.toString();
                    }
                }
            } catch (Throwable e) {
                CommonMethods.handleNuLException(e);
            }
            post.put("licenseId", licenseId);

            post.put("data", Base64.encodeToString(WbEncryptUtil.wbEncrypt(mContext, base64Crypt.toString().getBytes()), Base64.URL_SAFE).replace("\n", "").replace("\t", "").replace("\r", ""));
            post.put("app", "android");
            String pkg = mContext.getPackageName();
            if (pkg != null) {
                post.put("pkg", pkg);
                try {
                    PackageManager pm = mContext.getPackageManager();
                    // The MD5 of the first signing certificate is sent as "sign"; any lookup
                    // failure skips only that field.
                    PackageInfo packgeInfoe = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    Signature mSignatures[] = packgeInfoe.signatures;
                    if (mSignatures != null && mSignatures.length > 0) {
                        String sign = MD5Util.getMD5(mSignatures[0].toByteArray());
                        post.put("sign", sign);
                    }
                } catch (Throwable e) {
                    CommonMethods.handleNuLException(e);
                }
            }
            mResult = EncryptConnFaceServerUtil.buildRequestInfo(mContext, post.toString(), content, mMediaDirPath);
            return 1;
        } catch (Throwable e) {
            ReportUtil.reportProcessException(mContext, mFaceAuthId, 6, e);
            CommonMethods.handleNuLException(e);
        }
        return -2;
    }

    /**
     * Queued by stopRecord; it posts onBeginBuildData, stops sensor collection to get its data,
     * optionally trims that data, then ends the flow with buildData's result. Any exception is
     * reported with code 6 and ends the flow with -12.
     */
    private class BuildDataRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (mCancel) {
                    return;
                }
                // Build data
                if (mCallback != null && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onBeginBuildData();
                            }
                        }
                    });
                }

                // 停止收集传感器
                Pair sensorStopRes = null;
                if (mIsPluginCollectingSensor) {
                    // The flag is cleared so that processEnd does not call ecrc again.
                    sensorStopRes = FH.callSync(1, "ecrc", new Class[]{String.class, boolean.class, String.class}, mFaceAuthId, false, "");
                    mIsPluginCollectingSensor = false;
                }

                if (mCancel) {
                    return;
                }

                JSONObject sensorData = null;
                if (sensorStopRes != null && ((Integer) sensorStopRes.first) == 0) {
                    String sensor = (String) sensorStopRes.second;
                    if (!TextUtils.isEmpty(sensor)) {
                        try {
                            JSONObject curRes = new JSONObject(sensor);
                            sensorData = curRes.optJSONObject("s");
                        } catch (Throwable throwable) {
                            CommonMethods.handleNuLException(throwable);
                        }
                        //选择最合适的一组数据，传输给后台
                        if (sensorData != null && mBeginRecordTimestamp > 0 && mConfig.getSingleSensorFlag()) {
                            sensorData = selectClosestSensorData(sensorData);
                        }
                    }
                }
                if (mCancel) {
                    return;
                }
                // buildData returns 1 or -2, and that value becomes the final onEnd status.
                processEnd(buildData(sensorData));
            } catch (Throwable e) {
                CommonMethods.handleNuLException(e);
                // 上报异常
                ReportUtil.reportProcessException(mContext, mFaceAuthId, 6, e);
                processEnd(-12);
            }
        }
    }

}
