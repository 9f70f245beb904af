/*
 * Plays a live camera stream: the camera description arrives as JSON in the launching intent, a
 * background task opens a command socket and then a data socket to the camera's forwarder server,
 * and a native library loaded as "decoder" decodes the received buffers onto a SurfaceView. Worker
 * threads do not touch views; they report through MyHandler messages (PLAY_VIDEO, VIDEO_LOAD_OVER,
 * 2 for reset, 3 for reconnect), and the main thread then runs playVideo or execute. Playback
 * needs this order: init(width, height), data socket stored, isPlaying set, surfaceChanged, and
 * only then the SDLMain thread that requests and receives media data. socketMap, cameraInfoMap and
 * the static state (mSDLThread, pause and surface flags, audio track, INSTANCE) are shared between
 * the UI thread and the socket worker, and destroyVideo resets all of it.
 */
package com.alnedex.vfain.work.firevideo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnedex.abstractcode.Lite;
import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.model.video.CameraInfo;
import com.alnedex.model.video.client.DataProcess;
import com.alnedex.model.video.client.MediaBufferDataListener;
import com.alnedex.model.video.client.OnErrorResetListener;
import com.alnedex.model.video.client.OnSocketErrorListener;
import com.alnedex.model.video.message.response;
import com.alnedex.model.video.message.streaminfo;
import com.alnedex.vfain.R;
import com.alnedex.vfain.utils.LogManager;
import com.alnedex.vfain.utils.view.VideoSurfaceView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One object serves as click, grid-item, surface, accelerometer and DataProcess listener, so the
 * same `this` is registered with and removed from DataProcess in several places below.
 */
