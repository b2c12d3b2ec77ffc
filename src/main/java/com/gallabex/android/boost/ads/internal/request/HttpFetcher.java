/*
 * Downloads a URL with an HTTP GET through the Apache HttpClient and returns the body as UTF-8
 * text, or null on a non-200 status, an empty body or any exception. Each fetch builds a fresh
 * client and connection pool through createClient. It shuts that pool down on both the normal path
 * and the error path.
 */
package com.gallabex.android.boost.ads.internal.request;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpFetcher {
	private String url;
	private byte[] payload = null;

	private Context context = null;

	public HttpFetcher(Context context, String url, byte[] payload) {
		this.context = context;
		this.url = url;
		this.payload = payload;
	}

	/**
	 * Only the http scheme on port 80 is registered, so a URL with any other scheme throws inside
	 * execute and fetch returns null. Waiting for a pooled connection, connecting and reading each
	 * time out after 45 s, and at most 2 connections are open in total. synchronized makes threads
	 * build clients one at a time.
	 */
	public static synchronized HttpClient createClient(Context context) {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// With expect-continue off, the request is sent without first waiting for a 100 Continue
		// reply.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);

		ConnManagerParams.setTimeout(httpParams, 45000);

		ConnManagerParams.setMaxTotalConnections(httpParams, 2);

		HttpConnectionParams.setConnectionTimeout(httpParams, 45000);
		HttpConnectionParams.setSoTimeout(httpParams, 45000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		return new DefaultHttpClient(cm, httpParams);
	}

	public String fetch() {
		HttpGet httpGet = new HttpGet(url);

		HttpEntity entity = null;

		String content = null;

		HttpClient client = null;
		try {
			client = createClient(context);
			
			HttpResponse response = client.execute(httpGet);

			// The labelled block lets each branch break out to the shutdown below; any status
			// other than 200, or a missing entity, leaves content null.
			response:
			if (200 == response.getStatusLine().getStatusCode()) {
				entity = response.getEntity();

				if (entity != null) {
					// BufferedHttpEntity reads the whole body into memory before it is converted
					// to a string.
					entity = new BufferedHttpEntity(entity);
					
					content = EntityUtils.toString(entity, HTTP.UTF_8);
					break response;
				} else {
					break response;
				}
			} else {
				break response;
			}

			// Reached only when no exception was thrown; the catch block shuts the pool down on
			// failure.
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			// Aborting releases the request's connection after a failure; the pool is shut down too.
			httpGet.abort();
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return content;
	}

}
