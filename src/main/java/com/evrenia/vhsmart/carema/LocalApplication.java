/*
 * Sets up the process once it starts: it configures the Universal Image Loader singleton, then
 * initialises ACRA crash reporting with LocalReportSender as the sender. The annotation limits
 * reports to version, OS, device model and stack trace, and shows a toast using the app name
 * string.
 */
package com.evrenia.vhsmart.carema;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(customReportContent = { ReportField.APP_VERSION_NAME,
		ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION,
		ReportField.PHONE_MODEL, ReportField.STACK_TRACE },
		forceCloseDialogAfterToast = false,
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.app_name)
public class LocalApplication extends Application {

	@Override
	public void onCreate() {
		initImageLoader(getApplicationContext());
		// ACRA is initialised after the image loader, and its sender is replaced straight after
		// init.
		initAcraErrorReport(this);
	}

	public static void initAcraErrorReport(Application app) {
		ACRA.init(app);
		ACRA.getErrorReporter().setReportSender(new LocalReportSender(app));
	}

	public static void initImageLoader(Context context) {
		// Loader threads run below normal priority, disc cache names are MD5 hashes, the newest
		// requests run first, and only one size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
