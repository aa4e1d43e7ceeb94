package cn.calnotra.lib.ajax;

/**
 * 请求失败回调：网络不通、超时或 HTTP 状态码不是 2xx。
 * 请求被 abort/cancel 后不再回调。
 */
public interface OnErrorListener {

	public void onError(Ajax ajax, Response response);
}
