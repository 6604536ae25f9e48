package net.tsz.afinal.http;

/**
 * 代替 afinal 的 AjaxCallBack：FinalHttp 在主线程依次回调 onStart、onLoading、
 * onSuccess（响应正文）或 onFailure。
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count 为正文总长（未知时为 -1），current 为已读长度 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码，连接或读取出错时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
