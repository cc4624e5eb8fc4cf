/*
 * Static helpers for reading and writing text in app-private files and raw resources, dumping
 * running tasks and processes to the debug log, counting processes from ps output, and locating
 * and rotating the log file. Both readers share one routine that rebuilds the text line by line,
 * and writes go through a buffered writer closed in a finally block. archiveFile uses isToday to
 * move a log aside when it was last changed on an earlier calendar day.
 */
package com.raltenia.smartsetup.helper;

import android.app.ActivityManager;
import android.content.Context;

import com.raltenia.smartsetup.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();
    private static Process logCatProcess;
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	public static String readTextFromFile(Context ctx, String fileName) throws FileNotFoundException {
		InputStream is = ctx.openFileInput(fileName);
		return readTextFromInputStream(is);
	}

	public static String readRawTextFromRes(Context ctx, int resId) {
	    InputStream is = ctx.getResources().openRawResource(resId);
	    return readTextFromInputStream(is);  
	}

	/**
	 * readLine strips \n, \r or \r\n, and a \n is appended after every line including the last, so
	 * "a\r\nb" becomes "a\nb\n" and empty input gives "". Bytes are decoded in the platform
	 * default charset; on an IOException the text read so far is returned.
	 */
	private static String readTextFromInputStream(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    StringBuffer sb = new StringBuffer();
	    try {
	    	String readLine;
	        while (((readLine = br.readLine()) != null)) {
	            sb.append(readLine).append('\n');
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	    	close(br);  // also closes the underlying stream
	    }
	    
	    return sb.toString();
	}
	
	/**
	 * Prints and swallows close failures so a finally block cannot throw.
	 */
	private static void close(BufferedReader br) {
		if (br != null) {
		    try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * MODE_PRIVATE without append replaces any existing content; any failure, including opening,
	 * is printed and swallowed, so callers get no error.
	 */
	public static void writeTextToFile(Context ctx, String fileName, String string) {
		BufferedWriter bw = null;
		try {
			FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(string);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// bw is still null if opening failed; closing flushes the buffered text to the file.
			close(bw);
		}
	}
	
	private static void close(BufferedWriter bw) {
		if (bw != null) {
		    try {
		    	bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}

	public static void logDirs(Context ctx) {
	}

	public static void redirectLogToFile(Context ctx) {
	}

	public static void stopRedirectLogToFile() {
		cleanUpLogCatProcess();
	}

	
	public static void printRunningActivities(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		Logger.d(TAG, String.format("There are %d running tasks", tasks.size()));
		
		for (ActivityManager.RunningTaskInfo task : tasks) {
			Logger.d(TAG, String.format("baseActivity=%s  ID=%s", task.baseActivity.toShortString(), task.id));
		}
	}

	public static void printRunningAppProcesses(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

		Logger.d(TAG, String.format("There are %d running AppProcesses", processes.size()));
		
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			Logger.d(TAG, String.format("processName=%s  pid=%s", process.processName, process.pid));
		}
	}

	/**
	 * Merging stderr into stdout means error text is scanned too. A line counts when it contains
	 * processName and does not start with "shell"; if ps cannot start or be read, the count
	 * reached so far is returned.
	 */
	public static int countRunningProcesses(Context ctx, String processName) {
		int processCount = 0;
	
		ProcessBuilder pb = new ProcessBuilder("ps");
		pb.redirectErrorStream(true);
		Logger.d(TAG, pb.command().toString());
		try {
			Process ps = pb.start();
			BufferedReader is = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			String line;
			while ((line = is.readLine()) != null) {
				if (! line.startsWith("shell") && line.contains(processName)) {
					processCount++;
				}
			}
			ps.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return processCount;
	}

    /**
     * Clearing the field after destroy makes repeat calls do nothing.
     */
    private static void cleanUpLogCatProcess() {
		if (logCatProcess != null) {
			logCatProcess.destroy();
			logCatProcess = null;
		}
	}

    public static File getLogDir(Context ctx) {
        // get the top-level directory for stored files (returns null if not mounted)
    	File logDir = ctx.getExternalFilesDir("logs");
    	// getDir creates an internal app directory if needed, giving a fallback when external
    	// storage is unavailable.
    	if (logDir == null)
    		logDir = ctx.getDir("logs", Context.MODE_PRIVATE);
    	
		return logDir;
    }

	public static File getLogFile(Context ctx) {
		File logFile = new File(getLogDir(ctx), Constants.LOG_FILE_NAME);
		return logFile;
	}

	/**
	 * If the file was not last modified today then rename
	 * it to ~fileName
	 */
	public static File archiveFile(File dir, String fileName) {
		File logFile = new File(dir, fileName);
		if (logFile.exists()) {
			long modifiedTime = logFile.lastModified();
			if (!isToday(modifiedTime)) {
				// rename to ~fileName
				File archiveFile = new File(dir, "~" + fileName);
				// Deleting the old archive first frees the rename target, so at most one previous
				// log is kept; the returned File still names the original path.
				archiveFile.delete();
				logFile.renameTo(archiveFile);
			}
		}
		return logFile;
	}

	/**
	 * Two times match when their dd/MM/yyyy strings in the default time zone are equal, e.g. 00:05
	 * and 23:55 on one date, but not 23:59 yesterday and 00:01 today.
	 */
	private static boolean isToday(long milliseconds) {
		boolean isToday;
		
		String logFileDate = sdf.format(milliseconds);
		String todaysDate = sdf.format(new Date());
		isToday = logFileDate.equals(todaysDate);
		
		return isToday;
	}
	

}
