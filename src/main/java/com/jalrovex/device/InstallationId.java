/*
 * Gives each installation a fixed ID. The first call writes a random UUID to the file INSTALLATION
 * in the app's files directory, and the first successful call per process reads that file and
 * caches the text in a static field. The method is synchronized so concurrent first calls cannot
 * both create the file.
 */
package com.jalrovex.device;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 作用：获取应用程序唯一的ID
 *
 */
public final class InstallationId {

	private static String installationId = null;

	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");

			try {
				if (!installation.exists())
					writeInstallationId(installation);
				installationId = readInstallationId(installation);
			} catch (Exception e) {
				// I/O failures surface as RuntimeException and leave the cache null, so the next
				// call tries again.
				throw new RuntimeException(e);
			}
		}

		return installationId;
	}

	private static String readInstallationId(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationId(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}

}
