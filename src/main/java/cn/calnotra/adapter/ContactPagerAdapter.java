/*
 * Pager adapter with four fixed pages, in position order: friend groups, groups, discussions and
 * phone contacts. Each page layout is built on its first instantiateItem and kept in a field.
 * destroyItem only detaches it from the container, so a later instantiateItem reuses the same
 * object and calls initData on it instead of building a new one. The public refresh methods let
 * the host push events to whichever pages already exist, and each one skips a page whose field is
 * still null.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.data.FriendGroupData;
import cn.calnotra.view.DiscussionLayout;
import cn.calnotra.view.FriendGroupLayout;
import cn.calnotra.view.GroupLayout;
import cn.calnotra.view.PhoneContactLayout;

public class ContactPagerAdapter extends PagerAdapter
{
    private static final String TAG = "ContactPagerAdapter";

    protected FriendGroupLayout friendGroupView;

    private Context mContext;

    public ContactPagerAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * This only reaches the friend page once position 0 has been instantiated; earlier calls are
     * dropped and not replayed.
     */
    public void setFriendGroupModule(int module)
    {
        if (friendGroupView != null)
        {
            friendGroupView.setModule(module);
        }
    }

    protected GroupLayout groupView;

    protected DiscussionLayout discussionView;

    @Override
    public View instantiateItem(ViewGroup container, int position)
    {
        View view = null;
        switch (position)
        {
        case 0:
            if (friendGroupView == null)
            {
                friendGroupView = new FriendGroupLayout(mContext);
            }
            else
            {
                friendGroupView.initData();
            }
            view = friendGroupView;
            break;
        case 1:
            if (groupView == null)
            {
                groupView = new GroupLayout(mContext);
            }
            else
            {
                groupView.initData();
            }
            view = groupView;
            break;
        case 2:
            if (discussionView == null)
            {
                discussionView = new DiscussionLayout(mContext);
            }
            else
            {
                discussionView.initData();
            }
            view = discussionView;
            break;
        case 3:
            if (contactView == null)
            {
                contactView = new PhoneContactLayout(mContext);
            }
            else
            {
                contactView.initData();
            }
            view = contactView;
            break;
        default:
            break;
        }
        // Each page fills the container in both width and height.
        container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The field keeps its reference, which is what lets the next instantiateItem for this
        // position reuse the same view.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    /**
     * Ends the refresh state on both the group and discussion pages without reloading their data.
     */
    public void onGroupRefreshComplete()
    {
        if (groupView != null)
        {
            groupView.onRefreshComplete();
        }

        if (discussionView != null)
        {
            discussionView.onRefreshComplete();
        }
    }

    public void onRefreshFriendGroup()
    {
        if (friendGroupView != null)
        {
            friendGroupView.initData();
            friendGroupView.onRefreshComplete();
        }
    }

    public void onRefreshGroup()
    {
        if (groupView != null)
        {
            groupView.initData();
            groupView.onRefreshComplete();
        }
    }

    public void onRefreshDiscussion()
    {
        if (discussionView != null)
        {
            discussionView.initData();
            discussionView.onRefreshComplete();
        }
    }

    public void onChatMessageRefresh()
    {
        if (discussionView != null)
        {
            discussionView.refreshMsg();
        }
        if (friendGroupView != null)
        {
            friendGroupView.refreshMsg();
        }
        if (groupView != null)
        {
            groupView.refreshMsg();
        }
    }

    public void onGroupRefresh()
    {
        if (friendGroupView != null)
        {
            friendGroupView.initData();
        }
        if (groupView != null)
        {
            groupView.initData();
        }
    }

    /**
     * The shared friend data is rebuilt from the database before initData, so the page redraws
     * from the fresh nodes rather than the old ones.
     */
    public void onFriendRefreshComplete()
    {
        if (friendGroupView != null)
        {
            FriendGroupData.getInstance().initFriendNodesByDB();
            friendGroupView.initData();
            friendGroupView.onRefreshComplete();
        }
    }

    protected PhoneContactLayout contactView;

    /**
     * Unlike the other refresh methods, this one also calls initEvent after initData and does not
     * call onRefreshComplete.
     */
    public void onPhoneContactRefresh()
    {
        if (contactView != null)
        {
            contactView.initData();
            contactView.initEvent();
        }
    }

    /**
     * Keyboard visibility is forwarded to the contacts page only; the other pages are not told.
     */
    public void onInputKeyChange(boolean isShow)
    {
        if (contactView != null)
        {
            contactView.setAlpha(isShow);
        }
    }

    public void userStatusChange()
    {
        if (friendGroupView != null)
        {
            friendGroupView.initData();
        }
    }
}
