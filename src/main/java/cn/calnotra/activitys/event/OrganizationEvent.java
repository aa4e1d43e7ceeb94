/*
 * Event that reports an organization-structure change, identified by an integer type code.
 */
package cn.calnotra.activitys.event;

/**
 * 组织结构变化事件
 *
 */
public class OrganizationEvent {

	/**
	 * 发现组织结构新版本
	 */
	public static final int ORGANIZATION_NEW_VERSION_TYPE = 1;
	
	public int type;
	
	public OrganizationEvent(int type){
		this.type = type;
	}
	
	/**
	 * Builds an event with type ORGANIZATION_NEW_VERSION_TYPE (1).
	 */
	public static OrganizationEvent createNewVersionEvent(){
		return new OrganizationEvent(ORGANIZATION_NEW_VERSION_TYPE);
	}
}
