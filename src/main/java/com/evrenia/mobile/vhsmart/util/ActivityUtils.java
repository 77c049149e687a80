/*
 * Opens a file in whichever activity handles its type, with the MIME type guessed from the file
 * extension.
 */
package com.evrenia.mobile.vhsmart.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ActivityUtils {

	public static void viewDocument(File documentFile, Activity activity) {
		if (!documentFile.isFile()) {
			return;
		}
		
		String fileName = documentFile.getName();
		// replaceFirst takes a regex, so "." removes the first character whatever it is: ".PDF"
		// becomes "pdf", and a name without a dot gives "".
		String fileExtensionMime = FileUtils.findFileExtension(fileName).replaceFirst(".", "").toLowerCase();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(fileExtensionMime);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(documentFile), mimeType);

		// the following starts a new activity depending on the file type:
		activity.startActivity(intent);
	}

}
