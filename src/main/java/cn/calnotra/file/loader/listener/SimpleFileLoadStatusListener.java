/*
 * Gives each FileLoadStatusListener callback an empty body, so a subclass overrides only the
 * states it reacts to.
 */
package cn.calnotra.file.loader.listener;

/**
 * 空实现，只需重写关心的状态
 */
public class SimpleFileLoadStatusListener implements FileLoadStatusListener {

	@Override
	public void onUnStart() {
	}

	@Override
	public void onAlreadyExists(String filePath) {
	}

	@Override
	public void onFileWaitLoading() {
	}

	@Override
	public void onFileLoading() {
	}

	@Override
	public void onSdCardIsNotExist() {
	}
}
