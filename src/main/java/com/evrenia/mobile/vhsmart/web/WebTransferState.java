/*
 * Stages a WebTransfer passes through and reports to its callback.
 */
package com.evrenia.mobile.vhsmart.web;

public enum WebTransferState {
	PREPARING,
	UPLOADING,
	DOWNLOADING,
	DOWNLOADING_ERROR,
	DOWNLOAD_ERROR_COMPLETE,
	PAUSE,
	COMPLETE,
	CANCELED,
	ERROR
}
