/*
 * Formats and writes Android log messages under one fixed tag prefix. Each public level method (v,
 * d, i, w, e) builds its text with one of the two getContent overloads, chosen by the static
 * mCustomTagOpen flag, then passes it to the matching print overload, which maps the priority to a
 * Log call. When the flag is set, the text is prefixed with the calling thread's id and the file,
 * line and method of one stack frame read by getNameFromTrace. sysinfo separately gathers device
 * build fields into one string.
 */
package com.velrizo.gshare.util;

import android.os.Build;
import android.util.Log;

public class GShareLogUtils {

	private static final String TAG = "[GBase-GShare]";
	/**
	 * Every level method reads this to choose between the prefixed getContent(format, 4, values)
	 * and plain String.format output; nothing in this class assigns it after initialization.
	 */
	private static boolean mCustomTagOpen = true;// 定义需要打印的内容版式，默认打印自定义内容版式
	
	/**
	 * 打印调试信息
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void d(final String format, Object... values) {
		String content = "";
		if (mCustomTagOpen)
			content = getContent(format, 4, values);
		else
			content = getContent(format, values);
		print(Log.DEBUG, content);
	}

	/**
	 * 打印调试信息
	 * @param tag 日志信息所属类，一般是类名
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void d(final String tag, final String format, Object... values) {
		print(Log.DEBUG, tag, mCustomTagOpen ? getContent(format, 4, values)
				: getContent(format, values));
	}

	/**
	 * 打印日志信息
	 */
	public static void doLogger(String msg) {
		// With no values, a lone '%' in msg makes String.format throw, so getContent returns msg
		// unchanged and it is still logged, while '%%' is logged as '%'.
		print(Log.INFO, "doLogger()", getContent(msg));
	}

	/**
	 * 打印错误信息
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void e(final String format, Object... values) {
		String content = "";
		if (mCustomTagOpen)
			content = getContent(format, 4, values);
		else
			content = getContent(format, values);
		print(Log.ERROR, content);
	}
	
	/**
	 * 打印错误信息
	 * @param tag 日志信息所属类，一般是类名
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void e(final String tag, final String format, Object... values) {
		print(Log.ERROR, tag, mCustomTagOpen ? getContent(format, 4, values)
				: getContent(format, values));
	}

	/**
	 * The frames before index 4 in the array include the stack-trace call itself, this method and
	 * the public level method, so the fixed depth assumes a level method called this directly;
	 * adding another wrapper layer shifts which frame is reported.
	 */
	private static String getContent(final String format, final int index,
			Object... values) {
		String msg = format;
		// Any failure, such as %d given a String, is swallowed and the raw format is returned
		// without the thread or location prefix, e.g. format "n=%d" with value "x" logs "n=%d".
		try {
			msg = "[" + Thread.currentThread().getId() + "]"
					+ getNameFromTrace(Thread.currentThread().getStackTrace(), index)
					+ String.format(format, values);
		} catch (Throwable e) {
		}

		return msg;
	}

	private static String getContent(final String format, Object... values) {
		String msg = format;
		try {
			// Same fallback as the prefixed overload: on a format error the unformatted text is
			// kept.
			msg = String.format(format, values);
		} catch (Throwable e) {
		}
		return msg;
	}

	private static String getNameFromTrace(final StackTraceElement[] traceElements,
			final int index) {
		StringBuilder builder = new StringBuilder();
		// A null or too-short trace yields an empty prefix instead of an exception.
		if(traceElements != null && traceElements.length > index){
			StackTraceElement traceElement = traceElements[index];
			builder.append("(")
			.append(traceElement.getFileName())
			.append(":")
			.append(traceElement.getLineNumber())
			.append(")")
			.append(" ")
			.append(traceElement.getMethodName())
			.append("()>>> ");
		}

		return builder.toString();
	}

