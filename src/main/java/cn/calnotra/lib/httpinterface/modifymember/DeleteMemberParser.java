package cn.calnotra.lib.httpinterface.modifymember;

/**
 * 删除成员的返回解析，返回格式与修改成员相同
 */
public class DeleteMemberParser extends ModifyMemberParser {
}
