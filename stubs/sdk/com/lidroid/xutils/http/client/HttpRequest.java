// Stand-in for xUtils' request holder: only the method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
