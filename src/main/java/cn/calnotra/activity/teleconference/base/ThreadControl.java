/*
 * Gives a thread a stop flag: its run loop polls isOver, and setOver from another thread ends it
 * at the next poll.
 */
package cn.calnotra.activity.teleconference.base;

/**
 * 可以通知结束的线程：子类在 run 的循环里检查 isOver()，外部调用 setOver(true) 后，
 * 线程在下一次检查时自行退出（不中断正在进行的请求）。
 */
public class ThreadControl extends Thread {

	private volatile boolean isOver = false;

	public ThreadControl() {
		super();
	}

	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}
}
