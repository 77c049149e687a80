package com.evrenia.mobile.vhsmart.web.v2;

/**
 * WebTransferHttpMethod is use to assign request method when send a WebTransfer request.
 * 
 *
 */
public enum WebTransferHttpMethod {
	/**
	 * Maps to "GET". Unmapped values also fall back to GET.
	 */
	HTTP_GET,
	HTTP_POST
}
