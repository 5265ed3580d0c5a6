/*
 * Extracts chosen asset entries from an APK, read as a zip archive, into a destination directory,
 * and does this at most once per version number. CopyAssets looks for a marker file named after
 * the version inside the destination and returns true if it is there. Otherwise it deletes the old
 * destination and writes every matching entry into a sibling "_Tmp" directory. It then renames
 * that directory to the destination, creates the marker and sets the directory's modification time
 * to the version. deleteDirectory removes a tree recursively, both for a stale destination and for
 * a partial temp tree after an IOException.
 */
package org.weldavel.zjydy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class C3LocationUtils {

	static public final String STR_ASSETS_PREFIX = "assets/";

	/**
	 * @param strAssetFlags
	 *            : (需要拷贝的目录，如果拷贝的是文件夹，目录最后须带上"/")
	 */
	public static boolean CopyAssets(String strApkPath, String strDestResPath,
			String[] strAssetFlags, long nNewVersion) {
		// The marker path is the version number under the destination, e.g. version 5 and
		// destination "/x/res" give "/x/res/5".
		String strVersion = String.valueOf(nNewVersion);
		// 版本文件
		String strVersionFile = strDestResPath + "/" + strVersion;
		File version = new File(strVersionFile);

		File outputFile = new File(strDestResPath);
		
		// 找到版本文件说明已经拷贝过
		if (outputFile.exists()) {
			if (version.exists()) {
				return true;
			}
			// A destination without this version's marker is removed before extraction starts.
			deleteDirectory(strDestResPath);
		}
		
		// Entries are written to a sibling directory, so the destination path only gets content
		// through the rename after all entries are copied.
		String strTempDestResPath = strDestResPath + "_Tmp";

		boolean bResult = true;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(strApkPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			int nBuffer = 32 * 1024;
			byte[] buffer = new byte[nBuffer];

			while (entries.hasMoreElements()) {

				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (entryName.startsWith(STR_ASSETS_PREFIX)) {
					boolean bNeedExtract = false;
					// Flags are matched against the full entry name, so they must include the
					// "assets/" prefix, e.g. "assets/res/".
					for (String strFlag : strAssetFlags) {
						if (entryName.startsWith(strFlag)) {
							bNeedExtract = true;
							break;
						}
					}

					if (!bNeedExtract) {
						continue;
					}

					// Strips the prefix, so "assets/res/a.png" becomes "res/a.png".
					entryName = entryName.substring(entryName
							.indexOf(STR_ASSETS_PREFIX)
							+ STR_ASSETS_PREFIX.length());

					// The bare "assets/" entry strips to an empty name and is skipped.
					if (entryName == null
							|| entryName.trim().equalsIgnoreCase("")) {
						continue;
					}

					String strOutFile = strTempDestResPath + File.separator
							+ entryName;

					String strOutPath = strOutFile.substring(0,
							strOutFile.lastIndexOf(File.separator));

					File outDir = new File(strOutPath);
					if (!outDir.exists() && !outDir.mkdirs()) {
						throw new IOException(
								"Can NOT create target file directory!");
					}

					outputFile = new File(strOutFile);
					// An existing file is kept here and then truncated by the output stream below.
					if (!outputFile.exists() && !outputFile.createNewFile()) {
						throw new IOException("Can NOT create target file!");
					}

					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream out = new FileOutputStream(outputFile);
					try {
						while (true) {
							// Copies in 32 KiB chunks until read reports end of stream with -1.
							int count = in.read(buffer, 0, nBuffer);
							if (count != -1)
								out.write(buffer, 0, count);
							else
								break;
						}
						out.flush();
					} finally {
						out.close();
						in.close();
					}
				}
			}

			zipFile.close();

			File tempFile = new File(strTempDestResPath);
			File destFile = new File(strDestResPath);
			tempFile.renameTo(destFile);
			
			version.createNewFile();
			// The result is that of setLastModified, with the version number used as a millisecond
			// timestamp.
			return destFile.setLastModified(nNewVersion);
		} catch (IOException e) {
			// Any IOException closes the zip, removes the partial temp tree and returns false.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e1) {
				}
			}
			deleteDirectory(strTempDestResPath);
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Returns false when the directory already exists, and creates only the last path level.
	 */
	public static boolean makeDirectory(String dir) {
		File file = new File(dir);
		return !(file.exists() && file.isDirectory()) && file.mkdir();
	}

	/**
	 * Returns false when the path is missing or is not a directory, and stops at the first file or
	 * subdirectory that cannot be deleted.
	 */
	public static boolean deleteDirectory(String dir) {
		boolean success = false;
		String strDirPath;
		if (!dir.endsWith(File.separator))
			strDirPath = dir + File.separator;
		else
			strDirPath = dir;
		File dirFile = new File(strDirPath);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			success = false;
		} else {
			success = true;
			File[] allFiles = dirFile.listFiles();
			for (File ff : allFiles) {
				if (ff.isFile()) {
					success = ff.delete();
					if (!success)
						break;
				} else {
					success = deleteDirectory(ff.getAbsolutePath());
					if (!success)
						break;
				}
			}
			if (success) {
				success = dirFile.delete();
			} else {
				success = false;
			}
		}
		return success;
	}

}
