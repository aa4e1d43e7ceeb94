/*
 * Callback for a single click, reporting parent position, position, an id and a data string.
 */
package cn.calnotra.listener;

public interface SingleClickListener {
	
	public void onSingleClick(int parentPosition, int position, int positionId, String data);
}
