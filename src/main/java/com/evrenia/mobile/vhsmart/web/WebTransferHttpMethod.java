/*
 * Selects the request method; each value maps to GET or POST.
 */
package com.evrenia.mobile.vhsmart.web;

public enum WebTransferHttpMethod {
	HTTP_GET,
	HTTP_POST
}
