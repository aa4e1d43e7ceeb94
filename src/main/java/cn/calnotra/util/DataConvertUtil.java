/*
 * Turns a user's profile into the contact rows shown for that user, one ContactItemInfo per
 * non-empty field.
 */
package cn.calnotra.util;

import cn.calnotra.adapter.ContacItemInfoAdapter.ContactItemInfo;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DutyManager;

import java.util.ArrayList;
import java.util.List;

public class DataConvertUtil {

	public static List<ContactItemInfo> convertUserInfoBeanToItemList(UserInfoBean userInfoBean) {
		// Never null: a null bean gives an empty list.
		List<ContactItemInfo> list = new ArrayList<ContactItemInfo>();
		if (userInfoBean != null) {
			// Rows follow a fixed order with numeric types: mobile 0, office and work phone both
			// 1, extension 2, email 3, duty 5. Empty fields are skipped, so a user with only a
			// mobile and an email yields two rows, typed 0 and 3.
			if (!TextUtil.isEmpty(userInfoBean.mobile)) {
				ContactItemInfo mobile = new ContactItemInfo();
				mobile.setContent(userInfoBean.mobile);
				mobile.setType(0);
				list.add(mobile);
			}
			if (!TextUtil.isEmpty(userInfoBean.officePhone)) {
				ContactItemInfo officePhone = new ContactItemInfo();
				officePhone.setContent(userInfoBean.officePhone);
				officePhone.setType(1);
				list.add(officePhone);
			}
			if (!TextUtil.isEmpty(userInfoBean.workPhone)) {
				ContactItemInfo workPhone = new ContactItemInfo();
				workPhone.setContent(userInfoBean.workPhone);
				workPhone.setType(1);
				list.add(workPhone);
			}
			if (!TextUtil.isEmpty(userInfoBean.ext)) {
				ContactItemInfo extPhone = new ContactItemInfo();
				extPhone.setContent(userInfoBean.ext);
				extPhone.setType(2);
				list.add(extPhone);
			}
			if (!TextUtil.isEmpty(userInfoBean.email)) {
				ContactItemInfo email = new ContactItemInfo();
				email.setContent(userInfoBean.email);
				email.setType(3);
				list.add(email);
			}
			// Duty text comes from DutyManager by userid, not from the bean.
			String duty = DutyManager.getUserDutys(userInfoBean.userid);
			if (!TextUtil.isEmpty(duty)) {
				ContactItemInfo positionInfo = new ContactItemInfo();
				positionInfo.setContent(duty);
				positionInfo.setType(5);
				list.add(positionInfo);
			}
		}
		return list;
	}

}
