/*
 * Reports an app crash to the server once, then passes it on. The constructor keeps the earlier
 * default handler; the first uncaught exception builds a signed report of message, stack frames,
 * device and version data, posts it asynchronously, waits a second and delegates.
 */
package com.galmera.gameplus.exception;

import android.content.Context;

import com.galmera.gameplus.Version;
import com.galmera.gameplus.api.impl.network.GLPostRequest;
import com.galmera.gameplus.api.impl.network.GLRequestExecutor;
import com.galmera.gameplus.config.Assembly;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.network.RequestConstant;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.SignUtil;
import com.tellanix.ghomelog.model.IMEIUtil;

import java.util.Map;

/**
 * 未捕获异常处理，将崩溃信息上报到服务器
 */
public class GamePlusExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Static, so it is shared by all instances; once true, later crashes send nothing.
	 */
	private static Boolean send = false;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context context = null;

	// 构造方法
	public GamePlusExceptionHandler(Context context) {
		this.context = context; // 获取主类中的上下文
		// Read at construction, before this object can be installed, so it holds the earlier
		// handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/* 当有未被捕捉的异常时调用 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		LogDebugger.println("exception:" + ex.getMessage());

		// 同步多线程，只上报一次
		synchronized (send) {
			if (send == false) {
				send = true;
				sendCrashReport(ex);
			}
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		mDefaultHandler.uncaughtException(thread, ex);
	}

	/* 异常上传请求 */
	private void sendCrashReport(Throwable ex) {

		// When crash reporting is off, nothing is sent, yet the flag is already true, so no later
		// crash retries.
		if (Assembly.sendReportWhenCrash == false) {
			return;
		}

		StringBuffer sb = new StringBuffer();

		sb.append(ex.getMessage());

		StackTraceElement[] stack_elments = ex.getStackTrace();
		for (int i = 0; i < stack_elments.length; i++) {
			// Frames join with no separator: message "x" with frames "a" and "b" gives "xab"; a
			// null message appends "null".
			sb.append(stack_elments[i].toString());
			LogDebugger.println(stack_elments[i].toString());

		}
		// 获取APP版本信息
		String game_version = ManifestUtil.getApkVersionName(context);
		// 获取设备ID
		String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
		// Appending an empty string turns a null id into the text "null" before encoding.
		deviceid = deviceid + "";
		deviceid = EncoderUtil.encode(deviceid);
		String error_info = sb.toString();// 异常信息

		// 组装和请求网址
		String params = "deviceid=" + deviceid + "&error_info=" + EncoderUtil.encode(error_info)
				+ "&game_version=" + game_version + "&sdk_version="
				+ Version.VERSION + "&system_type=android";
		String sign = SignUtil.sign(Config.RANDOM_KEY, params);
		String url = RequestConstant.getExceptionReportUrl();

		GLRequestExecutor.doAsync(new GLPostRequest(url, params, sign) {

			@Override
			protected void onSuccess(Map<?, ?> data) {
				LogDebugger.println("send exception message to server success.");
			}

			@Override
			protected void onFailure(Map<?, ?> data) {
				LogDebugger.println("send exception message to server failure.");
			}
		});
	}
}
