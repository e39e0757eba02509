// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong;

public interface Callback<T> {
	void onSuccess(T data);
	void onException(String code, String reason);
	void onProgress(T data, int progress);
}
