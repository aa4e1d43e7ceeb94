/*
 * Navigation helpers for the teleconference screens: opening history, reading intent extras,
 * tracking opened activities so they can be finished together, and launching member selection.
 * toTmHistoryActivity resets TmCache before it navigates. toSelectTmMemberActivityForResult reads
 * TmCache and TmCurrentState to build the preselected and disabled member lists it passes to
 * SelectTmMemberActivity. put, poll and clear all work on one shared static list of weak
 * references.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.history.HistoryActivity;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.selectmember.adapter.SelectTmMemberActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TmActivityUtil {

    /**
     * 到tm联系人历史记录
     */
    public static void toTmHistoryActivity(Context ctx) {
        // ctx must be an Activity, because it is cast before the screen starts. The start list is
        // rebuilt first, so the choose list copied from it holds only the default entries.
        if (ctx != null) {
            TmCache.initContactBeansForStartTm();// 恢复起初默认的tm成员cache
            TmCache.initChooseTmPersonData();
            Intent intent = new Intent(ctx, HistoryActivity.class);
            ((Activity) ctx).startActivity(intent);
        }
    }

    /**
     * Unlike toTmHistoryActivity, this leaves TmCache untouched.
     */
    public static void toHistoryActivity(Activity act) {
        if (act != null) {
            Intent intent = new Intent();
            intent.setClass(act, HistoryActivity.class);
            act.startActivity(intent);
        }
    }

    /**
     * Weak references let the list point at activities without keeping destroyed ones in memory;
     * poll and clear skip entries whose activity has been collected.
     */
    private static List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

    public static String getReserveActivityDataKey() {
        return "key_data";
    }

    public static String getManagerActivityIntentTmCid(Intent intent) {
        String id = intent.getStringExtra("tmCid");
        return id;
    }

    public static String getManagerActivityIntentCid(Intent intent) {
        String id = intent.getStringExtra("cid");
        return id;
    }

    /**
     * 记录已打开的activity，以便用 clear 全部退出
     */
    public static void put(Activity activity) {
        WeakReference<Activity> ref = new WeakReference<Activity>(activity);
        TmActivityUtil.stack.add(ref);
    }

    /**
     * Removes only the first entry whose activity equals the argument. The break right after the
     * removal is needed, because continuing the for-each over a list that just changed would throw
     * ConcurrentModificationException.
     */
    public static void poll(Activity activity) {
        if (TmActivityUtil.stack != null) {
            for (WeakReference<Activity> ref : TmActivityUtil.stack) {
                if (ref != null && ref.get() != null) {
                    if (ref.get().equals(activity)) {
                        TmActivityUtil.stack.remove(ref);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finishes every activity that is still referenced but removes no entries; in this class
     * entries leave the list only through poll.
     */
    public static void clear() {
        if (TmActivityUtil.stack != null) {
            for (WeakReference<Activity> ref : TmActivityUtil.stack) {
                if (ref != null && ref.get() != null) {
                    ref.get().finish();
                }
            }
        }
    }

    /**
     * 两种跳转 跳转对应TM状态界面
     *
     * @param isForInviteNew true:(邀请新成员，已加入tm人员列表需要进入选择联系人页面时) false:（未开启tm前）
     */
    public static void toSelectTmMemberActivityForResult(Activity act, boolean isForInviteNew) {
        if (act != null) {
            List<TmMemberBean> list_selected = null;// 从TmCache里面取出的，已经选好的联系人
            // In invite mode the members already in the call are copied into TmCache while
            // TmCurrentState's lock is held, and the choose list is emptied so the picker starts
            // with nothing selected.
            if (isForInviteNew) {
                // 暂存当前已加入tm的成员
                synchronized (TmCurrentState.getInstance().lock) {
                    TmCache.setTempCurrentMemberStatusInfos(TmCurrentState.getInstance()
                        .getCurrentMemberStatusInfos());
                }
                TmCache.getChooseTmPersonData().clear();
            } else {
                list_selected = TmCache.getChooseTmPersonData();
            }
            Intent intent = new Intent();
            intent.setClass(act, SelectTmMemberActivity.class);

            ArrayList<SelectMemberItem> list_item = new ArrayList<SelectMemberItem>();
            ArrayList<SelectMemberItem> list_TMing = new ArrayList<SelectMemberItem>();
            ArrayList<SelectMemberItem> list_user = new ArrayList<SelectMemberItem>();

            // 构造 disenable（目前已经加入tm的人员）
            if (isForInviteNew) {
                // Members already in the call become the disabled items, so they cannot be picked
                // again.
                List<TmMemberStatusInfo> list_in = TmCache.getTemp_currentMemberStatusInfos();
                if (list_in != null) {
                    for (TmMemberStatusInfo info : list_in) {
                        list_TMing.add(SelectMemberItem.createByTmMemberStatusInfo(info));
                    }
                }
                // This "requestCode" extra tells the picker which mode it is in (1 for inviting, 2
                // before the call starts); it is separate from the request code 0 passed to
                // startActivityForResult below.
                intent.putExtra("requestCode", 1);
                intent.putParcelableArrayListExtra("enable_select_items", list_TMing);
            } else {
                // 构造 select_item
                if (list_selected != null) {
                    // Before the call starts, the current choose list supplies the preselected
                    // items, and the user and the attend number are disabled.
                    for (TmMemberBean contact : list_selected) {
                        list_item.add(SelectMemberItem.createByTmMemberBean(contact));
                    }
                }
                // 构造 disenable（用户本身和签到号码）
                list_user.add(SelectMemberItem.createUserMember(GlobalVarData.getInstance().getUserid()));
                SelectMemberItem bean = SelectMemberItem.createEmptyItem_CUSTOM_TYPE();
                // The attend number comes from TmCurrentState, which
                // TmCache.initContactBeansForStartTm fills when it builds the start list.
                bean.number = TmCurrentState.getInstance().getCurrentTmAttendNumber();
                list_user.add(bean);
                intent.putParcelableArrayListExtra("enable_select_items", list_user);
                intent.putParcelableArrayListExtra("select_items", list_item);
                intent.putExtra("requestCode", 2);

            }
            intent.putExtra("contact_type", 3);
            intent.putExtra("isforresult", isForInviteNew);// 加入新成员必须要返回结果

            act.startActivityForResult(intent, 0);
        }
    }
}
