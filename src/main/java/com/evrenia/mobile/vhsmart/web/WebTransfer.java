/*
 * Runs one blocking HTTP GET or POST through HttpURLConnection, optionally sending a file or UTF-8
 * string body and saving the response to a file or a string. It is set up either by the public
 * constructor plus setters or by the nested Builder, and then run by startTransfer, which
 * connects, uploads, reads the status code and downloads. Progress counters and the current
 * WebTransferState live in fields, and each state change and each copied chunk is reported to the
 * optional callback. Errors are caught rather than thrown: they set a sticky error flag and keep
 * the exception or the server's error body for later queries.
 */
package com.evrenia.mobile.vhsmart.web;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebTransfer {
	
	private static final String TAG = "WebTransfer";
	
	/**
	 * Connect timeout of 10 s and read timeout of 5 s, both in milliseconds.
	 */
	private static final int DEFAULT_TIME_OUT_MILLIS = 10000;
	private static final int DEFAULT_READ_TIME_OUT = 5000;
	private static final String HTTP_GET = "GET";
	private static final String HTTP_POST = "POST";
	
	/**
	 * Null for a Builder-created transfer until the first state change, because the Builder path
	 * never assigns it.
	 */
	private WebTransferState mTransferState;
	
	private URL mUrl = null;
	private long mDownloadedByte = 0L, mTotalDownloadByte = 0L;
	private long mUploadedByte = 0L, mTotalUploadByte = 0L;
	private WebTransferCallback mWebTransferCallback = null;
	private Exception mErrorException = null;
	private String mErrorMessage = null;
	
	private String mHttpMethod = HTTP_GET;
	private String mContentType = null;
	private File mRequestFile = null;
	private String mRequestString = null;
	
	private boolean mUseRespondFile = false;
	private boolean mUseRespondString = false;
	private File mRespondFile = null;
	private String mRespondString = null;
	
	/**
	 * Sticky: once set by an error or a cancel, it is never cleared, even when the state later
	 * moves to COMPLETE, so callers should check isErrorState() rather than the final state.
	 */
	private boolean isErrorState = false;
	
	private int mSocketTimeOut = DEFAULT_TIME_OUT_MILLIS;
	private int mReadTimeOut = DEFAULT_READ_TIME_OUT;
	
	/**
	 * No callback is set yet at this point, so the ERROR from a bad URL reaches no listener and
	 * shows only through getTransferState and isErrorState.
	 */
	public WebTransfer(String urlString, WebTransferHttpMethod method) {
		try {
			mUrl = new URL(urlString);
			setHttpMethod(method);
			mTransferState = WebTransferState.PREPARING;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setErrorState(e);
		}
	}
	
	/**
	 * A URL the Builder could not parse stays null here, and transfer then fails with -1.
	 */
	private WebTransfer(Builder builder) {
		mUrl = builder.mUrl;
		mHttpMethod = builder.mHttpMethod;
		mWebTransferCallback = builder.mWebTransferCallback;
		mContentType = builder.mContentType;
		mRequestFile = builder.mRequestFile;
		mRequestString = builder.mRequestString;
		mRespondFile = builder.mRespondFile;
		mUseRespondString = builder.mUseRespondString;
		mSocketTimeOut = builder.mSocketTimeout;
		mReadTimeOut = builder.mReadTimeOut;
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public WebTransferState getTransferState() {
		return mTransferState;
	}
	
	private void setHttpMethod(WebTransferHttpMethod method) {
		switch(method) {
		case HTTP_GET:
			mHttpMethod = HTTP_GET;
			break;
		case HTTP_POST:
			mHttpMethod = HTTP_POST;
			break;
		default:
			mHttpMethod = HTTP_GET;
			break;
		}
	}
	
	public void setContentType(String contentType) {
		mContentType = contentType;
	}
	
	public void setWebTransferCallback(WebTransferCallback callback) {
		mWebTransferCallback = callback;
	}
	
	/**
	 * Fires on real state changes and also after each copied chunk and when the total size becomes
	 * known, so listeners can use it for progress.
	 */
	private void stateChanged() {
		if(mWebTransferCallback != null) {
			mWebTransferCallback.onTranferStateChange(this, mTransferState);
		}
	}
	
	private void setErrorState(Exception e) {
		mTransferState = WebTransferState.ERROR;
		isErrorState = true;
		mErrorException = e;
		stateChanged();
	}
	
	public void setTransferState(WebTransferState state) {
		// The callback fires only when the state actually differs.
		if(state != mTransferState) {
			mTransferState = state;
			stateChanged();
		}
	}
	
	public void setErrorTransferState(WebTransferState state) {
		// The error flag is set even when the state is already equal and no callback fires.
		isErrorState = true;
		if(state != mTransferState) {
			mTransferState = state;
			stateChanged();
		}
	}
	
	/**
	 * Blocks the calling thread until done and returns the HTTP status code, or -1 if a failure
	 * happened before a response code was read.
	 */
	public int startTransfer() {
		return transfer();
	}
	
	/**
	 * Takes effect when the copy loop next checks the state, after the current chunk of up to
	 * 51200 bytes. A cancelled transfer is not a success, so it sets the error flag.
	 */
	public void cancelTransfer() {
		setErrorTransferState(WebTransferState.CANCELED);
	}
	
	public boolean isErrorState() {
		return isErrorState;
	}
	
	public void setRequestString(String requestString) {
		mRequestString = requestString;
		mRequestFile = null;
	}
	
	public void setRequestFile(File requestFile) {
		mRequestFile = requestFile;
		mRequestString = null;
	}
	
	/**
	 * The given string is returned by getRespondString until a successful download overwrites it.
	 */
	public void setRespondString(String respondString) {
		mRespondString = respondString;
		mUseRespondString = true;
		mRespondFile = null;
	}
	
	public void setRespondFile(File respondFile) {
		mRespondFile = respondFile;
		mUseRespondString = false;
		mRespondString = null;
	}
	
	public String getRespondString() {
		return mRespondString;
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

	private int transfer() {
		int resCode = -1;
		try {
			final int bufferSize = 1024 * 50;
			// A URL that could not be parsed ends the transfer with an error and -1.
			if(mUrl == null) {
				throw new MalformedURLException("no valid URL");
			}
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			connection.setRequestMethod(mHttpMethod);
			// The reference comparison holds because mHttpMethod is only ever assigned one of the
			// two constants; a POST needs doOutput before getOutputStream is called.
			if(mHttpMethod == HTTP_POST) {
				connection.setDoOutput(true);
			}
			if(mContentType != null) {
				connection.setRequestProperty("Content-Type", mContentType);
			}
			
			connection.setConnectTimeout(mSocketTimeOut);
			connection.setReadTimeout(mReadTimeOut);
			Log.i(TAG, "start connect");
			connection.connect();
			Log.i(TAG, "end connect");
			
			// Request
			if(mRequestFile != null || mRequestString != null) {
				InputStream in = null;
				try {
					
					if(mRequestFile != null && mRequestString == null) {
						in = new FileInputStream(mRequestFile);
						mTotalUploadByte = mRequestFile.length();
					}
					
					// If the Builder set both, the string is sent and the file is not opened.
					if(mRequestString != null) {
						byte[] requestStringB = mRequestString.getBytes("UTF-8");
						in = new ByteArrayInputStream(requestStringB);
						mTotalUploadByte = requestStringB.length;
					}
					setTransferState(WebTransferState.UPLOADING);
					copyStream(in , connection.getOutputStream(), bufferSize);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setErrorState(e);
				} catch (IOException e) {
					e.printStackTrace();
					setErrorState(e);
				}				
			}
			
			// Respond
			resCode = connection.getResponseCode();
			boolean hasErrorCode = false;
			// Integer division groups codes by hundreds: 404 gives 4 and 503 gives 5, both errors,
			// while 302 gives 3 and counts as success.
			if( (resCode / 100) >= 4 ) {
				setErrorState(null);
				hasErrorCode = true;
			}
			
			// With neither a response file nor a string target, the body is never read, and
			// mErrorMessage stays null even on an error code.
			if(mRespondFile != null || mUseRespondString) {
				int totalByte = connection.getContentLength();
			
				// getContentLength returns -1 when the length is unknown, so only a positive
				// length is stored and announced; 0 is skipped as well.
				if((totalByte >= 0) && (totalByte != 0)) {
					mTotalDownloadByte = totalByte;
					stateChanged();
				}
				
				try {	
					if(!hasErrorCode) {
						InputStream in = connection.getInputStream();
						OutputStream out = null;
						if(mRespondFile != null) {
							out = new FileOutputStream(mRespondFile);
						} else if (mUseRespondString) {
							out = new ByteArrayOutputStream();
						}
						setTransferState(WebTransferState.DOWNLOADING);
						copyStream(in, out, bufferSize);
						if(mUseRespondString) {
							// Decoded with the platform default charset, whereas the request
							// string is encoded as UTF-8.
							mRespondString = new String(((ByteArrayOutputStream) out).toByteArray());
						}
					} else {	
						// getErrorStream can be null when the server sent no body; the message
						// then stays null.
						InputStream in = connection.getErrorStream();
						if(in != null) {
							OutputStream out = new ByteArrayOutputStream();
							// Switching to DOWNLOADING_ERROR is what lets the copyErrorStream loop
							// run.
							setErrorTransferState(WebTransferState.DOWNLOADING_ERROR);
							copyErrorStream(in, out, bufferSize);
							mErrorMessage = new String(((ByteArrayOutputStream) out).toByteArray());
							setErrorTransferState(WebTransferState.DOWNLOAD_ERROR_COMPLETE);
						} else {
							mErrorMessage = null;
						}						
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setErrorState(e);
				} catch (IOException e) {
					e.printStackTrace();
					setErrorState(e);
				}
			}
			// Also reached after the inner handlers have caught an error, so the state ends as
			// COMPLETE unless an outer IOException skipped this line.
			setTransferState(WebTransferState.COMPLETE);
			
		} catch (IOException e) {
			e.printStackTrace();
			setErrorState(e);
		}
		return resCode;
	}
	
	/**
	 * Copies in chunks of up to bufferSize bytes while the state is UPLOADING or DOWNLOADING, adds
	 * each chunk to the matching counter and notifies the callback. Any other state stops the loop
	 * before the next read. Both streams are closed afterwards, including the connection's request
	 * stream.
	 */
	private void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(in, bufferSize);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, bufferSize);	
        byte[] buffer = new byte[bufferSize];
        while(((mTransferState == WebTransferState.DOWNLOADING) ||  (mTransferState == WebTransferState.UPLOADING)) ) {
        	int len = bufferedInputStream.read(buffer);
        	if(len == -1) {
        		break;
        	}
        	bufferedOutputStream.write(buffer, 0, len);
        	if(mTransferState == WebTransferState.UPLOADING) {
        		mUploadedByte += len;
        	}
        	else if (mTransferState == WebTransferState.DOWNLOADING) {
        		mDownloadedByte += len;
        	}
        	stateChanged();
        }
        bufferedInputStream.close();
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
	}
	
	/**
	 * Same chunked copy for the error body, but it runs only while the state is DOWNLOADING_ERROR
	 * and does not touch the byte counters.
	 */
	private void copyErrorStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(in, bufferSize);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, bufferSize);	
        byte[] buffer = new byte[bufferSize];
        while( mTransferState == WebTransferState.DOWNLOADING_ERROR) {
        	int len = bufferedInputStream.read(buffer);
        	if(len == -1) {
        		break;
        	}
        	bufferedOutputStream.write(buffer, 0, len);
        	stateChanged();
        }
        bufferedInputStream.close();
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
	}
	
	/**
	 * Unlike the direct setters, these request and response setters do not clear each other, so
	 * both request sources or both response targets can be set; transfer then prefers the string
	 * request and the file response.
	 */
	public static class Builder {

		private URL mUrl = null;
		private String mHttpMethod = HTTP_GET;

		private WebTransferCallback mWebTransferCallback = null;
		private String mContentType = null;
		private File mRequestFile = null;
		private String mRequestString = null;

		private boolean mUseRespondString = false;
		private File mRespondFile = null;
	
		private int mSocketTimeout = DEFAULT_TIME_OUT_MILLIS;
		private int mReadTimeOut = DEFAULT_READ_TIME_OUT;
		
		/**
		 * A malformed URL is only printed, leaving mUrl null and mHttpMethod at GET; the failure
		 * shows up when the transfer runs.
		 */
		public Builder(String urlString, WebTransferHttpMethod method) {
			try {
				mUrl = new URL(urlString);
				mHttpMethod = findHttpMethodName(method);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		public Builder setWebTransferCallback(WebTransferCallback listener) {
			mWebTransferCallback = listener;
			return this;
		}
		
		public Builder setContentType(String contentType) {
			mContentType = contentType;
			return this;
		}
		
		public Builder setRequestFile(File file) {
			mRequestFile = file;
			return this;
		}
		
		public Builder setRequestString(String requestString) {
			mRequestString = requestString;
			return this;
		}
		
		public Builder setRespondFile(File file) {
			mRespondFile = file;
			return this;
		}
		
		/**
		 * Passing true sends the response body to getRespondString, unless a response file is also
		 * set.
		 */
		public Builder setRespondString(boolean isUse) {
			mUseRespondString = isUse;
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
		
		public WebTransfer create() {
			return new WebTransfer(this);
		}
		
		/**
		 * Maps the enum to the shared constants, which keeps the reference comparison in transfer
		 * valid.
		 */
		private static String findHttpMethodName(WebTransferHttpMethod method) {
			String name = HTTP_GET;
			switch(method) {
			case HTTP_GET:
				name = HTTP_GET;
				break;
			case HTTP_POST:
				name = HTTP_POST;
				break;
			default:
				name = HTTP_GET;
				break;
			}	
			return name;
		}	
	}
	
}
