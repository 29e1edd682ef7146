// Stand-in for xUtils' response: the body as result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
