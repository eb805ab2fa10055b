/*
 * Gives the app installation a stable random identifier. The first request writes a random UUID to
 * a file named INSTALLATION in the app's files directory, later requests read that file, and the
 * value is cached in a static field for the process.
 */
package com.torberio.locator.map;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	private static String installationId = null;

	/**
	 * Synchronized so concurrent first calls cannot both create the file; any I/O failure is
	 * rethrown unchecked.
	 */
	public synchronized static String getInstallationId(Context c) {
		if (installationId == null) {
			File installation = new File(c.getFilesDir(), "INSTALLATION");
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				installationId = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		try {
			out.write(id.getBytes());
		} finally {
			out.close();
		}
	}
}
