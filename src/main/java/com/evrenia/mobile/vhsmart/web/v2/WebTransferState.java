package com.evrenia.mobile.vhsmart.web.v2;

/**
 * WebTransferState describe the state of the WebTransfer
 *
 */
public enum WebTransferState {
	PREPARING,
	/**
	 * copyStream and copyErrorStream keep reading only while in this state.
	 */
	TRANSFERRING,
	CANCELED,
	COMPLETED
}
