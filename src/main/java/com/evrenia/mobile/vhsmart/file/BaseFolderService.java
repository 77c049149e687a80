/*
 * Finds or creates a per-app folder on external storage, named by the subclass, and subfolders
 * inside it. getAppFolder returns null unless storage is mounted, and it re-ensures the folder and
 * its .nomedia marker on every call. getAppSubFolder goes through getAppFolder, so a subfolder
 * request also sets up the parent.
 */
package com.evrenia.mobile.vhsmart.file;

import android.os.Environment;

import com.evrenia.mobile.vhsmart.util.FileUtils;

import java.io.File;
import java.io.IOException;

public abstract class BaseFolderService {
	public abstract String getAppFolderName();
	
	public File getAppFolder() {
		File appFolder = null;
		
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			final File externalFolder = Environment.getExternalStorageDirectory();
			appFolder = FileUtils.createFolderIfNotExist(externalFolder, getAppFolderName());
			
			if (appFolder != null) {
				// add nomedia file to hide app photos from come up in other apps (gallery)
				File nomediaFile = new File(appFolder, ".nomedia");
				try {
					// createNewFile just returns false when the marker already exists, so repeated
					// calls keep the one marker.
					nomediaFile.createNewFile();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return appFolder;
	}
	
	public File getAppSubFolder(String folderName) {
		File appSubFolder = null;
		
		File appFolder = getAppFolder();
		if (appFolder != null) {
			appSubFolder = FileUtils.createFolderIfNotExist(appFolder, folderName);
		}
		
		return appSubFolder;
	}
}
