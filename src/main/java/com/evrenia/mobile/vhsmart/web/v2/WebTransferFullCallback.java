package com.evrenia.mobile.vhsmart.web.v2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * WebTransfer drives WebTransferCallback instead and never calls this interface.
 */
@Deprecated
public interface WebTransferFullCallback {
	
	public void onRespond(final int respondCode);
	
	public void onTransferError(final WebTransfer webTransfer, final int respondCode, final boolean isException);
	
	public void onTransferErrorMessageReady(final WebTransfer webTransfer, final String errorMessageString);
	
	/**
	 * call when download start
	 * @param downloadInputStream
	 * @return true when download data is ok, but if need cancel download stream should return false
	 */
	public boolean onDownloadStart(final InputStream downloadInputStream);
	
	/**
	 * call when download complete
	 */
	public void onComplete(final WebTransfer webTransfer);
		
	/**
	 * Byte counts here are int, while WebTransfer keeps its counters as long.
	 */
	public void onDownloadUpdate(final WebTransfer webTransfer, final int downloadedByte, final int totalByte);
	
	
	/**
	 * call when upload start
	 * @param uploadOutputStream
	 * @return true when upload data is ok, but if need cancel upload stream should return false
	 */
	public boolean onUploadStart(final OutputStream uploadOutputStream);
	
	public void onUploadUpdate(final WebTransfer webTransfer, final int uploadedByte, final int totalByte);
}
