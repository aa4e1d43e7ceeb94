/*
 * Lists integer codes for user-defined protocol messages as public static final int fields, with
 * no methods and no state. The values fall into two bands: a 22xxx group, whose fields use the
 * prot_code prefix, and a 40xxx group. The fields are not in numeric order; for example 40423
 * comes before 40406, and 22040 comes after 22043. The values checked here are all distinct, and
 * none of them equals any code in AotImCmdConstant, so a number can be matched against both
 * classes without ambiguity.
 */
package cn.calnotra.im.constant;

/**
 * Holds only static constants, and Java inlines each int value into referencing classes at compile
 * time. Renumbering a code therefore needs every user recompiled, and a new value should be
 * checked against the whole class and AotImCmdConstant, because the fields are not sorted.
 */
public class AotImDefCmdConstant
{
	/**
	 * 在线文件传输
	 */
	public static final int e_client_userdef_prot_code_online_file_trans                    	= 40007;
	
	/**
	 * 通信  视频发送
	 */
	public static final int e_client_userdef_code_new_d2d_video_message                   = 40423;

	/**
	 * 消息阅读 通信
	 */
	public static final int e_client_userdef_code_new_d2d_msg_viewed                       = 40406;

	/**
	 * 群组 发送文件
	 */
	public static final int e_client_userdef_prot_code_tribe_send_file                      = 22063;
	
	/**
	 * 企业 发送文件
	 */
	public static final int e_client_userdef_prot_code_ent_send_file                        = 22064;
	
	/**
	 * *****************************
	 * 离线文件传输
	 * *****************************
	*/
	public static final int e_client_userdef_code_new_d2d_offline_file_trans                = 40422;
	
	/**
	 * *****************************
	 * 恢复离线文件
	 * *****************************
	*/
	public static final int e_client_userdef_prot_code_send_offlinefile                     = 40108;
	
	/**
	 * 新的 视频
	 */
	public static final int e_client_userdef_code_new_tbm_video_message = 40306;
	
	/**
	 * 新的 视频
	 */
	public static final int e_client_userdef_code_new_t2t_video_message = 40110;
    
    /**
     * 新的 视频
     */
    public static final int e_client_userdef_code_new_ebm_video_message = 40205;
    
	/**
	 * *****************************
	 * 点对点  请求加好友  相关的 开始
	 * *****************************
	 *
	 * 发送添加好友请求
	 */
	public static final int e_client_userdef_prot_code_add_buddy_invite                   = 22034;
	/**
	 * 回应 被添加过好友
	 */
	public static final int e_client_userdef_code_new_d2d_add_buddy_ret                       = 40407;	
	/**
	 * 回应 添加好友请求
	 */
	public static final int e_client_userdef_prot_code_add_buddy_ret                      = 22035;
	/**
	 * 删除好友 通知
	 */
	public static final int e_client_userdef_code_new_d2d_delete_buddy                       = 40408;	

	/**
	 * *****************************
	 * 点对点  请求加好友  相关的 结束
	 * *****************************
	 */
	/**
	 * ************************************
	 *群 
	 * 加入了 回执
	 **************************************
*/
	public static final int e_client_userdef_code_new_d2d_join_tribe_ret                     = 40409;	
	/**
	 *被加群
	 */
	public static final int e_client_userdef_code_new_d2d_add_member_to_temp_tribe           = 40410;


	/**
	 * *****************************
	 * 点对点   群 相关的 开始
	 * *****************************
	 */
	/**
	 * 创建群
	 */
	public static final int e_client_userdef_code_new_d2d_create_tribe_ret                   = 40411;	
	
	/**
	 * 问询 某人 是否可以 加群
	 */
	public static final int e_client_userdef_prot_code_can_you_join_to_tribe                  = 22036;
	/**
	 * 回复 被问询 是可以加群
	 */
	public static final int e_client_userdef_prot_code_can_i_join_to_tribe                    = 22037;
	/**
	 * 回复 被通知加群
	 */
	public static final int e_client_userdef_prot_code_join_to_tribe_ret                      = 22038;
	
	/**
	 * *****************************
	 * 点对点   群 相关的 结束
	 * *****************************
	 */
	/**
	 * 群 新人入群通知
	 */
	public static final int e_client_userdef_prot_code_tribe_add_new_member                 = 22039;
	/**
	 * 删除 群 成员
	 */
	public static final int e_client_userdef_code_new_d2d_delete_tribe_member                = 40412;
	
	/**
	 *删除 群
	 */
	public static final int e_client_userdef_code_new_d2d_delete_tribe                         = 40414;	
	
	/**
	 *退出 群
	 */
	public static final int e_client_userdef_code_new_d2d_quit_tribe                         = 40413;
	/**
	 *退出 临时 群
	 */
	public static final int e_client_userdef_code_new_d2d_quit_temp_tribe                         = 40415;	

	/**
	 * 创建 临时 群
	 */
	public static final int e_client_userdef_code_new_d2d_create_temp_tribe_ret                      = 40417;	

	/**
	 * 通知 退出 群
	 */
	public static final int e_client_userdef_prot_code_notify_exit_tribe                       = 22041;
	/**
	 * 群成員权限变更提醒
	 */
	public static final int e_client_userdef_code_new_d2d_change_tribe_member_pow                      = 40416;	

	/**
	 * 创建 通讯录分组
	 */
	public static final int e_client_userdef_code_new_d2d_create_friendgroup                      = 40418;	

	/**
	 * 修改 通讯录分组名
	 */
	public static final int e_client_userdef_code_new_d2d_modify_friendgroupname                      = 40419;	

	/**
	 * 删除 通讯录分组 数据库 处理
	 */
	public static final int e_client_userdef_code_new_d2d_delete_friendgroup                      = 40420;	

	/**
	 * 移动 通讯录分组 数据库 处理
	 */
	public static final int e_client_userdef_code_new_d2d_move_friendgroup                      = 40421;	





	/**
	 * 通知解散群
	 */
	public static final int e_client_userdef_prot_code_notify_dissolve_tribe                  = 22042;

	/**
	 * 群公告
	 */
	public static final int e_client_userdef_prot_code_notify_tribe_update_notice_msg         = 22043;
	/**
	 * 通知被踢出群
	 */
	public static final int e_client_userdef_prot_code_notify_tribe_del_member                 = 22040;
	/**
	 * 通知 群成員权限变更
	 */
	public static final int e_client_userdef_prot_code_notify_tribe_change_member_power        = 22044;
	/**
	 *通知 转移 群权限
	 */
	public static final int e_client_userdef_prot_code_notify_tribe_transfer_power             = 22045;
	
	/**
	 * *****************************
	 * 视频会议   相关的 开始
	 * *****************************
	 */
	/**
	 * 发送 视频会议
	 */
	public static final int e_client_userdef_prot_code_video_meeting_invite                   = 22046;
	/**
	 * 回复 视频会议
	 */
	public static final int e_client_userdef_prot_code_video_meeting_ret                       = 22047;
	
	/**
	 * *****************************
	 * 视频会议   相关的 结束
	 * *****************************
	 */
	/**
	 * 聊天室用户进出通知
	 */
	public static final int e_client_userdef_prot_code_chatroom_notify_member_info             = 22048;
	/**
	 * 交换用户信息
	 */
	public static final int e_client_userdef_prot_code_exchange_user_person_data              = 22057;

}
