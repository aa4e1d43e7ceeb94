/*
 * Binds one contact-detail row. It reuses the recycled row view when one is passed, or inflates
 * item_contactiteminfo_a and caches its three icons and two texts in a ContactItemInfoViewHolder
 * stored as the view's tag. The item's type decides which icons are visible, and the title and
 * content are copied in. Each icon then gets a click handler that acts on the content: iv_2 sends
 * an SMS, iv_1 opens CheckCallTypeDialog at the bottom, and iv_0 sends an email.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.ContacItemInfoAdapter;
import cn.calnotra.dialog.CheckCallTypeDialog;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;

public class ViewBuild
{

    /**
     * Returns convertView itself when one is passed, so the holder tag set on first inflation must
     * still be on it; a null info skips all binding and returns the view as it is.
     */
    public static View buildItem_ContactItemInfoView(View convertView, ContacItemInfoAdapter.ContactItemInfo info, final Context context)
    {
        ContacItemInfoAdapter.ContactItemInfoViewHolder viewHolder;
        if(convertView == null)
        {
            // First use of a row: the child views are looked up once here, so later binds of the
            // recycled row read them from the holder instead.
            convertView = View.inflate(context, R.layout.item_contactiteminfo_a, null);
            viewHolder = new ContacItemInfoAdapter.ContactItemInfoViewHolder();
            viewHolder.setIv_1((ImageView) convertView.findViewById(R.id.item_contactiteminfo_iv_1));
            viewHolder.setIv_2((ImageView) convertView.findViewById(R.id.item_contactiteminfo_iv_2));
            viewHolder.setIv_0((ImageView) convertView.findViewById(R.id.item_contactiteminfo_iv_0));
            viewHolder.setTv_content((TextView) convertView.findViewById(R.id.item_contactiteminfo_tv_content));
            viewHolder.setTv_title((TextView) convertView.findViewById(R.id.item_contactiteminfo_tv_title));

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ContacItemInfoAdapter.ContactItemInfoViewHolder) convertView.getTag();
        }
        if(info != null)
        {
            // info2 is a final copy so the anonymous click handlers below can capture the item
            // bound in this call.
            final ContacItemInfoAdapter.ContactItemInfo info2 = info;
            int type = info2.getType();
            // Types 0, 1, 2, 6 and 7 show iv_1 and iv_2; type 3 shows only iv_0; types 4, 5 and 8
            // hide all three; any other type leaves visibility as the row's previous binding set
            // it.
            switch (type)
            {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
                viewHolder.getIv_1().setVisibility(View.VISIBLE);
                viewHolder.getIv_2().setVisibility(View.VISIBLE);
                viewHolder.getIv_0().setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.getIv_1().setVisibility(View.GONE);
                viewHolder.getIv_2().setVisibility(View.GONE);
                viewHolder.getIv_0().setVisibility(View.VISIBLE);
                break;
            case 4:
            case 5:
            case 8:
                viewHolder.getIv_1().setVisibility(View.GONE);
                viewHolder.getIv_2().setVisibility(View.GONE);
                viewHolder.getIv_0().setVisibility(View.GONE);
                break;
            default:
                break;
            }
            viewHolder.getTv_content().setText(info2.getContent());
            viewHolder.getTv_title().setText(info2.getTitle());

            // Listeners are set again on every bind, replacing those of the row's earlier item, so
            // a recycled row acts on its current content.
            viewHolder.getIv_2().setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CommonUtil.sendSMS(context, "", info2.getContent());
                }
            });
            viewHolder.getIv_1().setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    new CheckCallTypeDialog(context, Gravity.BOTTOM, "", info2.getContent()).show();
                }
            });
            viewHolder.getIv_0().setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The cast requires the context passed to this builder to be an Activity; any
                    // other Context throws ClassCastException when the icon is clicked.
                    Activity act = (Activity) context;
                    ActivityUtil.sendEmail(act, info2.getContent());
                }
            });
        }
        return convertView;
    }
}
