/*
 * Static helpers for files on the device: making folders, writing bytes or bitmaps, unzipping and
 * listing archives, splitting names into base and extension, deleting recursively, and copying
 * files, streams and assets. The methods share no state. Some report failure only through a null,
 * false or unchanged result, while others throw IOException to the caller.
 */
package com.evrenia.mobile.vhsmart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
	/**
	 * Returns the File even when mkdirs fails or a plain file already sits at that path, so a
	 * non-null result does not prove the folder exists. It returns null only when building the
	 * File throws on a null name.
	 */
	public static File createFolderIfNotExist(File basePath, String folderName) {
		File folderPath = null;
		try {
			folderPath = new File(basePath, folderName);
		}
		catch (final NullPointerException e) {
			Log.e("Folder creation", "cannot get the folder name");
			return folderPath;
		}

		try {
			if (!folderPath.exists() && !folderPath.isDirectory()) {
				if (folderPath.mkdirs()) {
					Log.i("Folder creation", "folder created:" + folderPath);
				}
				else {
					Log.i("Folder creation", "folder exists:" + folderPath);
				}
			}
		}
		catch (final SecurityException e) {
			Log.e("Folder creation", "access denied for the folder");
		}

		return folderPath;
	}

	/**
	 * Creates only the parent folders of path. Returns false when there is no parent or mkdirs
	 * creates nothing, which includes the case where the parents already exist.
	 */
	public static boolean createFolders(File path) {
		File parentFolder = path.getParentFile();
		return (parentFolder == null) ? false : parentFolder.mkdirs();
	}

	/**
	 * Returns true only if the write and both closes succeed.
	 */
	public static boolean writeByteArrayToFile(final byte[] fileBytes, final File destinationFile) {
		boolean writeSucessful;
		BufferedOutputStream stream = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(destinationFile);
			stream = new BufferedOutputStream(fos);
			stream.write(fileBytes);
			writeSucessful = true;
		}
		catch (final FileNotFoundException e) {
			e.printStackTrace();
			writeSucessful = false;
		}
		catch (final IOException e) {
			e.printStackTrace();
			writeSucessful = false;
		}

		// The buffered stream is closed before fos so its buffered bytes are flushed into the file
		// while the file is still open. In the other order, that flush would hit a closed stream
		// and fail.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (final IOException e) {
				e.printStackTrace();
				writeSucessful = false;
			}
		}

		if (fos != null) {
			try {
				fos.close();
			}
			catch (final IOException e) {
				e.printStackTrace();
				writeSucessful = false;
			}
		}

		return writeSucessful;
	}

	/**
	 * The bitmap is encoded as JPEG at quality 75 in memory first, so the file is opened only
	 * after compression is done.
	 */
	public static void convertBitmapToFile(final File destinationFile, final Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		byte[] bitmapdata = bos.toByteArray();

		// write the bytes in file
		FileOutputStream fos = new FileOutputStream(destinationFile);
		try {
			fos.write(bitmapdata);
		}
		finally {
			fos.close();
		}
	}

	/**
	 * Writes each entry under targetDirectory, creating parent folders as needed. It reads through
	 * a 100 KB buffer, writes through 8 KB buffers, and returns targetDirectory itself.
	 */
	public static File unzip(File zipFile, File targetDirectory) throws ZipException, IOException {
		final FileInputStream fis = new FileInputStream(zipFile);
		final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis, 100 * 1024));
		ZipEntry ze = null;

		while ((ze = zis.getNextEntry()) != null) {
			// Canonical paths resolve ".." parts. The separator added to the directory path keeps
			// a sibling such as "out2" from passing as inside "out".
			final File file = new File(targetDirectory, ze.getName());
			// reject entries that would be written outside the target directory
			if ((targetDirectory != null)
					&& !file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
				// The archive stream is closed here because throwing leaves the loop and skips the
				// close at the end.
				zis.close();
				throw new ZipException("Zip entry outside target directory: " + ze.getName());
			}
			final File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}

			final FileOutputStream fout = new FileOutputStream(file);
			final BufferedOutputStream bufout = new BufferedOutputStream(fout, 1024 * 8);
			byte[] buffer = new byte[1024 * 8];
			int len = 0;
			while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
				bufout.write(buffer, 0, len);
			}
			zis.closeEntry();
			bufout.flush();
			bufout.close();
			fout.close();
		}
		zis.close();
		return targetDirectory;
	}

	/**
	 * Collects the names of file entries in archive order and skips directory entries.
	 */
	public static ArrayList<String> findZipFileNameList(File destinationFile) throws ZipException, IOException {
		final ZipFile zipFile = new ZipFile(destinationFile);

		final ArrayList<String> zipEntryNameList = new ArrayList<String>();
		final Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
		while (zipFileEntries.hasMoreElements()) {
			final ZipEntry zipEntry = zipFileEntries.nextElement();
			if (!zipEntry.isDirectory()) {
				zipEntryNameList.add(zipEntry.getName());
			}
		}
		zipFile.close();

		return zipEntryNameList;
	}

	public static ArrayList<String> findBaseFileNameList(ArrayList<String> fileNameList) {

		final ArrayList<String> baseFileNameList = new ArrayList<String>();
		for (final String fileName : fileNameList) {
			baseFileNameList.add(findBaseFileName(fileName));
		}

		return baseFileNameList;
	}

	/**
	 * Removes only the last extension: "a.b.jpg" becomes "a.b". A name with no dot, or a leading
	 * dot as in ".nomedia", is returned whole.
	 */
	public static String findBaseFileName(String fileName) {
		String baseFileName = null;
		final int separatorIndex = fileName.lastIndexOf(".");
		if ((separatorIndex == -1) || (separatorIndex == 0)) {
			baseFileName = fileName;
		}
		else {
			baseFileName = fileName.substring(0, separatorIndex);
		}
		return baseFileName;
	}

	/**
	 * find the file extension including the dot (.)
	 * 
	 * @param fileName
	 * @return - the file extension excluding the name
	 * @throws NullPointerException
	 */
	public static String findFileExtension(String fileName) throws NullPointerException {
		// The extension keeps its dot: "photo.JPG" gives ".JPG", no dot gives "", and ".nomedia"
		// gives ".nomedia", unlike findBaseFileName.
		String extension = "";
		int separatorIndex = fileName.lastIndexOf(".");

		if (separatorIndex == -1) {
			return extension;
		}
		else {
			extension = fileName.substring(separatorIndex);
		}

		return extension;
	}

	/**
	 * Deletes contents depth-first because File.delete removes only empty folders. Failed deletes
	 * are ignored, so the folder can remain afterwards.
	 */
	public static void deleteFolder(File path) {
		File[] files = path.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteFolder(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		path.delete();
	}

	/**
	 * Copies in 1 KB chunks, creating or overwriting dst.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Reads until end of input and flushes through the buffered wrapper so every byte reaches
	 * outputStream. It closes neither stream, which is left to the caller.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize)
			throws IOException {
		final byte[] byteBuffer = new byte[bufferSize];

		final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, bufferSize);
		final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, bufferSize);

		int currentByte = 0;
		while ((currentByte = bufferedInputStream.read(byteBuffer, 0, bufferSize)) != -1) {
			bufferedOutputStream.write(byteBuffer, 0, currentByte);
		}

		bufferedOutputStream.flush();
	}

	/**
	 * Copies an asset to destination with a 50 KB buffer. It also creates an "Asset Prototype"
	 * folder on external storage whatever destination is.
	 */
	public static void copyAssetFile(Context context, String assetFile, File destination) throws IOException {
		InputStream assetStream = context.getResources().getAssets().open(assetFile);

		final File externalFolder = Environment.getExternalStorageDirectory();
		final File assetPrototypeFolder = new File(externalFolder, "Asset Prototype");
		if (!assetPrototypeFolder.exists()) {
			assetPrototypeFolder.mkdirs();
		}
		FileOutputStream destinationStream = new FileOutputStream(destination);

		final int bufferSize = 50 * 1024;

		copyStream(assetStream, destinationStream, bufferSize);

		assetStream.close();
		destinationStream.close();
	}

	/**
	 * Builds a file-scheme URI string for the given path.
	 */
	public static String getFileUri(String filePath) {
		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);
		return uri.toString();
	}
}
