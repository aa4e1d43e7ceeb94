/*
 * Base screen for the file picker: its right header button lists the files chosen so far in
 * FileManager, and lets the user untick files to remove them from that shared list. After an edit,
 * onChoosedFilesChanged calls the subclass's onFileClick to redraw the bottom bar, then asks the
 * adapter of any list or grid with id gridView to redraw its check marks. Subclasses override
 * onFileClick, and may override onChoosedFilesChanged, to refresh their own views.
 */
package cn.calnotra.activity.fileexplorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器各界面的基类（图片、离线文件、文件目录）
 * 
 * The layouts carry the header of SimbaHeaderActivity. The right header button edits the chosen
 * files: a list of them in which unticking one removes it from FileManager's chosen list.
 */
public class FileBaseActivity extends SimbaHeaderActivity {

	/**
	 * 已选文件变化后刷新界面（底部已选数量、大小），子类实现
	 */
	public void onFileClick() {
	}

	protected void showBtnRight() {
		// Either header view can be null, so each one is checked on its own.
		if (mRightLayout != null) {
			mRightLayout.setVisibility(View.VISIBLE);
		}
		if (mRightBtn != null) {
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	protected void hideBtnRight() {
		if (mRightLayout != null) {
			// INVISIBLE rather than GONE keeps the header's space, so the title does not shift
			// when the button comes and goes.
			mRightLayout.setVisibility(View.INVISIBLE);
		}
		if (mRightBtn != null) {
			mRightBtn.setVisibility(View.INVISIBLE);
		}
	}

	protected void showToast(int resId) {
		// Shows a string resource as a toast through ToastUtils, for the subclasses.
		ToastUtils.display(this, resId);
	}

	/**
	 * 右上角：编辑已选文件
	 */
	@Override
	protected void onRightBtnClick() {
		// Every subclass's right button opens the same chosen-files dialog.
		showChoosedFilesDialog();
	}

	/**
	 * 列出已选文件，取消勾选的文件在确定后移出已选列表
	 */
	protected void showChoosedFilesDialog() {
		// A snapshot, so the indexes of names and checked stay aligned even if the shared list
		// changes while the dialog is open.
		final List<TFile> choosed = new ArrayList<TFile>(FileManager.getInstance().getChoosedFiles());
		if (choosed.isEmpty()) {
			ToastUtils.display(this, "还没有选择文件");
			return;
		}
		String[] names = new String[choosed.size()];
		final boolean[] checked = new boolean[choosed.size()];
		for (int i = 0; i < choosed.size(); i++) {
			names[i] = choosed.get(i).getFileName();
			// Every row starts ticked, because every listed file is currently chosen.
			checked[i] = true;
		}
		new AlertDialog.Builder(this)
				.setTitle("已选文件")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Only the local array changes here; nothing is removed until OK is
						// pressed, so Cancel discards the edits.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<TFile> list = FileManager.getInstance().getChoosedFiles();
						for (int i = 0; i < choosed.size(); i++) {
							if (!checked[i]) {
								// Removes by TFile.equals, which compares paths, so the snapshot's
								// copy finds the same file in the live list.
								list.remove(choosed.get(i));
							}
						}
						// Runs even when nothing was unticked, which costs only a redraw.
						onChoosedFilesChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * 已选文件被编辑后：刷新底部栏和文件列表（网格或列表）的选中标记
	 */
	protected void onChoosedFilesChanged() {
		onFileClick();
		// findViewById returns null on screens without a gridView; instanceof is then false and
		// nothing is refreshed.
		refreshListView(findViewById(R.id.gridView));
	}

	protected void refreshListView(View view) {
		if (view instanceof AbsListView) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			// Only BaseAdapter exposes notifyDataSetChanged; any other adapter type is left alone.
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
}