public class FireVideoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SurfaceHolder.Callback, MediaBufferDataListener, SensorEventListener,
		OnSocketErrorListener,OnErrorResetListener {
	private static final String TAG = "FireVideoActivity";

	/** 消息 **/
	private static final int GET_VIDEO_DATA_FAILED = 111;//获取视频数据失败
	private static final int GET_CAMERALIST_FAILED = 116;//获取相机信息失败
	/**
	 * Workers send PLAY_VIDEO and VIDEO_LOAD_OVER by name, but reset and reconnect are posted as
	 * the raw codes 2 and 3, which are the same numbers execute takes as its type.
	 */
	private static final int PLAY_VIDEO = 117;//播放视频数据
	private static final int VIDEO_LOAD_OVER = 118;//视频加载完成
	private static final int SOCKET_RECONNECT = 160;//重连

	private ImageView videoBack;//回退
	private ImageView playIcon;//播放icon
	private ImageView fullIcon;//全屏icon
	private ImageView loadingIcon;//加载icon
	private TextView cameraDescriptText;//相机描述
	private TextView deviceTitle;//相机标题描述
	private GridView videoGridView;//相机列表gridview
	private VideoSurfaceView videoSurfaceView;//视频播放

	private Handler handler;//handler

	/**
	 * Set only by playVideo once the data socket is connected; surfaceChanged does nothing until
	 * it is true, and the play button only starts a stream while it is false.
	 */
	private boolean isPlaying = false;//是否正在播放
	private boolean isFullScreenPlay = false;//是否处于正在全屏播放
	/**
	 * Static, so it outlives one activity instance; showAnimation sets it true, and the first
	 * buffer that matches the check in OnMediaBufferData, or a reset, sets it false.
	 */
	private static boolean isFristPreview = true;//是否第一次预览

	/**
	 * Holds a single entry under the key "cameraInfo": the camera that initVideo and SDLMain
	 * connect to.
	 */
	private Map<String, CameraInfo> cameraInfoMap;//相机信息列表
	/**
	 * Keys are "cmdSocket" and "dataSocket"; a null map means destroyVideo has torn the stream
	 * down, which storeSocket, playVideo and surfaceChanged all check for.
	 */
	private Map<String, Socket> socketMap;

	/**
	 * Set in onCreate and cleared in onDestroy; the static getters and pause/resume helpers reach
	 * the live activity through it and do nothing or return null while it is null.
	 */
	private static FireVideoActivity INSTANCE;

	static {
		// Runs when the class is first initialised, before any of the native methods declared at
		// the end can be called.
		System.loadLibrary("decoder");
	}


	/**
	 * 初始化
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fire_video);
		// The handler and both maps are created before initView and initVideo, because those
		// register listeners and start the worker that posts to the handler and stores sockets.
		handler = new MyHandler(this);
		socketMap = new HashMap<>();
		cameraInfoMap = new HashMap<>();

		initView();
		INSTANCE = FireVideoActivity.this;
		String infoStr = getIntent().getStringExtra("camerainfo");
		LogManager.e(TAG,TAG+":oncreate=====jdo=====oncreate===infoStr==" + infoStr);
		// Expects an object whose "item" member holds the CameraInfo fields; when "item" is absent
		// nothing is loaded and the screen stays idle.
		JSONObject jsonObject = JSONObject.parseObject(infoStr);
		LogManager.e(TAG,TAG+":oncreate=====jdo=====oncreate===jsonObject==" + jsonObject);
		JSONObject itemObject = jsonObject.getJSONObject("item");
		LogManager.e(TAG,TAG+":oncreate=====jdo=====oncreate===itemObject==" + itemObject);
		if(itemObject != null){
			CameraInfo cameraInfo = JSON.parseObject(itemObject.toString(),CameraInfo.class);
			cameraInfoMap.put("cameraInfo", cameraInfo);
			cameraDescriptText.setText(cameraInfo.getPosition());
			videoGridView.setAdapter(new FireVideoAdapter(this, Arrays.asList(cameraInfo)));
			LogManager.e(TAG,TAG+":oncreate=====jdo=====oncreate===1==");
			deviceTitle.setVisibility(View.INVISIBLE);
			// Connecting starts straight away, without waiting for the play button.
			initVideo(cameraInfo);
		}
		LogManager.e(TAG,TAG+":oncreate=====jdo=====oncreate===2==");

	}

	/** 初始化控件 */
	private void initView() {
		videoBack = (ImageView) findViewById(R.id.fire_video_back);
		playIcon = (ImageView) findViewById(R.id.fire_play_icon);
		fullIcon = (ImageView) findViewById(R.id.fire_full_screenIcon);
		loadingIcon = (ImageView) findViewById(R.id.fire_video_loading);
		videoSurfaceView = (VideoSurfaceView) findViewById(R.id.fire_video_surface);
		cameraDescriptText = (TextView) findViewById(R.id.fire_video_camera_des);
		videoGridView = (GridView) findViewById(R.id.fire_video_grid);
		deviceTitle = (TextView) findViewById(R.id.fire_video_grid_title);

		videoBack.setOnClickListener(this);
		playIcon.setOnClickListener(this);
		fullIcon.setOnClickListener(this);
		videoGridView.setOnItemClickListener(this);
		initSurfaceHolder(videoSurfaceView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Restarts rather than reusing this instance: the new intent launches a fresh activity,
		// whose onCreate reads the new camera info, and this one finishes.
		FireVideoActivity.this.startActivity(intent);
		this.finish();
	}

	/** 重置或者重连状态 */
	private synchronized void execute(int type){
		// Synchronized on the activity, like storeSocket and destroyVideo, so a teardown cannot
		// interleave with a socket being stored. Types 2, 4 and 5 all reset; type 3 tears down and
		// reconnects to the same camera; type 1 connects without tearing down first.
		switch (type) {
			case 1://开始播放状态
				if (cameraInfoMap != null) {
					initVideo(cameraInfoMap.get("cameraInfo"));
				}
				break;
			case 2://重置状态
				reset();
				break;
			case 3://重连状态
				if (cameraInfoMap != null) {
					reconnectReset();
					initVideo(cameraInfoMap.get("cameraInfo"));
				}
				break;
			case 4:
				reset();
				break;
			case 5:
				reset();
				break;
			default:
				break;
		}
	}

	/**
	 * Registration uses SENSOR_DELAY_GAME; handlePause and handleResume switch the accelerometer
	 * off and on again through this method.
	 */
	private void enableSensor(int sensortype, boolean enabled) {
		if (enabled) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(sensortype),
					SensorManager.SENSOR_DELAY_GAME, null);
		} else {
			mSensorManager.unregisterListener(this,
					mSensorManager.getDefaultSensor(sensortype));
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Maps the device axes onto the current screen orientation before scaling by gravity, so
		// the native side gets the same x/y sense in every rotation; e.g. at ROTATION_90 the
		// reported x is minus values[1].
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x, y;
			switch (mDisplay.getRotation()) {
				case Surface.ROTATION_90:
					x = -event.values[1];
					y = event.values[0];
					break;
				case Surface.ROTATION_270:
					x = event.values[1];
					y = -event.values[0];
					break;
				case Surface.ROTATION_180:
					x = -event.values[1];
					y = -event.values[0];
					break;
				default:
					x = event.values[0];
					y = event.values[1];
					break;
			}
			// Each axis is divided by standard gravity and z is shifted down by 1, so a device
			// lying flat at rest (values[2] about 9.81) gives z close to 0, while x is also
			// negated.
			onNativeAccel(-x / SensorManager.GRAVITY_EARTH, y / SensorManager.GRAVITY_EARTH, event.values[2] / SensorManager.GRAVITY_EARTH - 1.0f);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void OnSocketError(String whichsocket, String message,
							  Exception e) {
		// Sleeps half a second on the calling thread, then asks for a reconnect only when the
		// global VIDEO_STATUS is 3; in any other status the error is dropped.
		try {
			Thread.sleep(500);
			//出现异常则进行重连
			if(GlobalField.VIDEO_STATUS == 3){
				LogManager.e(TAG,TAG+":OnSocketError======44444444444444444毀掉");
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onErrorReset(){
		// Only acts while VIDEO_STATUS is 2, the status every failure branch in the connect path
		// sets, and turns it into the same reset message those branches send.
		if(GlobalField.VIDEO_STATUS == 2){
			LogManager.e(TAG,TAG+":onErrorReset======" + String.valueOf(2));
			if(handler != null){
				handler.sendEmptyMessage(2);
			}
		}
	}

	//Activity中使用handler
	private static class MyHandler extends Handler {
		Context context;
		/**
		 * Holds the activity weakly; the guard below drops any message that arrives after the
		 * activity has been collected, while the toasts use the separate context field.
		 */
		WeakReference<FireVideoActivity> weakReference;

		public MyHandler(FireVideoActivity activity) {
			this.context = activity;
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogManager.e(TAG,TAG+":handleMessage=====weakReference.get()="+weakReference.get());
			if (weakReference.get() != null) {
				LogManager.e(TAG,TAG+":handleMessage=====msg.arg1="+msg.arg1);
				switch (msg.what) {
					case PLAY_VIDEO://播放视频
						weakReference.get().playVideo();
						break;
					case GET_CAMERALIST_FAILED:
						Toast.makeText(context, "获取相机信息失败", Toast.LENGTH_SHORT).show();
						break;
					// Code 2 shows a toast and then resets to the idle state with the play icon
					// visible.
					case 2://视频获取失败，重置
						Toast.makeText(context, "视频获取失败", Toast.LENGTH_SHORT).show();
						weakReference.get().execute(2);
						break;
					case 3://重连
						weakReference.get().execute(3);
						break;
					case VIDEO_LOAD_OVER:
						LogManager.e(TAG,TAG+":Handler======----------VIDEO_LOAD_OVER------------------------------");
						// Hiding the loading icon is the only thing that removes the endless spin
						// started by showAnimation.
						weakReference.get().loadingIcon.setVisibility(View.GONE);
						break;
				}
			}
		}
	}

	/** 初始化视频实況 */
	private void initRealTimePlayVideo(final CameraInfo cameraInfo) {
		// Connecting blocks, so the whole handshake runs on a Lite.tasks worker; any failure sets
		// VIDEO_STATUS to 2 and posts message 2, which resets the screen on the main thread.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					if (cameraInfo != null) {
						// Both host and command port come from CameraInfo; a port string that is
						// not a number throws NumberFormatException, which the IOException catch
						// below does not handle.
						Socket socket = new Socket(cameraInfo.getForwarderserverip(), Integer.parseInt(cameraInfo.getForwarderservercmdport()));
						// Reads on this socket give up after 10 seconds instead of blocking
						// forever.
						socket.setSoTimeout(10000);
						// Storing can fail when destroyVideo ran while the socket was connecting;
						// storeSocket has then already closed it and the failure path resets.
						if(socket.isConnected() && storeSocket("cmdSocket", socket)){
							//发送请求
							DataProcess.getInstance().sendOpenMediaRealTimeRequest(socket, 8193, cameraInfo);
							//接收视频初始化信息
							receiveRealTimeInitMsg(socket, cameraInfo);
						}else {
							GlobalField.VIDEO_STATUS = 2;
							if(handler != null){
								handler.sendEmptyMessage(2);
							}
						}
					}else {
						GlobalField.VIDEO_STATUS = 2;
						if(handler != null){
							handler.sendEmptyMessage(2);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					GlobalField.VIDEO_STATUS = 2;
					if(handler != null){
						handler.sendEmptyMessage(2);
					}
				}
			}
		};
		Lite.tasks.postRunnable(runnable);
	}

	/** Stores a socket that the worker opened, or closes it when destroyVideo has dropped the map. */
	private synchronized boolean storeSocket(String name, Socket socket) throws IOException {
		// Runs under the same lock as destroyVideo, so a socket is either in the map before
		// teardown closes it, or is closed here after teardown has set the map to null.
		if (socketMap == null) {
			socket.close();
			return false;
		}
		socketMap.put(name, socket);
		return true;
	}

	/** 接收视频初始化信息 */
	private void receiveRealTimeInitMsg(Socket socket, CameraInfo cameraInfo) {
		// Reads the reply to the request sent on the command socket; a missing reply, missing
		// stream info or a zero or negative size each ends in the reset message.
		response response = DataProcess.getInstance().receiveRealTimeMediaCmd(socket);
		if (response != null) {
			streaminfo streamInfo = response.getStreamInfo();
			if (streamInfo != null) {
				int width = streamInfo.getVideowidth();
				int height = streamInfo.getVideoheight();
				LogManager.e(TAG,TAG+":receiveRealTimeInitMsg======videoWidth==" + width+",videoHeight="+height);
				if (width > 0 && height > 0) {
					// The native decoder is sized from the stream's reported dimensions before any
					// media socket exists, so it is ready when surfaceChanged and decode run.
					init(width, height);
					try {
						// 创建数据socket
						Socket dataSocket = new Socket(cameraInfo.getForwarderserverip(), Integer.parseInt(cameraInfo.getForwarderserverdataport()));
						dataSocket.setSoTimeout(10000);
						if(dataSocket.isConnected() && storeSocket("dataSocket", dataSocket)){
							if(handler != null){
								// Playback on the main thread starts only after the data socket is
								// stored, since playVideo looks it up in socketMap.
								handler.sendEmptyMessage(PLAY_VIDEO);
							}
						}else {
							GlobalField.VIDEO_STATUS = 2;
							if(handler != null){
								handler.sendEmptyMessage(2);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						GlobalField.VIDEO_STATUS = 2;
						if(handler != null){
							handler.sendEmptyMessage(2);
						}
					}
				}else {
					GlobalField.VIDEO_STATUS = 2;
					if(handler != null){
						handler.sendEmptyMessage(2);
					}
				}
			}else {
				GlobalField.VIDEO_STATUS = 2;
				if(handler != null){
					handler.sendEmptyMessage(2);
				}
			}
		}else {
			GlobalField.VIDEO_STATUS = 2;
			if(handler != null){
				handler.sendEmptyMessage(2);
			}
		}
	}

	private void initSurfaceHolder(SurfaceView videoSurfaceView) {
		// Example: a 1920-pixel display height gives (1920/5)*2 = 768 pixels of surface height.
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		videoSurfaceView.getHolder().addCallback(this);
		ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
		// Uses 2/5 of the display height, rounded down per step: a height of 1920 gives 384 * 2 =
		// 768.
		lp.height  = (height/5)*2;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		System.out.println(lp.width);
		videoSurfaceView.setLayoutParams(lp);
		LogManager.e(TAG,TAG+":initSurfaceHolder======height =====" + lp.height);
		// initialize clears mJoystickHandler, so it must run before the joystick handler is
		// assigned at the end of this method.
		initialize();
		videoSurfaceView.setFocusable(true);
		videoSurfaceView.setFocusableInTouchMode(true);
		videoSurfaceView.requestFocus();
		// DataProcess listener registration happens before any stream exists, so buffers and
		// errors reach this activity from the first connection on.
		DataProcess.getInstance().addMediaBufferListener(this);
		DataProcess.getInstance().addSocketErrorListener(this);
		DataProcess.getInstance().addErrorResetListener(this);
		LogManager.e(TAG,TAG+":initSurfaceHolder=====1=");

		// So we can call stuff from static callbacks
		mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		// The handler class is chosen by SDK level 12.
		if(Build.VERSION.SDK_INT >= 12) {
			mJoystickHandler = new SDLJoystickHandler_API12();
		} else {
			mJoystickHandler = new SDLJoystickHandler();
		}
		LogManager.e(TAG,TAG+":initSurfaceHolder=====3=");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fire_video_back:
				LogManager.e(TAG,TAG+":onClick======onClick:fire_video_back =====");
				// Leaving clears isPlaying and the global isSocketAlive flag before finishing; the
				// sockets themselves are closed later by onDestroy through destroyVideo.
				isPlaying = false;
				GlobalField.isSocketAlive = false;
				if(mSDLThread != null){
					mSDLThread = null;
				}
				finish();
				break;
			case R.id.fire_play_icon:
				LogManager.e(TAG,TAG+":onClick======onClick:fire_play_icon =====" + isFullScreenPlay + "," + isPlaying);
				// The play button starts a connection only in windowed mode and when nothing is
				// playing; VIDEO_STATUS 1 is set before execute(1) runs initVideo.
				if(!isFullScreenPlay){
					if(!isPlaying){
						GlobalField.VIDEO_STATUS = 1;
						execute(1);
					}
				}
				break;
			case R.id.fire_full_screenIcon:
				LogManager.e(TAG,TAG+":onClick======onClick:fire_full_screenIcon =====");
				fullScreenSetting();
				break;
		}
	}

	//全屏按钮设置
	private void fullScreenSetting(){
		// Toggling is ignored until a stream plays; each branch changes orientation, window flags
		// and the visibility of the description, grid and title together.
		if (isPlaying) {
			//由全屏------》非全屏
			if (isFullScreenPlay) {
				if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				{
					// 如果不是竖屏状态, 点击后变为竖屏
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				cameraDescriptText.setVisibility(View.VISIBLE);
				videoGridView.setVisibility(View.VISIBLE);
				deviceTitle.setVisibility(View.VISIBLE);
				LogManager.e(TAG,TAG+":fullScreenSetting======jdo====fullScreenSetting:竖屏height =====,height="+this.getWindowManager().getDefaultDisplay().getHeight());
				// setFullScreen is passed the flag's old value, so true here means leaving full
				// screen and sets the windowed size; the flag is flipped only afterwards.
				setFullScreen(videoSurfaceView, isFullScreenPlay);
				isFullScreenPlay = false;
			} else {
				//如果是竖屏, 点击后变为横屏
				if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					// 如果不是横屏状态, 点击后变为横屏
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				cameraDescriptText.setVisibility(View.GONE);
				videoGridView.setVisibility(View.GONE);
				deviceTitle.setVisibility(View.GONE);
				LogManager.e(TAG,TAG+":fullScreenSetting======jdo====fullScreenSetting:横屏height =====,height="+this.getWindowManager().getDefaultDisplay().getHeight());

				setFullScreen(videoSurfaceView, isFullScreenPlay);
				isFullScreenPlay = true;
			}
		}
	}

	//播放动画
	private void showAnimation(View view) {
		//初始化状态值
		isFristPreview = true;
		loadingIcon.setVisibility(View.VISIBLE);
		// Spins the view once per 1000 ms with a linear interpolator and infinite repeat; the
		// animator is not kept, so only hiding the icon ends the visible spin.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(Animation.INFINITE);
		animator.setDuration(1000);
		animator.start();
	}

	/** 播放视频 */
	private void playVideo() {
		// Returns quietly after teardown; otherwise a missing or unconnected data socket only
		// produces a "播放失败" toast.
		if(socketMap == null){
			return;
		}
		Socket socket = socketMap.get("dataSocket");
		if (socket!= null && socket.isConnected()) {
			isPlaying = true;
			// The surface is set to GONE and then VISIBLE after re-registering the DataProcess
			// listeners.
			videoSurfaceView.setVisibility(View.GONE);
			DataProcess.getInstance().addMediaBufferListener(this);
			DataProcess.getInstance().addSocketErrorListener(this);
			DataProcess.getInstance().addErrorResetListener(this);
			videoSurfaceView.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(FireVideoActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogManager.v(TAG,TAG+":surfaceCreated======surfaceCreated()");
		// setType has no effect on API 11 and later.
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		LogManager.v(TAG,TAG+":surfaceChanged======surfaceChanged()");
		// Surface changes before the data socket is connected and isPlaying is set are ignored, so
		// the native side is only sized and the SDL thread only started for a live stream.
		if(socketMap == null){
			return;
		}
		Socket socket = socketMap.get("dataSocket");
		if (socket!= null && socket.isConnected()) {
			if(isPlaying){
				fullIcon.setVisibility(View.VISIBLE);
				int sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565 by default
				switch (format) {
					case PixelFormat.A_8:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format A_8");
						break;
					case PixelFormat.LA_88:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format LA_88");
						break;
					case PixelFormat.L_8:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format L_8");
						break;
					case PixelFormat.RGBA_4444:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGBA_4444");
						sdlFormat = 0x15421002; // SDL_PIXELFORMAT_RGBA4444
						break;
					case PixelFormat.RGBA_5551:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGBA_5551");
						sdlFormat = 0x15441002; // SDL_PIXELFORMAT_RGBA5551
						break;
					case PixelFormat.RGBA_8888:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGBA_8888");
						sdlFormat = 0x16462004; // SDL_PIXELFORMAT_RGBA8888
						break;
					case PixelFormat.RGBX_8888:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGBX_8888");
						sdlFormat = 0x16261804; // SDL_PIXELFORMAT_RGBX8888
						break;
					case PixelFormat.RGB_332:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGB_332");
						sdlFormat = 0x14110801; // SDL_PIXELFORMAT_RGB332
						break;
					case PixelFormat.RGB_565:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGB_565");
						break;
					case PixelFormat.RGB_888:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format RGB_888");
						sdlFormat = 0x16161804; // SDL_PIXELFORMAT_RGB888
						break;
					default:
						LogManager.v(TAG,TAG+":surfaceChanged======pixel format unknown " + format);
						break;
				}

				LogManager.e(TAG,TAG+":surfaceChanged======jdo====Window size:" + width + "x" + height);
				onNativeResize(width, height, sdlFormat);

				// The surface is marked ready before handleResume, because handleResume acts only
				// when mIsSurfaceReady is true; the first time, mIsPaused is still false from
				// initialize and nothing resumes.
				mIsSurfaceReady = true;
				onNativeSurfaceChanged();
				// Back from surfaceDestroyed: frames and errors reach this screen again, and the
				// native side and the sensor resume.
				DataProcess.getInstance().addMediaBufferListener(this);
				DataProcess.getInstance().addSocketErrorListener(this);
				DataProcess.getInstance().addErrorResetListener(this);
				handleResume();

				// Only one SDL thread is started per stream; reset, reconnectReset and
				// destroyVideo clear the field so the next surfaceChanged after a new connection
				// starts another.
				if (mSDLThread == null) {
					// Start the media data thread and enable sensor input for the first time
					mSDLThread = new Thread(new SDLMain(), "SDLThread"+System.currentTimeMillis());
					FireVideoActivity.this.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
					mSDLThread.start();
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogManager.v(TAG,TAG+":surfaceDestroyed======surfaceDestroyed()");
		// handlePause must run before mIsSurfaceReady is cleared, since it pauses the native side
		// only while the surface is still marked ready.
		handlePause();
		mIsSurfaceReady = false;
		onNativeSurfaceDestroyed();

		// Removing these listeners keeps frames away from the decoder while there is no surface;
		// surfaceChanged adds them back.
		DataProcess.getInstance().removeMediaBufferListener(this);
		DataProcess.getInstance().removeSocketErrorListener(this);
		DataProcess.getInstance().removeErrorResetListener(this);
	}

	@Override
	public void OnMediaBufferData(byte[] mbuffer, int count) {
		LogManager.e(TAG,TAG+":OnMediaBufferData======" + Thread.currentThread().getName() + "=========");
		LogManager.e(TAG,TAG+":OnMediaBufferData======" + String.valueOf(Thread.activeCount()));
		// Runs as the registered MediaBufferDataListener; each non-null buffer of count bytes is
		// passed to the native decoder, and a null buffer is ignored.
		if (mbuffer != null) {
			// Reads mbuffer[0] to mbuffer[4], so a buffer shorter than five bytes would throw
			// here; a match while isFristPreview is true sends VIDEO_LOAD_OVER and clears the
			// flag.
			if(mbuffer[0] == 0 && mbuffer[1] == 0 && mbuffer[2] == 0 && mbuffer[3] == 1){
				if(mbuffer[4] == 103){
					if(isFristPreview){
						if(handler != null){
							handler.sendEmptyMessage(VIDEO_LOAD_OVER);
						}
						isFristPreview = false;
					}
				}
			}
			decode(mbuffer, count);
			if(handler != null){
				// Sent after every decoded buffer as well, so the loading icon is hidden on the
				// first buffer whether or not it matched the check above.
				handler.sendEmptyMessage(VIDEO_LOAD_OVER);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogManager.e(TAG,TAG+":onDestroy======onDestroy");
		if (handler != null) {
			// Pending messages are dropped and the field nulled, so worker threads that test
			// handler != null stop posting to a finished activity.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Sockets are closed and the native side quit before the maps and views are released.
		destroyVideo();
		if(cameraInfoMap != null){
			cameraInfoMap.clear();
			cameraInfoMap= null;
		}
		videoBack = null;
		playIcon = null;
		fullIcon = null;
		loadingIcon = null;
		cameraDescriptText = null;
		deviceTitle = null;
		videoGridView = null;
		videoSurfaceView = null;
		INSTANCE = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Choosing another camera first tears down the current stream with VIDEO_STATUS 5; the new
		// camera is only stored, and the user must press play to connect to it.
		GlobalField.VIDEO_STATUS = 5;
		execute(5);
		// The tag is expected to be the FireVideoHolder that FireVideoAdapter sets on each grid
		// cell; a cell without one changes nothing beyond the reset.
		FireVideoAdapter.FireVideoHolder holder = (FireVideoAdapter.FireVideoHolder) view.getTag();
		if (holder != null) {
			CameraInfo cameraInfo = holder.cameraInfo;
			if (cameraInfo != null) {
				//设置摄像头描述信息
				cameraDescriptText.setText(cameraInfo.getPosition());
				if (cameraInfoMap != null) {
					cameraInfoMap.put("cameraInfo", cameraInfo);
				}
			}
		}
	}

	//初始化视频播放
	private void initVideo(CameraInfo camera) {
		// A previous destroyVideo leaves socketMap null, so it is recreated here before the worker
		// tries to store new sockets.
		if (socketMap == null) {
			socketMap = new HashMap<>();
		}
		playIcon.setVisibility(View.GONE);
		//播放动画
		showAnimation(loadingIcon);
		initRealTimePlayVideo(camera);
	}

	/** 重置状态 */
	private void reset(){
		// The surface is hidden and shown again around re-registering the listeners, then the idle
		// controls are restored before destroyVideo closes the sockets and quits the native side.
		DataProcess.getInstance().removeMediaBufferListener(this);
		DataProcess.getInstance().removeSocketErrorListener(this);
		DataProcess.getInstance().removeErrorResetListener(this);
		isPlaying = false;
		videoSurfaceView.setVisibility(View.GONE);
		DataProcess.getInstance().addMediaBufferListener(this);
		DataProcess.getInstance().addSocketErrorListener(this);
		DataProcess.getInstance().addErrorResetListener(this);
		videoSurfaceView.setVisibility(View.VISIBLE);

		playIcon.setVisibility(View.VISIBLE);
		fullIcon.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.GONE);
		isFristPreview = false;

		destroyVideo();
		if(mSDLThread != null) mSDLThread = null;
	}

	private void reconnectReset(){
		// Like reset, but the surface visibility is left alone and the play icon stays hidden,
		// because execute(3) calls initVideo right after this.
		DataProcess.getInstance().removeMediaBufferListener(this);
		DataProcess.getInstance().removeSocketErrorListener(this);
		DataProcess.getInstance().removeErrorResetListener(this);
		isPlaying = false;

		DataProcess.getInstance().addMediaBufferListener(this);
		DataProcess.getInstance().addSocketErrorListener(this);
		DataProcess.getInstance().addErrorResetListener(this);

		fullIcon.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.GONE);
		isFristPreview = false;

		destroyVideo();
		if(mSDLThread != null) mSDLThread = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes the activity; false is returned in
		// every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			isPlaying = false;
			GlobalField.isSocketAlive = false;
			if(mSDLThread != null) mSDLThread = null;
			finish();
		}
		return false;
	}

	/** 关闭socket并释放视频 */
	private synchronized void destroyVideo() {
		LogManager.e(TAG,TAG+":destroyVideo=====onDestroy()");
		// Data socket first, then command socket, each shut down in both directions before
		// closing; an IOException leaves the map in place and skips the clear.
		if (socketMap != null) {
			Socket cmdSocket = socketMap.get("cmdSocket");
			Socket dataSocket = socketMap.get("dataSocket");
			try {
				if (dataSocket != null && dataSocket.isConnected()) {
					dataSocket.shutdownOutput();
					dataSocket.shutdownInput();
					dataSocket.close();
				}
				if (cmdSocket != null && cmdSocket.isConnected()) {
					cmdSocket.shutdownOutput();
					cmdSocket.shutdownInput();
					cmdSocket.close();
				}
				// A null map afterwards is the signal that makes storeSocket close late sockets
				// and makes playVideo and surfaceChanged return early.
				socketMap.clear();
				socketMap = null;
			} catch (IOException e) {
				e.printStackTrace();
				LogManager.e(TAG,TAG+":destroyVideo=====" + e.getMessage());
			}
		}
		// The native side is told to quit whether or not the map existed, and initialize then
		// resets the static flags, thread, audio track and joystick handler.
		nativeQuit();
		initialize();
	}


	//设置窗口大小
	private void setFullScreen(VideoSurfaceView surfaceView, boolean isFullScreen) {
		// True means leaving full screen: the height is two fifths of the display width, e.g. a
		// width of 1920 gives (1920/5)*2 = 768.
		if (isFullScreen) {
			WindowManager wm = this.getWindowManager();
			int height = wm.getDefaultDisplay().getHeight();
			int width = wm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.height  = (width/5)*2;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			LogManager.e(TAG,TAG+":setFullScreen=====jdo====setFullScreen:width =====" + lp.width + ",height="+height+",lp.height="+lp.height);
			System.out.println(lp.width);
			surfaceView.setLayoutParams(lp);
		} else {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			// Both MATCH_PARENT, so the surface fills the full-screen window.
			lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			LogManager.e(TAG,TAG+":setFullScreen=====jdo====setFullScreen:width =====" + lp.width + ",lp.height="+lp.height);
			System.out.println(lp.width);
			surfaceView.setLayoutParams(lp);
		}
	}

	/**
	 * 发送消息请求播放实時媒體流
	 *
	 * @param cameraInfo
	 */
	private void sendMessageToRequestMediaData(CameraInfo cameraInfo) {
		// Runs on the SDL thread; it returns without a request after teardown, and sends nothing
		// when no data socket was stored.
		if(socketMap == null){
			return;
		}
		Socket socket = socketMap.get("dataSocket");
		if (socket != null) {
			// The request goes out on the data socket, and receiving then continues on this same
			// thread inside DataProcess.
			DataProcess.getInstance().sendOpenMediaRealTimeRequest(socket, 8195, cameraInfo);
			//接收视频数据
			receiveMediaData(socket, "realData");
		}
	}

	/**
	 * 接收数据
	 *
	 * @param socket
	 */
	private void receiveMediaData(Socket socket, String type) {
		// The "realData" type string is passed through unchanged to DataProcess.
		DataProcess.getInstance().receiveMediaData(socket, type);
	}

	// Audio
	private static AudioTrack mAudioTrack;

	// Setup
	private static Display mDisplay;
	/* The SDL thread */
	private static Thread mSDLThread;

	// Sensors
	private static SensorManager mSensorManager;

	// Audio
	public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
		// Returns 0 on success and -1 when the track cannot be initialised; once a track exists,
		// later calls reuse it whatever rate and format they ask for.
		int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		// The buffer is rounded up to whole frames: with a minimum of 3530 bytes and 16-bit stereo
		// (4-byte frames), (3530 + 3) / 4 = 883 frames, and that value replaces a smaller
		// requested one.
		int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

		LogManager.e(TAG,TAG+":audioInit======SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " " + ((float)sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");

		// Let the user pick a larger buffer if they really want -- but ye
		// gods they probably shouldn't, the minimums are horrifyingly high
		// latency already
		desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);

		// Construction can return without an exception yet leave the track uninitialised, so its
		// state is checked before play.
		if (mAudioTrack == null) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);

			// Instantiating AudioTrack can "succeed" without an exception and the track may still be invalid

			if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				LogManager.e(TAG,TAG+":audioInit======Failed during initialization of Audio Track");
				mAudioTrack = null;
				return -1;
			}

			mAudioTrack.play();
		}

		LogManager.e(TAG,TAG+":audioInit======SDL audio: got " + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " + ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " + ((float)mAudioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");

		return 0;
	}

	public static void audioWriteShortBuffer(short[] buffer) {
		// Writes until the whole array is queued: a partial write advances i, a zero result waits
		// 1 ms and retries, and a negative result logs and gives up. mAudioTrack must have been
		// set by a successful audioInit.
		for (int i = 0; i < buffer.length; ) {
			int result = mAudioTrack.write(buffer, i, buffer.length - i);
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				LogManager.e(TAG,TAG+":audioWriteShortBuffer======SDL audio: error return from write(short)");
				return;
			}
		}
	}

	public static void audioWriteByteBuffer(byte[] buffer) {
		// Same loop as the short version, for 8-bit or raw byte data.
		for (int i = 0; i < buffer.length; ) {
			int result = mAudioTrack.write(buffer, i, buffer.length - i);
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch(InterruptedException e) {
				}
			} else {
				LogManager.e(TAG,TAG+":audioWriteByteBuffer======SDL audio: error return from write(byte)");
				return;
			}
		}
	}

	public static void audioQuit() {
		// Stops and drops the track so the next audioInit builds a new one.
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack = null;
		}
	}

	// Input

	public static int[] inputGetInputDeviceIds(int sources) {
		// Keeps only devices whose source bits overlap the mask; e.g. three devices of which one
		// matches return an array of length 1, and unknown ids are skipped.
		int[] ids = InputDevice.getDeviceIds();
		int[] filtered = new int[ids.length];
		int used = 0;
		for (int i = 0; i < ids.length; ++i) {
			InputDevice device = InputDevice.getDevice(ids[i]);
			if ((device != null) && ((device.getSources() & sources) != 0)) {
				filtered[used++] = device.getId();
			}
		}
		return Arrays.copyOf(filtered, used);
	}

	// Joystick glue code, just a series of stubs that redirect to the SDLJoystickHandler instance

	private static SDLJoystickHandler mJoystickHandler;

	public static boolean handleJoystickMotionEvent(MotionEvent event) {
		// Delegates to the handler set in initSurfaceHolder; after initialize clears it, it stays
		// null until initSurfaceHolder runs again.
		return mJoystickHandler.handleMotionEvent(event);
	}

	public static void pollInputDevices() {
		// Polling happens only while an SDL thread is recorded.
		if (mSDLThread != null) {
			mJoystickHandler.pollInputDevices();
		}
	}

	public static void flipBuffers() {
		nativeFlipBuffers();
	}

	public static Context getContext() {
		return INSTANCE;
	}

	// Are we paused?
	private static boolean mIsPaused, mIsSurfaceReady, mHasFocus;

	private static void initialize() {
		// The static nature of the singleton and Android quirkyness force us to initialize everything here
		// Otherwise, when exiting the app and returning to it, these variables *keep* their pre exit values
		mJoystickHandler = null;
		mSDLThread = null;
		mAudioTrack = null;
		mIsPaused = false;
		mIsSurfaceReady = false;
		// In this class mHasFocus is only ever set to true, so handleResume in effect depends on
		// mIsPaused and mIsSurfaceReady.
		mHasFocus = true;
	}

	//多媒体数据播放
	class SDLMain implements Runnable {
		@Override
		public void run() {
			// Run on mSDLThread; cameraInfoMap is null after onDestroy, and in that case nothing
			// is requested.
			if (cameraInfoMap != null) {
				CameraInfo cameraInfo = cameraInfoMap.get("cameraInfo");
				sendMessageToRequestMediaData(cameraInfo);
			}
		}
	}

	public static Surface getNativeSurface() {
		// Returns null once onDestroy has cleared INSTANCE.
		if (INSTANCE == null) {
			return null;
		}
		return INSTANCE.videoSurfaceView.getHolder().getSurface();
	}

	public static boolean setActivityTitle(String title) {
		// setActivityTitle and sendMessage always return true without acting, and showTextInput
		// always returns false.
		return true;
	}

	public static boolean sendMessage(int command, int param) {
		return true;
	}

	//判断是否需要展示软键盘
	public static boolean showTextInput(int x, int y, int w, int h) {
		return false;
	}

	public static void handlePause() {
		// Pauses at most once: mIsPaused blocks repeats, and nothing happens before a surface is
		// ready; the accelerometer is turned off with the native side.
		if (!mIsPaused && mIsSurfaceReady) {
			mIsPaused = true;
			FireVideoActivity.nativePause();
			if (INSTANCE != null) {
				INSTANCE.enableSensor(Sensor.TYPE_ACCELEROMETER, false);
			}
		}
	}

	public static void handleResume() {
		// The counterpart to handlePause: it acts only after a pause, with a ready surface and
		// focus, and turns the accelerometer back on.
		if (mIsPaused && mIsSurfaceReady && mHasFocus) {
			mIsPaused = false;
			FireVideoActivity.nativeResume();
			if (INSTANCE != null) {
				INSTANCE.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
			}
		}
	}

	public static void handleNativeExit() {
		// Clears the thread record and finishes the live activity, if any.
		mSDLThread = null;
		if (INSTANCE != null) {
			INSTANCE.finish();
		}
	}

	public static native void nativeFlipBuffers();
	public static native void nativeLowMemory();
	/**
	 * nativePause and nativeResume are paired by handlePause and handleResume; nativeQuit is
	 * issued by destroyVideo.
	 */
	public static native void nativePause();
	public static native void nativeQuit();
	public static native void nativeResume();

	/**
	 * Receives the gravity-scaled, rotation-corrected values from onSensorChanged.
	 */
	public static native void onNativeAccel(float x, float y, float z);
	public static native void onNativeKeyDown(int keycode);
	public static native void onNativeKeyUp(int keycode);
	public static native void onNativeKeyboardFocusLost();
	/**
	 * Called from surfaceChanged with the window size and the format code chosen from the
	 * surface's PixelFormat.
	 */
	public static native void onNativeResize(int x, int y, int format);
	public static native int onNativePadDown(int device_id, int keycode);
	public static native int onNativePadUp(int device_id, int keycode);
	public static native void onNativeJoy(int device_id, int axis,
											 float value);
	public static native void onNativeHat(int device_id, int hat_id,
											 int x, int y);
	public static native void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x, float y, float p);
	public static native void onNativeSurfaceDestroyed();
	public static native void onNativeSurfaceChanged();
	public static native int nativeAddJoystick(int device_id, String name, int is_accelerometer, int nbuttons, int naxes, int nhats, int nballs);
	public static native int nativeRemoveJoystick(int device_id);

	/**
	 * Called on the socket worker with the stream size from the init reply, before the data socket
	 * opens.
	 */
	public static native void init(int videoWidth, int videoHeight);
	public static native void nativeDestroy(); // not destroy(): android-all's Context has a destroy() of its own
	/**
	 * Called with each received media buffer and its valid length.
	 */
	public static native void decode(byte[] data, int length);
}
