/*
 * A list adapter for conference participants, backed by one of three lists chosen by beanType:
 * contact beans, live member-status records, or member-info records for the add-participant
 * screen. getCount, getItem and getView all branch on beanType, so switching type needs no reload,
 * but each list is filled only through its own setter. Each row shows a head image, an overlay
 * text or badge on the head, and a bottom label. The avatar is the cached user image when the
 * number is a registered id, otherwise name initials, with mute, listen, calling or chair state
 * layered on top.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

import com.nostra13.universalimageloader.utils.TextDrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class ConferencePersonAdater extends BaseAdapter {

    public final static int BEAN_TYPE_ContactBean = 0;
    public final static int BEAN_TYPE_TmMemberStatusInfo = 1;
    public final static int BEAN_TYPE_TmMemberInfo = 2;//添加与会人界面

    /**
     * Starts as the contact type; callers switch with setBeanType and then notify.
     */
    private int beanType = BEAN_TYPE_ContactBean;

    List<TmMemberInfo> list_TmMemberInfo = new ArrayList<TmMemberInfo>();
    List<TmMemberStatusInfo> list_TmMemberStatusInfo = new ArrayList<TmMemberStatusInfo>();
    List<TmMemberBean> list_contact = new ArrayList<TmMemberBean>();

    /**
     * These starting values are replaced in the constructor with resolved colors: white for
     * members in the conference, gray otherwise.
     */
    private int color_meeting = 0;
    private int color_unmeeting = 1;

    int mCount = 0;
    View convertView0 = null;

    Activity context;
    private LayoutInflater inflater;

    public ConferencePersonAdater(Activity context) {
	this.context = context;
	inflater = LayoutInflater.from(context);
	this.color_meeting = context.getResources().getColor(R.color.white);
	this.color_unmeeting = context.getResources().getColor(R.color.tm_wordcolor_gray_mainadapter_unstart);
    }

    public List<TmMemberStatusInfo> getList_TmMemberStatusInfo() {
	return list_TmMemberStatusInfo;
    }

    public void setBeanType(int beanType) {
	if (this.beanType != beanType) {
	    // mCount is reset only when the type actually changes.
	    mCount = 0;
	}
	this.beanType = beanType;
    }

    public int getBeanType() {
	return beanType;
    }

    public void setDataTmMemberInfo(List<TmMemberInfo> data) {
	// Clears first, so passing null empties the list.
	list_TmMemberInfo.clear();
	if (data != null) {
	    list_TmMemberInfo.addAll(data);
	}
    }

    public void setData(List<TmMemberStatusInfo> data) {
	list_TmMemberStatusInfo.clear();
	// Needs more than one record: a list of 0 or 1 entries leaves this list empty, so a
	// single-member list shows no rows.
	if (data != null && data.size() > 1) {
	    list_TmMemberStatusInfo.addAll(data);
	}
    }

    public void setDataContactBean(List<TmMemberBean> data) {
	list_contact.clear();
	// A null or empty list leaves no rows at all, not even the add button.
	if (data != null && data.size() > 0) {
	    list_contact.addAll(data);

	    //add button
	    TmMemberBean empty = new TmMemberBean();
	    // Appends one extra bean after the contacts, so 3 contacts give a count of 4.
	    // displayBeanContact draws a bean with an empty phone number as the add-participant
	    // button.
	    list_contact.add(empty);
	}
    }

    @Override
    public int getCount() {
	// Nested ternary: the contact type uses list_contact and the status type uses
	// list_TmMemberStatusInfo. Every other value, not only BEAN_TYPE_TmMemberInfo, falls through
	// to list_TmMemberInfo.
	return beanType == BEAN_TYPE_ContactBean ? list_contact.size() : beanType == BEAN_TYPE_TmMemberStatusInfo ? list_TmMemberStatusInfo.size()
	        : list_TmMemberInfo.size();
    }

    @Override
    public Object getItem(int position) {

	return beanType == BEAN_TYPE_ContactBean ? list_contact.get(position) : beanType == BEAN_TYPE_TmMemberStatusInfo ? list_TmMemberStatusInfo.get(position)
	        : list_TmMemberInfo.get(position);
    }

    /**
     * Holds a row's views so recycled rows skip findViewById.
     */
    public class ViewHolder {
	ImageView iv_head;
	TextView tv_headtag;
	ImageView iv_rightDown;
	ImageView iv_banSpeak;
	TextView tv_bottom;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder;
	// A recycled row already carries its holder as its tag, set when it was inflated below.
	if (convertView != null) {
	    viewHolder = (ViewHolder) convertView.getTag();
	} else {
	    // Inflating with the parent but attachToRoot false gives the row the parent's layout
	    // params without adding it to the parent.
	    convertView = inflater.inflate(R.layout.item_conferencepersons, parent, false);

	    viewHolder = new ViewHolder();

	    viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.itemConferencePersons_iv_head);
	    viewHolder.tv_bottom = (TextView) convertView.findViewById(R.id.itemConferencePersons_tv_bottom);
	    viewHolder.tv_headtag = (TextView) convertView.findViewById(R.id.itemConferencePersons_tv_headtag);

	    convertView.setTag(viewHolder);
	}
	if (beanType == BEAN_TYPE_ContactBean) {
	    displayBeanContact(viewHolder, position, convertView);
	} else if (beanType == BEAN_TYPE_TmMemberStatusInfo) {
	    displayBeanTmMemberStatusInfo(viewHolder, position);
	} else {
	    displayBeanTmMemberInfo(viewHolder, position);
	}
	return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
	super.notifyDataSetChanged();
    }

    private void displayBeanTmMemberInfo(ViewHolder viewHolder, int position) {
	TmMemberInfo notifyMembers = list_TmMemberInfo.get(position);
	// Add-member entries clear the head tag and overlay text, so a recycled row shows only the add
	// icon.
	if (notifyMembers.local_isForAddMember) {
	    viewHolder.iv_head.setTag("");
	    viewHolder.tv_headtag.setText("");
	    viewHolder.iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
	    viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
	    viewHolder.tv_bottom.setTextColor(color_unmeeting);
	    UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	} else {
	    displayHeadImg(viewHolder.iv_head, viewHolder.tv_headtag, notifyMembers.getMemberName(), notifyMembers.getMobile(), notifyMembers.isChair());
	    viewHolder.tv_bottom.setText(notifyMembers.getMemberName());
	    // The chair's label is replaced with the local user's display tag, overriding the member
	    // name set just above.
	    if (notifyMembers.isChair()) {
		viewHolder.tv_bottom.setText(TmConfig.getSelfDisplayTagForTmhead());//主持人显示自己的本地备注或者名字
	    }
	    viewHolder.tv_bottom.setTextColor(color_unmeeting);
	    UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	}
    }

    private void displayBeanContact(ViewHolder viewHolder, int position, View convertView) {
	TmMemberBean contactBean = list_contact.get(position);
	viewHolder.tv_bottom.setTextColor(color_unmeeting);
	// An empty phone number marks the add-button row, such as the trailing bean from
	// setDataContactBean.
	if (TextUtil.isEmpty(contactBean.getPhoneNum())) {
	    viewHolder.iv_head.setTag("");
	    viewHolder.iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
	    viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
	    UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	    viewHolder.tv_headtag.setText("");
	} else {
	    if (contactBean.isSimbaNumber()) {
		// A user id of 0 is looked up from the phone number once and stored on the bean, so later
		// binds skip the cache lookup; the phone must parse as an int.
		if (contactBean.getUserId() == 0) {
		    contactBean.setUserId(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(contactBean.getPhoneNum())));
		}

		// Initials appear over the head only when no avatar could be displayed.
		boolean hasHead = SimbaImageLoader.displayUnGrayImageToTm(viewHolder.iv_head, contactBean.getUserId());
		if (hasHead) {
		    viewHolder.tv_headtag.setText("");
		} else {
		    viewHolder.tv_headtag.setText(TextDrawableUtil.crop(contactBean.getName()));
		}
	    } else {
		SimbaImageLoader.displayTextDrawable(viewHolder.iv_head, "", contactBean.getName());
		viewHolder.tv_headtag.setText(TextDrawableUtil.crop(contactBean.getName()));
	    }

	    viewHolder.tv_bottom.setText(contactBean.getName());
	    UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	}
    }

    private void displayBeanTmMemberStatusInfo(ViewHolder viewHolder, int position) {
	TmMemberStatusInfo notifyMembers = list_TmMemberStatusInfo.get(position);

	displayHeadImg(viewHolder.iv_head, viewHolder.tv_headtag, notifyMembers);

	// Label priority: the chair shows the local display tag, then comes the add entry, then the
	// member name.
	if (notifyMembers.isChair()) {
	    viewHolder.tv_bottom.setText(TmConfig.getSelfDisplayTagForTmhead());//主持人显示自己的本地备注或者名字
	} else if (notifyMembers.local_isForAddNewMember) {
	    viewHolder.tv_bottom.setText(R.string.tm_btntag_addTmPerson);
	} else {
	    viewHolder.tv_bottom.setText(notifyMembers.getMemberName());
	}

	// Members in the conference get the white color and an icon beside the label; all others get
	// gray with no icon.
	if (notifyMembers.isInConference()) {
	    viewHolder.tv_bottom.setTextColor(color_meeting);
	    UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, R.drawable.tm_i_icon_inconference, 0);
	} else
	{
	    if (!notifyMembers.local_isForAddNewMember) {
		viewHolder.tv_bottom.setTextColor(color_unmeeting);
		UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	    } else {
		viewHolder.tv_bottom.setTextColor(color_unmeeting);
		UIUtils.setTvDirectionImg(context, viewHolder.tv_bottom, 0, 0);
	    }
	}

    }

    private void displayHeadImg(ImageView iv_head, TextView tv_headtag, TmMemberStatusInfo tmMemberStatusInfo) {
	// Add entries hide the overlay text; the other branches make it visible through
	// displayOnlyHead.
	if (tmMemberStatusInfo.local_isForAddNewMember) {
	    tv_headtag.setVisibility(View.INVISIBLE);
	    iv_head.setImageResource(R.drawable.tm_i_icon_addperson);
	} else {
	    if (tmMemberStatusInfo.isInConference()) {
		displayOnlyHead(iv_head, tv_headtag, tmMemberStatusInfo.getMemberPhone(), tmMemberStatusInfo.getMemberName());

		// Badge priority: muted and unable to listen shows the ban badge, muted alone the mute
		// badge, unable to listen alone the silence badge. With none of these the background is
		// cleared and the text from displayOnlyHead stays.
		if (tmMemberStatusInfo.isMute() && !tmMemberStatusInfo.isCanListen()) {
		    tv_headtag.setText("");
		    tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_ban);
		} else if (tmMemberStatusInfo.isMute()) {
		    tv_headtag.setText("");
		    tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_mute);
		} else if (!tmMemberStatusInfo.isCanListen()) {
		    tv_headtag.setText("");
		    tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_silence);
		} else {
		    tv_headtag.setBackgroundResource(0);
		}
	    } else if (tmMemberStatusInfo.isCalling()) {
		displayOnlyHead(iv_head, tv_headtag, tmMemberStatusInfo.getMemberPhone(), tmMemberStatusInfo.getMemberName());

		tv_headtag.setVisibility(View.VISIBLE);
		tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_calling);
		tv_headtag.setText(tmMemberStatusInfo.getHeadTagStr());
	    } else {
		boolean hasText = displayOnlyHead(iv_head, tv_headtag, tmMemberStatusInfo.getMemberPhone(), tmMemberStatusInfo.getMemberName());

		// Keeps the initials only when displayOnlyHead set them and there is no head tag;
		// otherwise the head tag text, possibly null, replaces them.
		if (!hasText || tmMemberStatusInfo.getHeadTagStr() != null)
		    tv_headtag.setText(tmMemberStatusInfo.getHeadTagStr());
		tv_headtag.setBackgroundResource(R.drawable.tm_i_head_control_calling);
	    }

	    //主持人的simbaid不为空，显示壹信的头像
	    if (tmMemberStatusInfo.isChair() && tmMemberStatusInfo.getMemberPhone().length() > 8) {

		// For the chair with a phone longer than 8 characters, runs after the branches above and
		// replaces the avatar with the current user's own image. The overlay is then hidden unless
		// the chair is in the calling state.
		SimbaImageLoader.displayUnGrayImage(iv_head, getUserIdBySimbaId(TmConfig.getCurrentSimba()));

		if (!tmMemberStatusInfo.isCalling())
		    tv_headtag.setVisibility(View.INVISIBLE);
	    }
	}
    }

    private void displayHeadImg(ImageView iv_head, TextView tv_headtag, String name, String phone, boolean isChair) {

	// The chair always shows the current user's avatar with no overlay; everyone else goes through
	// displayOnlyHead.
	if (isChair) {
	    SimbaImageLoader.displayUnGrayImage(iv_head, getUserIdBySimbaId(TmConfig.getCurrentSimba()));
	    tv_headtag.setVisibility(View.INVISIBLE);
	} else {
	    displayOnlyHead(iv_head, tv_headtag, phone, name);
	}
    }

    /**
     * Returns true when it wrote name initials into the overlay and false when an avatar image was
     * shown, so callers can decide whether to override the text.
     */
    private boolean displayOnlyHead(ImageView iv_head, TextView tv_headtag, final String number,
	    final String name) {

	boolean textSet = false;
	// A registered number uses the cached avatar and falls back to initials of the cached user
	// name; any other number draws a text image from the given name.
	if (UserCacheManager.getInstance().isSimbaNumber(number)) {

	    if (SimbaImageLoader.displayUnGrayImageToTm(iv_head, getUserIdBySimbaId(number))) {
		tv_headtag.setVisibility(View.VISIBLE);
		tv_headtag.setText("");
	    } else {
		tv_headtag.setVisibility(View.VISIBLE);
		tv_headtag.setText(TextDrawableUtil.crop(UserCacheManager.getInstance().getUserNameBySimbaId(number)));
		textSet = true;
	    }
	} else {

	    SimbaImageLoader.displayTextDrawable(iv_head, "", name);

	    tv_headtag.setVisibility(View.VISIBLE);
	    tv_headtag.setText(TextDrawableUtil.crop(name));
	    textSet = true;
	}
	return textSet;
    }

    /**
     * simbaid must be a decimal int string; otherwise Integer.valueOf throws
     * NumberFormatException, for example on a value with spaces or letters.
     */
    private int getUserIdBySimbaId(String simbaid) {
	int simba = Integer.valueOf(simbaid);
	int userId = UserCacheManager.getInstance().getUserIdBySimbaId(simba);
	return userId;
    }
}
