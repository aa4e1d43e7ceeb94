/*
 * Edits one text value, either a friend's remark or a field of the current user, chosen by the
 * type code in the Intent together with the starting value, title, description and target user id.
 * onCreate fills the edit box and then runs initComponent, initEvent and validateLength. Together
 * these disable save, add a watcher that enables save once the text changes, and set length and
 * keyboard rules for each type. On save, the type decides the write: the remark goes to the IM
 * remark call, while the other types change the current user and go through modifyMyUserInfo. That
 * method stores the user only when the server callback fires.
 */
package cn.calnotra.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.AlertValueBaseActivity;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

public class AlertDataValueActivity extends AlertValueBaseActivity {

    /**
     * Type codes carried in the TYPE extra. The code picks both the input rules in validateLength
     * and the field written in onRightBtnClick. Any other code, including the default 0, gets no
     * rules and saves nothing, but save still closes the screen.
     */
    public final static int ALERT_REMARK_TYPE = 1;//修改备注
    public final static int ALERT_MOBILEPHONE = 2;//修改手机
    public final static int ALERT_HOMEPHONE = 3;//修改座机
    public final static int ALERT_WORKPHONE = 4;//修改工作电话
    public final static int ALERT_EMAIL = 5;//修改邮箱
    public final static int ALERT_SIGN = 6;//修改签名
    public final static int ALERT_NICKNAME = 7;//修改昵称
    //构建Intent
    public final static String CHILDID="childId";
    public final static String USERID = "userId";
    public final static String TYPE = "type";

    public final static String ALERTVALUE="alertValue";
    public final static String TITLE = "title";
    public final static String ALERTDESC="alertDesc";
    /**
     * The starting text, cut to 30 characters in onCreate. Save stays disabled while the box holds
     * exactly this text.
     */
    public  String value;
    public  String title;
    public  int userId;
    public int type=0;
    public  String desc;
    protected InputMethodManager imm;


