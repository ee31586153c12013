/*
 * Callback for HttpUtil.http_get, receiving the body or null on the worker thread.
 */
package com.galrenix.common.ads.util;

public interface IHttpRespson {
	public void http_resp(String resp);
}
