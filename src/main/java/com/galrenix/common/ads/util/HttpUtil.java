/*
 * Runs each HTTP GET on its own new thread and hands the body to an IHttpRespson callback.
 * http_get starts HttpWork, whose run calls httpGet and then http_resp on that same background
 * thread. Callers must switch threads themselves before touching UI.
 */
package com.galrenix.common.ads.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static void http_get(String url,IHttpRespson rsp){
		new HttpWork(rsp,url).start();
	}
	private static class HttpWork extends Thread{
		 private IHttpRespson rsp;
		 private String url;
		 public HttpWork(IHttpRespson rsp,String url){
			
			this.rsp=rsp;
			this.url=url;
		 }
		 
		@Override
		public void run() {
			
			String respStr=httpGet(url);
			rsp.http_resp(respStr);
			
		}
	}
	
	 private static String httpGet(String url) {
			HttpURLConnection conn = null;
			InputStreamReader in = null;
			String str = null;
			URL urlObj = null;
			try {
				urlObj = new URL(url);
				conn = (HttpURLConnection) urlObj.openConnection();
				in = new InputStreamReader(conn.getInputStream());
				
				BufferedReader bfread = new BufferedReader(in);
				String msg = null;
				// Joining drops line terminators, so a multi-line body arrives as one line.
				str = "";
				while ((msg = bfread.readLine()) != null) str += msg;
			} catch (Exception e) {
				// Any failure, including an error status that makes getInputStream throw, gives
				// the callback null.
				str = null;
			 e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
					if (conn != null) conn.disconnect();
				} catch(Exception e){
					e.printStackTrace();
				}

			}
			return str;
		}
}
