/*
 * Shares one lazily created OkHttpClient across the SDK and offers GET and POST request builders.
 * getClient creates the client on first use with double-checked locking. newCall, newGetCall and
 * execute all go through that one client. POST builders add fixed headers, including encrypttype
 * "1"; GET builders set only a browser-style User-Agent.
 */
package com.baidu.platformsdk.protocol;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientHolder {
	/**
	 * volatile lets the unlocked null check in getClient see a fully built client that another
	 * thread published.
	 */
	private volatile static OkHttpClient httpClient;
	
	private HttpClientHolder() {
	}
	
	private static volatile boolean clientCreated = false;
	private static final Object lock = new Object();


	private static void markClientCreated() {
		if (!clientCreated) {
			clientCreated = true;
		}
	}

	public static OkHttpClient getClient() {
		if (httpClient == null) {
			synchronized (lock) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating a client.
				if (httpClient == null) {
					httpClient = new OkHttpClient();
				}
				markClientCreated();
			}
		}
		markClientCreated();
		return httpClient;
	}
	
	public static Call newCall(Request request) {
		return getClient().newCall(request);
	}
	
	public static Call newGetCall(String url) {
		return newCall(buildGet(url));
	}
	
	public static Response execute(Request request) throws IOException {
		// Call.execute is synchronous: it blocks the caller until the response arrives and throws
		// IOException on a network failure.
		return newCall(request).execute();
	}
	
	public static Request.Builder newGetBuilder(String urlStr)
	{
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(urlStr);
		requestBuilder.addHeader("User-Agent",
		"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.6) Gecko/20091201"
		+ " Firefox/3.5.6");
		return requestBuilder;
	}
	
	public static Request.Builder newPostBuilder(String urlStr) {
		Request.Builder req = new Request.Builder();
		req.url(urlStr);
		// header replaces any existing User-Agent, while the addHeader calls below append entries.
		req.header("User-Agent", "OkHttp Headers.java");
		req.addHeader("Accept", "*/*");
		req.addHeader("Content-Type", "text/plain");
		req.addHeader("Accept-Encoding", "\"\"");
		req.addHeader("encrypttype", "1");
		return req;
	}
	
	public static Request buildGet(String urlStr)
	{
		return newGetBuilder(urlStr).build();
	}
	
	/**
	 * The body's own media type travels with the body; the Content-Type header above is added
	 * separately.
	 */
	public static Request buildPost(String urlStr, RequestBody body) {
		Request.Builder req = newPostBuilder(urlStr);
		req.post(body);
		return req.build();
	}
	
}
