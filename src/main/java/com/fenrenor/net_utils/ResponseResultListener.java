package com.fenrenor.net_utils;

/**
 * Turns the body of a successful answer into a result. A throw makes the request fail with
 * response_error.
 */
public interface ResponseResultListener
{
	public ResponseResult reponse(String json) throws Exception;
}
