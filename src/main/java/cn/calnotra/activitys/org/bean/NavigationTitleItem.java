package cn.calnotra.activitys.org.bean;

/**
 * Pairs a department id with its name. equals and hashCode use only the id, so two items with the
 * same id but different names are equal.
 */
public class NavigationTitleItem {

	public int departid;
	
	public String departName;
	
	public NavigationTitleItem(int departid, String departName) {
		super();
		this.departid = departid;
		this.departName = departName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof NavigationTitleItem) {
			NavigationTitleItem item = (NavigationTitleItem)o;
			if (item.departid == this.departid) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return departid;
	}
	
	
}
