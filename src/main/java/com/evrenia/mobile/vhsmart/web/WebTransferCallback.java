/*
 * Receives each state change and progress step of a WebTransfer.
 */
package com.evrenia.mobile.vhsmart.web;

public interface WebTransferCallback {

	public void onTranferStateChange(WebTransfer webTrans, WebTransferState newState);
	
}
