/*
 * All state is static, so the engine serves one activity and one recording at a time. The host
 * activity forwards its onRequestPermissionsResult and onActivityResult calls here: the first
 * passes from the microphone answer to the screen-capture request, and the second turns the
 * granted intent into a projection and sets the status to READY. startRecord needs that projection
 * and moves to RECORDING. stopRecord and release return to IDLE and give up the projection. Every
 * start and stop outcome goes to the listener passed to startRecord.
 */
package com.velrizo.gshare.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.velrizo.gshare.listener.GShareRecordListener;
import com.velrizo.gshare.util.GShareBaseUtility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Screen recording: the screen-capture permission (MediaProjection) is asked for by
 * initRecordService, after the microphone permission; startRecord mirrors the screen into a
 * virtual display whose surface MediaRecorder encodes to an MP4 file. A projection serves one
 * recording, so initRecordService is called again before the next one.
 */
public class GRecordEngine
{
	public static final int RECORD_STATUS_IDLE = 0;        // no capture permission yet
	public static final int RECORD_STATUS_READY = 1;       // permission granted, not recording
	public static final int RECORD_STATUS_RECORDING = 2;

	/**
	 * Request codes the host passes back; both result handlers ignore any other code.
	 */
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 10201;
	private static final int REQUEST_CODE_RECORD_AUDIO = 10202;

	/**
	 * Activity used for the permission requests, the output directory and the display metrics;
	 * destroyRecordService clears it.
	 */
	private static Activity sm_activity = null;
	private static MediaProjectionManager sm_projectionManager = null;
	private static MediaProjection sm_projection = null;
	private static MediaRecorder sm_recorder = null;
	private static VirtualDisplay sm_virtualDisplay = null;
	private static RandomAccessFile sm_outputFile = null;
	private static GShareRecordListener sm_listener = null;
	/**
	 * Decides whether MediaRecorder gets a microphone track; set from the permission answer.
	 */
	private static boolean sm_bRecordAudio = false;
	/**
	 * Path of the current or last video. It stays set after a successful stop so getRecordFilePath
	 * can return it, and is cleared when the file is deleted.
	 */
	private static String sm_strRecordFilePath = null;
	private static int sm_nRecordStatus = RECORD_STATUS_IDLE;

	public static void initRecordService(Activity activity)
	{
		sm_activity = activity;
		sm_projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		// below API 23 the microphone permission is granted at install
		if (Build.VERSION.SDK_INT >= 23
				&& activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			// The screen-capture request then waits until onRequestPermissionsResult brings the
			// answer.
			activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
		}
		else
		{
			sm_bRecordAudio = true;
			requestScreenCapture();
		}
	}

