/*
 * Builds and runs one blocking HTTP GET or POST request over HttpURLConnection, and hands the
 * connection and its streams to a WebTransferCallback, which does the actual body writing and
 * response reading. A caller configures an instance (through Builder or the public constructors),
 * then calls startTransfer, which runs transfer on the calling thread. transfer builds the URL
 * with an encoded query string, sets up the connection, and connects. For POST it passes the
 * request output stream to onUploadPrepared, then calls download, which passes the response stream
 * to onDownloadPrepared. cancelTransfer may be called from another thread and is only checked
 * between these steps.
 */
package com.evrenia.mobile.vhsmart.web.v2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebTransfer {

	private static final String TAG = "WebTransfer";
	
	private static final String HTTP_GET = "GET";
	private static final String HTTP_POST = "POST";
	
	private String mUrlString = null;
	
	/**
	 * Byte counters are only changed inside copyStream, and only mUploadedByte is added to there;
	 * the totals keep their initial zero.
	 */
	private long mDownloadedByte = 0;
	private long mTotalDownloadByte = 0;
	private long mUploadedByte = 0;
	private long mTotalUploadByte = 0;
	
	private WebTransferCallback mWebTransferCallback = null;
	
	/**
	 * Starts as PREPARING; copyStream and copyErrorStream only loop while this is TRANSFERRING.
	 */
	private WebTransferState mTransferState;
	
	private Exception mErrorException = null;
	private String mErrorMessage = null;
	
	/**
	 * Always holds one of the two constants HTTP_GET or HTTP_POST, never a new string, so transfer
	 * can compare it with == against HTTP_POST.
	 */
	private String mHttpMethod = HTTP_GET;
	private String mContentType = null;
	private Map<String, String> mUrlParameters = new HashMap<String, String>();
	
	private boolean isErrorState = false;
	/**
	 * Volatile so that a cancelTransfer call from another thread is seen by the thread running
	 * transfer.
	 */
	private volatile boolean isCanceled = false;
	
	/**
	 * Defaults are a 10 second connect timeout and a 5 second read timeout.
	 */
	private static final int DEFAULT_TIME_OUT_MILLIS = 10 * 1000;
	private static final int DEFAULT_READ_TIME_OUT = 5 * 1000;
	
	private int mSocketTimeOut = DEFAULT_TIME_OUT_MILLIS;
	private int mReadTimeOut = DEFAULT_READ_TIME_OUT;
	
	public static class Builder {
		
		private String mHttpMethod = HTTP_GET;
		private String mUrlString;
		private WebTransferCallback mWebTransferCallback = null;
		private String mContentType = null;
		private int mSocketTimeout = DEFAULT_TIME_OUT_MILLIS;
		private int mReadTimeOut = DEFAULT_READ_TIME_OUT;
		
		/**
		 * This map is handed by reference to the created WebTransfer, so addParameter calls made
		 * after create still change that instance's query string.
		 */
		private Map<String, String> mUrlParameters = new HashMap<String, String>();
		
		public Builder(String urlString, WebTransferHttpMethod httpMethod) {
			mUrlString = urlString;
			
			mHttpMethod = findHttpMethodName(httpMethod);
		}
		
		public Builder setWebTransferCallback(WebTransferCallback webTransferCallback) {
			
			mWebTransferCallback = webTransferCallback;
			
			return this;
		}
		
		public Builder setContentType(String contentType) {
			
			mContentType = contentType;
			
			return this;
		}
		
		public Builder setSocketTimeOut(int timeOutMilliSec) {
			mSocketTimeout = timeOutMilliSec;
			
			return this;
		}
		
		public Builder setReadTimeOut(int timeOutMilliSec) {
			mReadTimeOut = timeOutMilliSec;
			
			return this;
		}
		
		public Builder addParameter(String key, String value) {
			
			mUrlParameters.put(key, value);
			
			return this;
		}
		
		public WebTransfer create() {
			return new WebTransfer(this);
		}
		
		/**
		 * A null httpMethod makes the switch throw NullPointerException; the default branch falls
		 * back to GET.
		 */
		private static String findHttpMethodName(WebTransferHttpMethod httpMethod) {
			
			String httpMethodString = null;
			
			switch(httpMethod) {
			case HTTP_GET:
				httpMethodString = HTTP_GET;
				break;
				
			case HTTP_POST:
				httpMethodString = HTTP_POST;
				break;
				
			default:
				httpMethodString = HTTP_GET;
			}
			
			return httpMethodString;
		}
	}
	
	private WebTransfer(Builder builder) {
		mTransferState = WebTransferState.PREPARING;
		mUrlString = builder.mUrlString;
		mHttpMethod = builder.mHttpMethod;
		mWebTransferCallback = builder.mWebTransferCallback;
		mContentType = builder.mContentType;
		mSocketTimeOut = builder.mSocketTimeout;
		mReadTimeOut = builder.mReadTimeOut;
		mUrlParameters = builder.mUrlParameters;
	}
	
	/**
	 * Leaves the URL unset, so startTransfer needs a URL set in some other way first.
	 */
	public WebTransfer() {
		mTransferState = WebTransferState.PREPARING;
	}
	
	public WebTransfer(String urlString, WebTransferHttpMethod httpMethod) {
		this();
		mUrlString = urlString;
		setHttpMethod(httpMethod);
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public WebTransferState getTransferState() {
		return mTransferState;
	}
	
	private void setHttpMethod(WebTransferHttpMethod httpMethod) {
		switch(httpMethod) {
		case HTTP_GET:
			mHttpMethod = HTTP_GET;
			break;
		case HTTP_POST:
			mHttpMethod = HTTP_POST;
			break;
		default:
			mHttpMethod = HTTP_GET;
		}
	}
	
	public void setContentType(String contentType) {
		mContentType = contentType;
	}
	
	
	public void setWebTransferCallback(WebTransferCallback webTransferCallback) {
		mWebTransferCallback = webTransferCallback;
	}
	
	/**
	 * Blocks until the callbacks return. It returns the HTTP status code, or -1 when the transfer
	 * was canceled before the response was read.
	 */
	public int startTransfer() throws IOException {
		return transfer();
	}
	
	/**
	 * Only sets a flag; a connect or callback already in progress is not interrupted.
	 */
	public void cancelTransfer() {
		isCanceled = true;
	}
	
	public boolean isErrorState() {
		return isErrorState;
	}
	
	public Exception getErrorException() {
		return mErrorException;
	}
	
	public long getDownloadedByte() {
		return mDownloadedByte;
	}
	
	public long getTotalDownloadByte() {
		return mTotalDownloadByte;
	}
	
	public long getUploadedByte() {
		return mUploadedByte;
	}
	
	public long getTotalUploadByte() {
		return mTotalUploadByte;
	}
	
	private URL getUrl() throws MalformedURLException {
		
		String fullUrlString = mUrlString;
		
		// The query string is appended as-is, so an empty map adds nothing and the base URL is
		// used unchanged.
		fullUrlString += toQueryString(mUrlParameters);
		
		return new URL(fullUrlString);
	}
	
	/**
	 * Each IOException is logged and rethrown, so onTransferCompleted is only called when every
	 * step succeeds, including a canceled run.
	 */
	private int transfer() throws IOException {
		
		HttpURLConnection httpUrlConnection = null;
		URL url = null;
		int respondCode = -1;
		OutputStream outputStream = null;
		
		try {
			url = getUrl();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		// create http url connection
		try {
			
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod(mHttpMethod);
			
			// setDoOutput must be called before connect, which is why it happens here and not in
			// the upload step.
			if (mHttpMethod == HTTP_POST) {
				httpUrlConnection.setDoOutput(true);
			}
			
			if (mContentType != null) {
				httpUrlConnection.setRequestProperty("Content-Type", mContentType);
			}
			
			httpUrlConnection.setConnectTimeout(mSocketTimeOut);
			httpUrlConnection.setReadTimeout(mReadTimeOut);
			
			// callback when upload preparing 
			if (mWebTransferCallback != null) {
				// The connection is not yet connected at this point, so the callback can still add
				// headers or change settings.
				mWebTransferCallback.onUploadPreparing(WebTransfer.this, httpUrlConnection);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		// send request
		try {
			Log.i(TAG, "start connect");
			
			httpUrlConnection.connect();
			
			Log.i(TAG, "end connect");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		try {
			try {
				// The callback must write the whole request body before returning, because
				// download is called right afterwards.
				if(!isCanceled && mHttpMethod == HTTP_POST) {
					// send parameters via outpustream
					outputStream = httpUrlConnection.getOutputStream();
					
					if (mWebTransferCallback != null) {
						mWebTransferCallback.onUploadPrepared(WebTransfer.this, outputStream);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			
			// download after finished write data to http connection
			if (!isCanceled) {
				// The cancel flag is checked again here, so a cancel during upload skips reading
				// the response and respondCode stays -1.
				respondCode = download(httpUrlConnection);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		// transfer completed
		if (mWebTransferCallback != null) {
			mWebTransferCallback.onTransferCompleted(WebTransfer.this);
		}
		
		// return respond code
		return respondCode;
	}
	
	/**
	 * 
	 * @param httpUrlConnection which is already send http request
	 * @return http respond code
	 * @throws IOException on network error
	 */
	private int download(HttpURLConnection httpUrlConnection) throws IOException {
		// getResponseCode waits for the server's status line and reads it; for a POST this is the
		// point where the written body gets sent.
		final int httpRespondCode = httpUrlConnection.getResponseCode();
		
		// if error responded from http
		if (httpRespondCode/100 >= 4) {			
			
		}
		
		// get total download byte
		final int totalDownloadByte = httpUrlConnection.getContentLength();
		
		// get inputStream of respond, read ready or error
		InputStream inputStream = null;
		// getInputStream throws for error statuses such as 404. The error stream is used instead
		// so the callback can still read the server's error body; that stream can be null.
		try {
			inputStream = httpUrlConnection.getInputStream();
		} catch(IOException e) {
			inputStream = httpUrlConnection.getErrorStream();
		}
		
		if (mWebTransferCallback != null) {
			// totalDownloadByte is -1 when the server sends no Content-Length. This class does not
			// close inputStream, so the callback owns it.
			mWebTransferCallback.onDownloadPrepared(WebTransfer.this, httpRespondCode, inputStream, totalDownloadByte, httpUrlConnection);
		}
		
		return httpRespondCode;
	}
	
	/**
	 * Keys are appended without encoding and values are UTF-8 encoded, in HashMap order. Example:
	 * {q="a b"} gives "?q=a+b".
	 */
	private static String toQueryString(Map<String, String> parameters) {
		
		StringBuilder urlBuilder = new StringBuilder();
		
		Set<String> keys = parameters.keySet();
		final int parameterSize = keys.size();
		
		// An empty map yields "", so no bare "?" is added.
		if(parameterSize > 0) {
			
			urlBuilder.append("?");
			
			boolean isFirst = true;
			for(String key : keys) {
				
				// separate parameters from each other
				if (!isFirst) {
					urlBuilder.append("&");
				}
				isFirst = false;
				
				String value = parameters.get(key);
				
				urlBuilder.append(key);
				urlBuilder.append("=");
				
				try {
					// If the encoding is unsupported, the raw value is appended unchanged.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				urlBuilder.append(value);
			}
		}
		
		return urlBuilder.toString();
	}
	
	/**
	 * Copies in chunks of bufferSize until end of stream or until the state leaves TRANSFERRING,
	 * then closes both streams. A state already other than TRANSFERRING copies nothing but still
	 * closes them.
	 */
	private void copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
		
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, bufferSize);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, bufferSize);
		
		byte[] buffer = new byte[bufferSize];
		
		while (mTransferState == WebTransferState.TRANSFERRING) {
			
			int readByte = bufferedInputStream.read(buffer);
			
			if(readByte == -1) {
				break;
			}
			
			bufferedOutputStream.write(buffer, 0, readByte);
			
			// update transfer uploaded byte for callback
			if (mTransferState == WebTransferState.TRANSFERRING) {
				mUploadedByte += readByte;
			} else {
				
				// update transfer downloaded byte for callback
				if(mTransferState == WebTransferState.TRANSFERRING) {
					mDownloadedByte += readByte;
				}
			}
			
		}
		
		// The output is flushed before closing, so bytes left in the buffer reach the underlying
		// stream.
		bufferedInputStream.close();
		
		bufferedOutputStream.flush();
		
		bufferedOutputStream.close();
	}
	
	/**
	 * Same loop as copyStream but updates no byte counters; it also stops on end of stream or on a
	 * state change, and closes both streams.
	 */
	private void copyErrorStream(InputStream inputStream, OutputStream outStream, int bufferSize) throws IOException {
		
		BufferedInputStream bufferedInStream = new BufferedInputStream(inputStream, bufferSize);
		BufferedOutputStream bufferedOutStream = new BufferedOutputStream(outStream, bufferSize);
		
		byte[] buffer = new byte[bufferSize];
		
		while (mTransferState == WebTransferState.TRANSFERRING) {
			
			int readByte = bufferedInStream.read(buffer);
			
			if(readByte == -1) {
				break;
			}
			
			bufferedOutStream.write(buffer, 0, readByte);
		}
		
		bufferedInStream.close();
		
		bufferedOutStream.flush();
		
		bufferedOutStream.close();
	}

}
