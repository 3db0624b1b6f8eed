/*
 * Fetches content over HTTP with HttpURLConnection. getStream and getContent read the URL set by a
 * constructor or setUrl, and report connection failures as exceptions. download, downFile and
 * getInputStreamFromURL take a URL string, overwrite the url field with it, and log failures
 * instead of throwing. downFile hands the stream from getInputStreamFromURL to FileUtils, which
 * saves it under a path.
 */
package com.zalneren.chuanyue.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownload {
	private final static String TAG = "HttpDownload";
	/**
	 * Shared by all methods, and the string-taking download methods replace it, so a later
	 * getStream call reads the last URL they used.
	 */
	private URL url = null;

	public HttpDownload() {

	}

	public HttpDownload(String strUrl) throws MalformedURLException {
		setUrl(strUrl);
	}

	public HttpDownload(URL url) {
		setUrl(url);
	}

	public void setUrl(String strUrl) throws MalformedURLException {
		url = new URL(strUrl);
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * Returns null when no URL was set. Setup failures, including the 10 second connect timeout,
	 * are rethrown as HttpDownloadException with the original message, while an IOException from
	 * getInputStream itself propagates unchanged.
	 */
	public InputStreamReader getStream() throws IOException, HttpDownloadException {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.connect();

		} catch (Exception e) {
			throw new HttpDownloadException(e.getMessage());
		}
		return new InputStreamReader(conn.getInputStream());
	}

	public String getContent() throws IOException, HttpDownloadException {
		InputStreamReader isr = getStream();
		if (isr == null) {
			// An unset URL gives an empty string rather than null.
			return "";
		}
		String result = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(isr);
			String temp;
			while ((temp = br.readLine()) != null) {
				// Every line, the last included, gets a trailing "\n", so a body of lines "a" and
				// "b" becomes "a\nb\n".
				result += temp + "\n";
			}
		} finally {
			br.close();
		}
		return result;
	}
	
	/** 
	        * 下载文件 ,String
	        * @param urlStr 请求地址 
	        * @return 
	*/  
  public  String download(String urlStr) {  
      StringBuffer sb = new StringBuffer();  
      String line = null;  
      BufferedReader buffer = null;  
      try {  
          url = new URL(urlStr);  
          HttpURLConnection urlConn = (HttpURLConnection) url  
                  .openConnection();  
          // Both the connect wait and the read wait are capped at 20 seconds, unlike getStream,
          // which sets only a 10 second connect timeout.
          urlConn.setConnectTimeout(20 * 1000);
          urlConn.setReadTimeout(20*1000);
          buffer = new BufferedReader(new InputStreamReader(urlConn  
                  .getInputStream()));  
          while ((line = buffer.readLine()) != null) {  
              // Line breaks are dropped, so lines "a" and "b" produce "ab". On any failure the
              // text read so far, possibly empty, is returned.
              sb.append(line);  
          }  
      } catch (Exception e) {  
          Log.e(TAG, e.getMessage());  
      }finally {  
          try {  
              if (buffer != null) {
                  buffer.close();  
              }
          } catch (IOException e) {  
              Log.e(TAG, e.getMessage());  
          }  
      }  
      return sb.toString();  
  }  
	
  /** 
           * 下载文件 ,File
           * @param urlStr 请求地址 
           * @param path 保存路径 
           * @param fileName 文件名 
           * @return 
  */  
  public  int downFile(String urlStr, String path, String fileName) {  
      InputStream inputStream = null;  
      try {  
          FileUtils fileUtils = new FileUtils();  
          // Returns 1 without any network access if the file already exists. path and fileName are
          // joined directly, so path must end with its own separator.
          if (fileUtils.isFileExist(path + fileName)) {  
              return 1;  
          } else {  
              inputStream = getInputStreamFromURL(urlStr);  
              File resultFile = fileUtils.write2SDFromInput(path, fileName,  
                      inputStream);  
              if (resultFile == null) {  
                  // -1 means the write returned no file or an exception was thrown, and 0 means
                  // the file was downloaded and saved.
                  return -1;  
              }  
          }  
      } catch (Exception e) {  
          Log.e(TAG, e.getMessage());  
          return -1;  
      }finally {  
          try {  
              if (inputStream != null) {
                  inputStream.close();  
              }
          } catch (IOException e) {  
              Log.e(TAG, e.getMessage());  
          }  
      }  
      return 0;  
  }  
		
  /** 
     * 根据URL得到输入流 
     * @param urlStr 
     * @return 
     */  
  public  InputStream getInputStreamFromURL(String urlStr) {  
      HttpURLConnection urlConn = null;  
      InputStream inputStream = null;  
      try {  
          url = new URL(urlStr);  
          urlConn = (HttpURLConnection) url.openConnection();  
          // No timeouts are set here. On a malformed URL or an I/O failure the error is logged and
          // null is returned.
          inputStream = urlConn.getInputStream();  
      } catch (MalformedURLException e) {  
    	  Log.e(TAG, e.getMessage());  
      } catch (IOException e) {  
    	  Log.e(TAG, e.getMessage());  
      }  
      return inputStream;  
  }  
}
