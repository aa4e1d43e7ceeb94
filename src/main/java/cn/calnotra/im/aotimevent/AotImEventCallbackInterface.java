package cn.calnotra.im.aotimevent;

/**
 * IM请求的回调接口。请求前通过 AotImEventCallbackManager.put 登记，得到的key随请求发出，
 * 应答事件的 UserKey 带回同一个key，观察者据此取出回调并调用。
 * 
 * @param <T> 回调参数的类型，由处理应答的观察者决定（解析后的对象或原始的 AotImEvent）
 */
public interface AotImEventCallbackInterface<T> {

	public void callback(T result);
}
