/*
 * Handles each crash report that ACRA passes it. It appends the report through log4j to "log.txt"
 * in a "MyCameraApp" folder under "sdcard", then hands the same report to ACRA's email intent
 * sender.
 */
package com.evrenia.vhsmart.carema;

import android.content.Context;

import com.evrenia.mobile.vhsmart.util.FileUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.acra.collector.CrashReportData;
import org.acra.sender.EmailIntentSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocalReportSender implements ReportSender {
	private String TAG = LocalReportSender.class.getSimpleName();
	/**
	 * The constructor's context, not the one passed to send, is used for the email.
	 */
	private Context ctx = null;

	public LocalReportSender(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void send(Context context, CrashReportData report)
			throws ReportSenderException {
		// Logging is configured anew on every report.
		final LogConfigurator logConfigurator = new LogConfigurator();

		logConfigurator.setRootLevel(Level.DEBUG);
		String rootPath = "MyCameraApp";
		File file = FileUtils.createFolderIfNotExist(new File("sdcard"),
				rootPath);
		// Whatever folder createFolderIfNotExist returns becomes the log directory.
		rootPath = file.getPath();
		logConfigurator.setFileName(rootPath + File.separator + "log.txt");
		// Root level DEBUG lets the info line below through, while org.apache loggers log errors
		// only.
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
		Logger log = Logger.getLogger(LocalApplication.class);
		log.info(report.toString() + "\n\n");
		sendMailReport(report);
	}

	private void sendMailReport(CrashReportData errorContent)
			throws ReportSenderException {
		// Failures are declared as ReportSenderException and propagate back to ACRA.
		new EmailIntentSender(ctx).send(ctx, errorContent);

	}
}
