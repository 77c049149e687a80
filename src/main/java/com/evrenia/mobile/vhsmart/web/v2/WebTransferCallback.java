package com.evrenia.mobile.vhsmart.web.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * WebTransferCallback use for callback when WebTransfer task had communicated with web server.
 *
 */
public interface WebTransferCallback {
	
	/**
	 * on uploading is preparing
	 * @param webTransfer WebTransfer
	 * @param httpUrlConnection HttpURLConnection on uploading connection
	 */
	public void onUploadPreparing(WebTransfer webTransfer, HttpURLConnection httpUrlConnection);
	
	/**
	 * on uploading is preparing done
	 * @param webTransfer WebTransfer
	 * @param outputStream OutputStream on uploading data will push via this output stream
	 * @throws IOException is thrown on error while uploading
	 */
	public void onUploadPrepared(WebTransfer webTransfer, OutputStream outputStream) throws IOException;

	/**
	 * on download is preparing
	 * @param webTransfer WebTransfer object
	 * @param httpStatusCode is http status code return by server
	 * @param inputStream is input stream for downloading data
	 * @param totalByte is total count of byte will download
	 * @param httpUrlConnection is currently connection which downloading run on
	 * @throws IOException if something failed while download is preparing
	 */
	public void onDownloadPrepared(WebTransfer webTransfer, int httpStatusCode, InputStream inputStream, int totalByte, HttpURLConnection httpUrlConnection) throws IOException;

	/**
	 * on transfer completed may be transfer has been cancel, error or finished
	 * @param webTransfer WebTransfer which is completed
	 */
	public void onTransferCompleted(WebTransfer webTransfer);

}
