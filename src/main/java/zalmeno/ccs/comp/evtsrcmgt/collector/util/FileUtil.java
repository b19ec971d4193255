/*
 * Reports file sizes and deletes or renames files, returning status codes instead of throwing.
 * Before deleting or renaming, it probes the file by opening it for reading and for appending. If
 * either probe fails it waits three seconds once and then tries anyway.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil {
	private static final Logger logger = Logger.getLogger(FileUtil.class
			.getName());

	/**
	 * Returns -1 for a missing path or a directory.
	 */
	public static long getFileSize(String fileName) {
		File file = new File(fileName);

		if ((file != null) && (file.exists()) && (file.isFile()))
			return file.length();

		return -1L;
	}

	/**
	 * Returns 0 when deleted, 1 when delete failed or the wait was interrupted, and -1 when the
	 * file does not exist.
	 */
	public static int deleteFile(String fileName) {
		File file = new File(fileName);

		if ((file != null) && (file.exists())) {
			if ((!canWrite(fileName)) || (!canRead(fileName))) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					logger.log(
							Level.FINE,
							"Error deleting {0} file, while waiting for 3 seconds timeout.",
							new Object[] { fileName });
					return 1;
				}
			}

			if (file.delete())
				return 0;
			else {
				return 1;
			}

		}

		logger.log(Level.FINE, "{0} file may not exist!",
				new Object[] { fileName });

		return -1;
	}

	private static boolean canRead(String fileName) {
		try {
			new FileInputStream(fileName).close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Append mode keeps the existing contents, so this probe does not truncate the file.
	 */
	private static boolean canWrite(String fileName) {
		try {
			new FileOutputStream(fileName, true).close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same codes as deleteFile, where 0 means renamed.
	 */
	public static int renameFile(String soureFName, String destFName) {
		File srcfile = new File(soureFName);

		if ((srcfile != null) && (srcfile.exists())) {
			if ((!canWrite(soureFName)) || (!canRead(soureFName))) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					logger.log(
							Level.FINE,
							"Error renaming {0} file, while waiting for 3 seconds timeout.",
							new Object[] { soureFName });
					return 1;
				}
			}

			if (srcfile.renameTo(new File(destFName))) {
				return 0;
			}

			return 1;
		}

		logger.log(Level.FINE, "{0} file may not be existing!",
				new Object[] { srcfile });

		return -1;
	}
}
