package com.elreNia.util;

import android.content.Context;
import android.util.Log;

import com.elreNia.database.LogsHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide log sink. save() adds a row to the Logs table, which the logs view (LogsGUI over
 * LogsHandler) shows. Diagnostics go to two text files in the app's files folder: "logi" for
 * messages and "error" for exceptions, each started afresh once it passes MAX_FILE_SIZE.
 */
public class Logs {

	private static final long MAX_FILE_SIZE = 64 * 1024;
	private static Logs logs;
	private Context context;

	private Logs(Context context) {
		this.context = context;
	}

	/**
	 * The application context is kept; a later call with another application (a new process or
	 * test) replaces it.
	 */
	public static synchronized Logs getLogs(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (logs == null) {
			logs = new Logs(appContext);
		} else {
			logs.context = appContext;
		}
		return logs;
	}

	/**
	 * Stores one entry for the logs view. If the database refuses it, the text goes to the "logi"
	 * file instead, so it is not lost.
	 */
	public void save(String message) {
		try {
			if (new LogsHandler(context).insertLogs(message) != -1) {
				return;
			}
		} catch (RuntimeException e) {
			Log.d("Logs", "insert failed", e);
		}
		appendToFile(Preference.FILE_NAME_LOGI, message);
	}

	/**
	 * Appends the message to the "logi" file. With showInLogs true it is also stored for the logs
	 * view. A null message is written as "null".
	 */
	public void saveLogToFile(String message, boolean showInLogs) {
		String text = String.valueOf(message);
		appendToFile(Preference.FILE_NAME_LOGI, text);
		if (showInLogs) {
			try {
				new LogsHandler(context).insertLogs(text);
			} catch (RuntimeException e) {
				Log.d("Logs", "insert failed", e);
			}
		}
	}

	/**
	 * Appends the exception with its stack trace to the "error" file.
	 */
	public void saveExceptionToFile(Exception exception) {
		StringWriter trace = new StringWriter();
		if (exception != null) {
			exception.printStackTrace(new PrintWriter(trace));
		} else {
			trace.append("null");
		}
		appendToFile(Preference.FILE_NAME_ERROR, trace.toString());
	}

	private synchronized void appendToFile(String name, String text) {
		File file = new File(context.getFilesDir(), name);
		boolean append = !file.exists() || file.length() < MAX_FILE_SIZE;
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write("[" + time + "] " + text + "\n");
		} catch (IOException e) {
			Log.d("Logs", "write to " + name + " failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
