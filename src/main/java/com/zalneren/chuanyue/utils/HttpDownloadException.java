package com.zalneren.chuanyue.utils;

/**
 * Checked exception that HttpDownload.getStream uses to wrap connection failures, keeping only the
 * message.
 */
public class HttpDownloadException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public HttpDownloadException(String msg){
		super(msg);
	}
}