	private static void requestScreenCapture()
	{
		sm_activity.startActivityForResult(sm_projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
	}

	/**
	 * The microphone answer: without it the video is recorded without sound.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Ignores other request codes and answers that arrive after destroyRecordService.
		if (requestCode != REQUEST_CODE_RECORD_AUDIO || sm_activity == null)
		{
			return;
		}

		// A denied or empty answer still goes on to the screen-capture request, with sound turned
		// off.
		sm_bRecordAudio = grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		requestScreenCapture();
	}

	/**
	 * The screen-capture answer.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE_SCREEN_CAPTURE || sm_projectionManager == null)
		{
			return;
		}

		// A refusal leaves sm_projection as it was, which is null after any release.
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			sm_projection = sm_projectionManager.getMediaProjection(resultCode, data);
		}
		if (sm_projection != null)
		{
			// required before capturing; the user may also end the projection from the system UI
			sm_projection.registerCallback(new MediaProjection.Callback()
			{
				@Override
				public void onStop()
				{
					// Only a stop during a recording is turned into stopRecord, so the listener
					// still hears how the recording ended.
					if (sm_nRecordStatus == RECORD_STATUS_RECORDING)
					{
						stopRecord();
					}
				}
			}, new Handler(Looper.getMainLooper()));
		}

		GShareBaseUtility.doLogger("screen capture permission result: " + resultCode + ", projection: " + sm_projection);
		// Only IDLE moves to READY; if a recording is running, its status is kept.
		if (sm_projection != null && sm_nRecordStatus == RECORD_STATUS_IDLE)
		{
			sm_nRecordStatus = RECORD_STATUS_READY;
		}
	}

	public static void startRecord(GShareRecordListener recordListener)
	{
		// Stored before the checks so that start failures and the later stop result reach this
		// listener.
		sm_listener = recordListener;

		if (sm_nRecordStatus == RECORD_STATUS_RECORDING)
		{
			startFailed("正在录屏中。");
			return;
		}

		if (sm_projection == null)
		{
			startFailed("未获得录屏权限。");
			return;
		}

		try
		{
			// Videos go to a "record" folder in the app's external files directory, named by the
			// start time in milliseconds.
			File dir = new File(sm_activity.getExternalFilesDir(null), "record");
			dir.mkdirs();
			sm_strRecordFilePath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
			// The "rw" mode creates the file so its descriptor can be handed to MediaRecorder.
			sm_outputFile = new RandomAccessFile(sm_strRecordFilePath, "rw");

			// Sizes are rounded down to even numbers: a 1081 x 2341 screen records at 1080 x 2340.
			DisplayMetrics metrics = sm_activity.getResources().getDisplayMetrics();
			// the encoder wants even sizes
			int nWidth = metrics.widthPixels / 2 * 2;
			int nHeight = metrics.heightPixels / 2 * 2;

			// MediaRecorder needs its sources set before the output format and its encoders after
			// it. The audio source and encoder are set only when the microphone permission was
			// granted.
			sm_recorder = new MediaRecorder();
			if (sm_bRecordAudio)
			{
				sm_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			sm_recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			sm_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			sm_recorder.setOutputFile(sm_outputFile.getFD());
			sm_recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (sm_bRecordAudio)
			{
				sm_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			sm_recorder.setVideoSize(nWidth, nHeight);
			sm_recorder.setVideoFrameRate(30);
			// Five bits per pixel each second: 1080 x 2340 gives 12,636,000 bit/s.
			sm_recorder.setVideoEncodingBitRate(5 * nWidth * nHeight);
			// prepare has to come before getSurface, whose surface the virtual display draws into.
			sm_recorder.prepare();

			// AUTO_MIRROR makes the virtual display copy the default screen into the recorder's
			// surface.
			sm_virtualDisplay = sm_projection.createVirtualDisplay("GRecordEngine", nWidth, nHeight, metrics.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, sm_recorder.getSurface(), null, null);
			if (sm_virtualDisplay == null)
			{
				throw new IllegalStateException("no virtual display");
			}
			sm_recorder.start();
		}
		catch (Exception e)
		{
			// Any failure undoes everything and removes the partial file. release also stops the
			// projection, so initRecordService is needed again before another try.
			GShareBaseUtility.doLogger("start record failed: " + e);
			release();
			deleteRecordFile();
			startFailed("录屏启动失败：" + e.getMessage());
			return;
		}

		// RECORDING is set only after start succeeded.
		sm_nRecordStatus = RECORD_STATUS_RECORDING;
		if (sm_listener != null)
		{
			sm_listener.onStartRecordSuccess();
		}
	}

	private static void startFailed(String strErrMsg)
	{
		if (sm_listener != null)
		{
			sm_listener.onStartRecordFailed(strErrMsg);
		}
	}

	/**
	 * Ends the recording. Returns whether a video file was made; the listener hears the same.
	 */
	public static boolean stopRecord()
	{
		// When nothing is recording, this is reported as an end failure and nothing is released.
		if (sm_nRecordStatus != RECORD_STATUS_RECORDING)
		{
			if (sm_listener != null)
			{
				sm_listener.onEndRecordFailed("当前没有在录屏。");
			}
			return false;
		}

		String strError = null;
		try
		{
			sm_recorder.stop();
		}
		catch (RuntimeException e)
		{
			// no frame was recorded: the file is unusable
			strError = "录屏失败：" + e.getMessage();
		}
		// Runs whether or not stop succeeded; it also ends the projection and sets the status to
		// IDLE.
		release();

		// Catches a stop that returned without leaving a file behind.
		if (strError == null && !new File(sm_strRecordFilePath).isFile())
		{
			strError = "录屏文件未生成。";
		}

		if (strError != null)
		{
			deleteRecordFile();
			if (sm_listener != null)
			{
				sm_listener.onEndRecordFailed(strError);
			}
			return false;
		}

		if (sm_listener != null)
		{
			sm_listener.onEndRecordSuccess(sm_strRecordFilePath);
		}
		// The path stays set, so getRecordFilePath still returns this video.
		return true;
	}

	/**
	 * Frees the recorder, the virtual display and the projection (which serves one recording).
	 */
	private static void release()
	{
		if (sm_recorder != null)
		{
			sm_recorder.release();
			sm_recorder = null;
		}
		if (sm_virtualDisplay != null)
		{
			sm_virtualDisplay.release();
			sm_virtualDisplay = null;
		}
		if (sm_outputFile != null)
		{
			try
			{
				sm_outputFile.close();
			}
			catch (IOException e)
			{
				GShareBaseUtility.doLogger("close record file failed: " + e.getMessage());
			}
			sm_outputFile = null;
		}
		if (sm_projection != null)
		{
			sm_projection.stop();
			sm_projection = null;
		}
		// Every cleanup, successful or not, ends in IDLE and not READY, because the projection is
		// gone.
		sm_nRecordStatus = RECORD_STATUS_IDLE;
	}

	private static void deleteRecordFile()
	{
		if (sm_strRecordFilePath != null)
		{
			// The result of delete is ignored; the path is cleared either way.
			new File(sm_strRecordFilePath).delete();
			sm_strRecordFilePath = null;
		}
	}

	public static String getRecordFilePath()
	{
		return sm_strRecordFilePath;
	}

	public static int getRecordStatus()
	{
		return sm_nRecordStatus;
	}

	/**
	 * Ends any recording without a result and forgets the activity.
	 */
	public static void destroyRecordService()
	{
		// Stops the encoder before release so the file gets finished; a failure is only logged,
		// and the file and its path are kept.
		if (sm_nRecordStatus == RECORD_STATUS_RECORDING)
		{
			try
			{
				sm_recorder.stop();
			}
			catch (RuntimeException e)
			{
				GShareBaseUtility.doLogger("stop record failed: " + e.getMessage());
			}
		}
		release();
		// The listener is dropped, so no end callback is made.
		sm_listener = null;
		sm_activity = null;
		sm_projectionManager = null;
	}
}
