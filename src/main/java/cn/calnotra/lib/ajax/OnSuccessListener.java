package cn.calnotra.lib.ajax;

/**
 * 请求成功回调（HTTP 返回 2xx）。
 * data 为解析器的结果，解析是否成功由解析器的 isSuccess() 判断；未设置解析器时为返回的原始文本。
 * 异步请求（send）在主线程回调，同步请求（sendSyn）在调用线程回调。
 */
public interface OnSuccessListener<T> {

	public void onSuccess(T data, Response response);
}
