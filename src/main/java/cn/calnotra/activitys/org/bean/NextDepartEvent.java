package cn.calnotra.activitys.org.bean;

import cn.calnotra.bean.DepartBean;

/**
 * Event posted when a department row is clicked; the constructor sets only the id and title,
 * leaving depart null.
 */
public class NextDepartEvent {

	public DepartBean depart;
	
	public int departid;
	
	public String title;

	public NextDepartEvent(int departid ,String title) {
		super();
		this.departid = departid;
		this.title = title;
	}
}
