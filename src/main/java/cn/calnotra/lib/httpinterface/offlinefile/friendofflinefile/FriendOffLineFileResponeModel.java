package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileResponeModel;

/**
 * 与某个联系人之间的一页离线文件的返回，格式与我的离线文件相同：
 * {code, describe, curpage, pages, offlineFiles:[离线文件]}
 */
public class FriendOffLineFileResponeModel extends CompanyOffLineFileResponeModel {
}
