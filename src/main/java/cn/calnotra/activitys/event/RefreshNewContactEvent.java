package cn.calnotra.activitys.event;

/**
 * 主要用于更新新的联系人未读数
 * 
 */
public class RefreshNewContactEvent {
}