    @Override
    protected void initComponent() {
        super.initComponent();
        // Save starts disabled and is enabled by the watcher added in initEvent.
        mRightBtn.setEnabled(false);
        mRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mAlertEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String str = charSequence.toString();
                // The raw text is compared without trimming, so adding only spaces enables save
                // even though the saved value would match. A null starting value never matches, so
                // any edit enables save.
                if (str != null && str.equals(value)) {
                    mRightBtn.setEnabled(false);
                } else {
                    mRightBtn.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // When offline, only a toast is shown. Nothing changes and the screen stays open.
        if (!AotImCom.getInstance().isOnLine()) {
            ToastUtils.display(this, R.string.network_disconnect);
        } else {
            // This local value is trimmed and then passed through TextUtil.getFliteStr. It hides
            // the field of the same name inside this method.
            String value = TextUtil.getFliteStr(mAlertEdit.getText().toString().trim());
            UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();
            // With no current user, nothing is saved and the screen stays open.
            if (user != null) {
                switch (type) {
                    case ALERT_REMARK_TYPE:
                        // The relation is found by the userId from the Intent. The memo is set on
                        // the object that was looked up, but no DAO write follows here. The server
                        // call uses the cached user info. A missing relation, or one with userid
                        // 0, skips both steps and the screen still closes.
                        FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(userId);
                        if (fr != null && fr.userid != 0) {
                            fr.memo = value;
                            boolean sendFlag = AotImFeatureCom.modifyRemark(UserCacheManager.getInstance().getUserInfoByUserId(userId), value);
                            System.out.println("sendFlag:" + sendFlag);
                        }
                        break;
                    case ALERT_MOBILEPHONE:
                        //校验
                        if (RegexUtils.isMobileNum(value)) {
                            user.mobile = value;
                            modifyMyUserInfo(user);
                        } else {
                            ToastUtils.display(AlertDataValueActivity.this, "请输入正确的手机号码");
                            return;
                        }
                        break;
                    case ALERT_HOMEPHONE:
                        user.homePhone = value;
                        modifyMyUserInfo(user);
                        break;
                    case ALERT_WORKPHONE:
                        user.workPhone = value;
                        modifyMyUserInfo(user);
                        break;
                    case ALERT_EMAIL:
                        //校验
                        if (RegexUtils.checkEmail(value)) {
                            user.email = value;
                            modifyMyUserInfo(user);
                        } else {
                            ToastUtils.display(AlertDataValueActivity.this, R.string.please_enter_the_correct_email_format);
                            return;
                        }

                        break;
                    case ALERT_SIGN:
                        user.sign = value;
                        modifyMyUserInfo(user);
                        break;

                    case ALERT_NICKNAME:
                        // Only the nickname is checked for being empty. Home phone, work phone and
                        // sign accept an empty value.
                        if (TextUtil.isEmpty(value)) {
                            ToastUtils.display(AlertDataValueActivity.this, R.string.nickname_not_is_null);
                            return;
                        }
                        user.setNickName(value);
                        modifyMyUserInfo(user);
                        break;
                    default:
                        break;
                }
                onBackPressed();
            }
        }
    }

    /**
     * 修改个人信息
     */
    protected void modifyMyUserInfo(final UserInfoBean user) {
        if (AotImCom.getInstance().isOnLine()) {
            // The callback is registered first so its key can go out with the request. When it
            // runs, it writes the user to the DAO and makes it the global current user. The result
            // object it receives is not examined.
            int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface() {
                @Override
                public void callback(Object result) {
                	//更新DAO层
                    DaoFactory.getInstance().getUserInfoDao().insert(user);
                    
            		//更新全局缓存
            		GlobalVarData.getInstance().setCurrentUser(user);
                }
            });
            AotImFeatureCom.modifyMyUserInfo(user, userKey);
        } else {
        	// By this point the caller has already set the new field on the user object, even
        	// though nothing is sent.
        	ToastUtils.display(AlertDataValueActivity.this, R.string.network_disconnect);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        value = intent.getStringExtra(ALERTVALUE);
        userId = intent.getIntExtra(USERID, 0);
        type = intent.getIntExtra(TYPE, 0);
        title = intent.getStringExtra(TITLE);
        desc = intent.getStringExtra(ALERTDESC);
        // A value longer than 30 characters is cut to its first 30. For example, a 35-character
        // email shows only 30 characters even though its filter allows 40.
        if (value != null && value.length() > 30) {
            value = value.substring(0, 30);
        }
        // The text is set before initEvent adds the watcher, so the watcher does not react to this
        // initial text.
        mAlertEdit.setText(value);
        imm = (InputMethodManager) mAlertEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitleText.setText(title);
        mRightBtn.setText(R.string.save);
        initComponent();
        initEvent();
        // The filters are set after the text is in place, so the starting text is not trimmed by
        // them. A 20-character nickname, for example, stays whole even though its limit is 15.
        validateLength();
        if(value!=null)
        mAlertEdit.setSelection(value.length());
    }

    /**
     * Sets a maximum length and keyboard for each type: 30 for remark and sign, 40 for email, and
     * 15 for the three phone types and nickname. The phone types also get the phone keyboard. Sign
     * is the only type left multi-line. setFilters replaces any filters set earlier.
     */
    protected void validateLength() {
        switch (type) {
            case ALERT_REMARK_TYPE:
                mAlertEdit.setSingleLine();
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case ALERT_MOBILEPHONE:
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                mAlertEdit.setSingleLine();
                break;
            case ALERT_HOMEPHONE:
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                mAlertEdit.setSingleLine();
                break;
            case ALERT_NICKNAME:
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                mAlertEdit.setSingleLine();
                break;
            case ALERT_WORKPHONE:
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                mAlertEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                mAlertEdit.setSingleLine();
                break;
            case ALERT_EMAIL:
                mAlertEdit.setSingleLine();
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                break;
            case ALERT_SIGN:
                mAlertEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
        }
    }

}