	/**
	 * 打印普通日志信息
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void i(final String format, Object... values) {
		String content = "";
		if (mCustomTagOpen)
			content = getContent(format, 4, values);
		else
			content = getContent(format, values);
		print(Log.INFO, content);
	}

	/**
	 * 打印普通日志信息
	 * @param tag 日志信息所属类，一般是类名
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void i(final String tag, final String format, Object... values) {
		print(Log.INFO, tag, mCustomTagOpen ? getContent(format, 4, values)
				: getContent(format, values));
	}

	/**
	 * Unknown priorities, such as Log.ASSERT, fall through to verbose; here the tag is TAG alone.
	 */
	private static void print(final int priority, final String str) {
		switch (priority) {
		case Log.VERBOSE:
			Log.v(TAG, str);
			break;
		case Log.DEBUG:
			Log.d(TAG, str);
			break;
		case Log.INFO:
			Log.i(TAG, str);
			break;
		case Log.ERROR:
			Log.e(TAG, str);
			break;
		case Log.WARN:
			Log.w(TAG, str);
			break;
		default:
			Log.v(TAG, str);
			break;
		}
	}

	/**
	 * The caller's tag is joined to TAG with no separator, so "Main" yields "[GBase-GShare]Main"
	 * and a null tag yields "[GBase-GShare]null".
	 */
	private static void print(final int priority, final String tag, final String str) {
		switch (priority) {
		case Log.VERBOSE:
			Log.v(TAG + tag, str);
			break;
		case Log.DEBUG:
			Log.d(TAG + tag, str);
			break;
		case Log.INFO:
			Log.i(TAG + tag, str);
			break;
		case Log.ERROR:
			Log.e(TAG + tag, str);
			break;
		case Log.WARN:
			Log.w(TAG + tag, str);
			break;
		default:
			Log.v(TAG + tag, str);
			break;
		}
	}

	/**
	 * Only builds and returns the string; nothing here logs it. Each value directly follows its
	 * bracketed label, e.g. "[Build.BRAND]abc[Build.DEVICE]xyz".
	 */
	public static String sysinfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("[Build.BOARD]").append(Build.BOARD)
				.append("[Build.BRAND]").append(Build.BRAND)
				.append("[Build.DEVICE]").append(Build.DEVICE)
				.append("[Build.DISPLAY]").append(Build.DISPLAY)
				.append("[Build.HARDWARE]").append(Build.HARDWARE)
				.append("[Build.MODEL]").append(Build.MODEL)
				.append("[Build.PRODUCT]").append(Build.PRODUCT)
				.append("[Build.MANUFACTURER]")
				.append(Build.MANUFACTURER)
				.append("[Build.VERSION.RELEASE]")
				.append(Build.VERSION.RELEASE)
				.append("[Build.VERSION.SDK_INT]")
				.append(Build.VERSION.SDK_INT);
		return builder.toString();
	}

	/**
	 * 打印详细日志信息
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void v(final String format, Object... values) {
		String content = "";
		if (mCustomTagOpen)
			content = getContent(format, 4, values);
		else
			content = getContent(format, values);
		print(Log.VERBOSE, content);
	}

	/**
	 * 打印详细日志信息
	 * @param tag 日志信息所属类，一般是类名
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void v(final String tag, final String format, Object... values) {
		print(Log.VERBOSE, tag, mCustomTagOpen ? getContent(format, 4, values)
				: getContent(format, values));
	}

	/**
	 * 打印警告信息
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void w(final String format, Object... values) {
		String content = "";
		if (mCustomTagOpen)
			content = getContent(format, 4, values);
		else
			content = getContent(format, values);
		print(Log.WARN, content);
	}

	/**
	 * 打印警告信息
	 * @param tag 日志信息所属类，一般是类名
	 * @param format 打印的格式，如:这是 %s 日志内容
	 * @param values 提示数据信息(即format中需要替换的内容)
	 */
	public static void w(final String tag, final String format, Object... values) {
		print(Log.WARN, tag, mCustomTagOpen ? getContent(format, 4, values)
				: getContent(format, values));
	}
}
