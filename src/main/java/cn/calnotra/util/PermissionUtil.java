/*
 * Checks whether the app holds the call-log and contacts read permissions and, when asked, tells
 * the user in a one-button dialog how to grant the missing one. Each notice text is built from a
 * fixed Chinese message plus the app name read through the application context, then passed to the
 * shared showDialog helper. A separate two-button dialog warns about video-call version
 * requirements. Either of its buttons starts the video call with the name and number it was given,
 * and the first button also turns the warning off in stored preferences.
 */
package cn.calnotra.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.service.OptToMainServiceTool;

public class PermissionUtil
{

    /**
     * 判断通话记录权限
     * 
     * @param ctx
     * @return true表示有权限，false表示无权限
     */
    public static boolean checkCallLogPermission(Context ctx, boolean isShowDialog)
    {
        boolean res = true;
        // A null ctx falls back to the application context, so the permission check still runs.
        // The dialog at the next branch needs the caller's own context, so it is shown only when
        // ctx was not null.
        Context context = ctx;
        if (context == null)
        {
            context = SimbaApplication.mContext;
        }

        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as no
        // permission.
        int r_code = context.checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG);
        if (r_code == PackageManager.PERMISSION_GRANTED)
        {
            res = true;
        }
        else
        {
            res = false;
            // Both conditions must hold: the caller asked for a dialog and supplied a real
            // context. With a null ctx the method only reports false.
            if (isShowDialog && ctx != null)
            {
                showDialog(context, getContent_calllogPermission());
            }

        }

        return res;
    }

    /**
     * 判断联系人权限
     * 
     * @param ctx
     * @return true表示有权限，false表示无权限
     */
    public static boolean checkContactPermission(Context ctx, boolean isShowDialog)
    {
        boolean res = true;

        // Same fallback as the call-log check: the application context is used for the check, and
        // the dialog needs the caller's own ctx.
        Context context = ctx;
        if (context == null)
        {
            context = SimbaApplication.mContext;
        }

        int r_code = context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        if (r_code == PackageManager.PERMISSION_GRANTED)
        {
            res = true;
        }
        else
        {
            res = false;
            // The dialog is skipped when ctx was null, even if isShowDialog is true.
            if (isShowDialog && ctx != null)
            {
                showDialog(context, getContent_contactPermission());
            }

        }

        return res;
    }


    /**
     * 弹出对话框，提示用户摄像头无权限
     * 
     * @param context
     */
    public static void showDialog_cameraFalse(Context context)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("无法获取摄像头数据,请在手机应用权限管理中打开");
        // The app name always comes from the application context, whatever context was passed in.
        // SimbaApplication.mContext must therefore be set before any of these message builders
        // run.
        sb.append(SimbaApplication.mContext.getString(R.string.app_name));
        sb.append("的摄像头权限。");
        showDialog(context, sb.toString());
    }

    /**
     * 获取通话记录权限的提示内容
     */
    private static String getContent_calllogPermission()
    {

        StringBuilder sb = new StringBuilder();
        sb.append("无法获取手机中的通话记录,请在应用权限管理中允许");
        sb.append(SimbaApplication.mContext.getString(R.string.app_name));
        sb.append("读取通话记录。");
        return sb.toString();
    }

    /**
     * 获取联系人权限的提示内容
     */
    private static String getContent_contactPermission()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("无法获取手机中联系人,请在应用权限管理中允许");
        sb.append(SimbaApplication.mContext.getString(R.string.app_name));
        sb.append("读取联系人信息。");
        return sb.toString();
    }

    /**
     * Builds and shows a dialog with a title, the given message and one button that only dismisses
     * it. The builder is final so the click listener can capture it and close the same dialog.
     */
    private static void showDialog(Context context, String content)
    {
        final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
        builder.withTitle("提示");
        builder.withMessageText(content);
        builder.withButton1Text("我知道了");
        builder.setButton1Click(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * @Title: showAppVersionVideoDialog
     * @Description: 视频通话对话框
     */
    public static void showAppVersionVideoDialog(Context context, final String name, final String phoneNumber)
    {
        // The dialog is only shown here. The video call starts when a button is clicked, and both
        // buttons use the name and phoneNumber captured when the dialog was created.
        final SimpleDailogBuilder dialog = new SimpleDailogBuilder(context);
        dialog.withTitle("温馨提示");

        StringBuilder builder = new StringBuilder();
        builder.append("视频通话功能需要对方具备以下版本：\n");
        builder.append("- Android需3.9.0以上版本\n");
        builder.append("- 苹果设备暂不支持\n");
        builder.append("- PC客户端需要7.15.08.11以上版本\n");

        dialog.withMessageText(builder.toString());
        dialog.withButton1Text("不再提示");
        dialog.withButton2Text("确定");
        // Button 1 is the "don't show again" choice. It is drawn in red so it stands apart from
        // the plain confirm button.
        dialog.withButton1TextColor(Color.RED);

        dialog.setButton1Click(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the preference is written and the call starts.
                // Button 2 below does the same steps, minus the preference write.
                dialog.dismiss();

                //再也不提示之前的弹窗
                VersionReadSharePrefsUtil.setShowVideocallAppVersionDialog(false);

                //直接发起视频通话
                OptToMainServiceTool._callVideoImediately(name, phoneNumber);
            }
        });

        dialog.setButton2Click(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                //直接发起视频通话
                OptToMainServiceTool._callVideoImediately(name, phoneNumber);
            }
        });

        dialog.show();
    }
}
