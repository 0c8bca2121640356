/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it logs the
 * stack trace and writes it with a timestamp to a log file on external storage. It then ends the
 * process with status 1.
 */
package com.galnovik.base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.galnovik.base.tools.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * 保存程序的运行上下文信息
	 */
	private Context mContext;
	/**
	 * 程序的堆栈信息
	 */
	private StringWriter stackTrace;

	private CrashReportHandler(Context context) {
		mContext = context;
	}

	/**
	 * 添加一行错误退出Handler
	 * 
	 * @param context
	 */
	public static void attach(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(
				context));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		Log.e(getClass().getName(), stackTrace.toString());
		try {

			String Path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/yszs/";// SD卡上的日志目录
			String Name = "log.txt";// 日志文件名称
			// The mkdirs result is ignored; if the directory is missing, opening the stream throws
			// FileNotFoundException, which is caught below.
			new File(Path).mkdirs();
			File Text = new File(Path + Name);// SD卡上的日志文件
			// The stream is opened without the append flag, so each crash overwrites the previous
			// log.
			PrintStream ps = new PrintStream(new FileOutputStream(Text));
			ps.println("错误日志"+ Util.getExactTime(System.currentTimeMillis() / 1000));
			ps.append("~~~~~~~~~~~~~\n" + stackTrace.toString() + "~~~~~~~~~~~~~\n");
			ps.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// Also reached after a FileNotFoundException, so the process ends rather than returning to
		// the crashed thread.
		System.exit(1);
	}

}
