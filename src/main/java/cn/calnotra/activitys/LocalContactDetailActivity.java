/*
 * Shows the details of a phone-book contact passed in by name, number and an optional contact id.
 * With a contact id, the name and number come from the intent and the contact's entries are loaded
 * at once. Without one, the number is queried asynchronously: AsyncQueryHandlerSystemContact fills
 * contactInfo from the first matching row, or shows the number as a stranger when nothing matches.
 * setUiValueByLocalContact then sets the title and loads the head image, either the system contact
 * photo or a cached bitmap or text drawable. The bottom button opens add-friend or the recommend
 * dialog depending on the number.
 */
package cn.calnotra.activitys;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.base.HeaderFragmentActivityTitle2;
import cn.calnotra.adapter.ContacItemInfoAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.dialog.RecommendDialog;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.Contact;
import cn.calnotra.util.TextUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalContactDetailActivity extends HeaderFragmentActivityTitle2 implements
        View.OnClickListener {

    private RelativeLayout rl_free_call, rl_free_msg, rl_label_phone;
    private ImageView iv_contact_bg, iv_head, iv_sex;
    private TextView tv_name, tv_simba;
    private ListView lv_phone;
    private Button btn_back;

    private ContacItemInfoAdapter adapter;

    private int[] sexId = {
            R.drawable.male, R.drawable.male, R.drawable.female
    };
    public static final String NAME_FROM = "from";// 通话记录详情，名片详情
    public static final String VALUE_FROM_simba = "simba";
    public static final String VALUE_FROM_contact = "contact";
    private String from = "";
    public static final String NAME_name = "name";
    private String name = "";
    public static final String NAME_num = "number";
    private String number = "";
    /**
     * Extra key for the system contact id; when it is absent or empty, the contact is resolved
     * from the number.
     */
    public static final String NAME_contact_id = "cid";
    private String contact_id = "";

    private Contact contactInfo;

    /**
     * Backing list shared with the adapter; it is changed in place with clear and addAll so the
     * adapter keeps the same reference.
     */
    private List<ContacItemInfoAdapter.ContactItemInfo> phones = new ArrayList<ContacItemInfoAdapter.ContactItemInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // initData must run first because the later steps read the extras, and initComponent must
        // create the adapter and views before any query result arrives.
        initData();
        initComponent();
        registerListener();
        initInfoFromContact();
    }

    private void initData(){
        Intent i=getIntent();
        from=i.getStringExtra(NAME_FROM);
        name=i.getStringExtra(NAME_name);
        number=i.getStringExtra(NAME_num);
        contact_id=i.getStringExtra(NAME_contact_id);
    }
    
    @Override
    public void initComponent() {
        btn_back = (Button) findViewById(R.id.btn_back);
        iv_contact_bg = (ImageView) findViewById(R.id.iv_contact_bg);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_simba = (TextView) findViewById(R.id.tv_simba);

        lv_phone = (ListView) findViewById(R.id.lv_phone);

        rl_free_call = (RelativeLayout) findViewById(R.id.rl_free_call);
        rl_free_msg = (RelativeLayout) findViewById(R.id.rl_free_msg);
        rl_label_phone = (RelativeLayout) findViewById(R.id.rl_label_phone);

        adapter = new ContacItemInfoAdapter(this, phones);
        lv_phone.setAdapter(adapter);

        rl_label_phone.setVisibility(View.VISIBLE);// 选择手机号
        iv_sex.setVisibility(View.GONE);// 性别
        findViewById(R.id.ll_label_bottom).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);// "加好友"
        tv_simba.setVisibility(View.GONE);

    }

    private void registerListener() {
        btn_back.setOnClickListener(this);
        rl_free_call.setOnClickListener(this);
        rl_free_msg.setOnClickListener(this);
        findViewById(R.id.ll_bottom).setOnClickListener(this);
    }

    private void initInfoFromContact() {
        if (TextUtil.isEmpty(contact_id)){// 系统联系人传号码过来，
            // The lookup by exact number completes later in
            // AsyncQueryHandlerSystemContact.onQueryComplete.
            AsyncQueryHandlerSystemContact asyncQueryHandler = new AsyncQueryHandlerSystemContact(
                    getContentResolver());
            SystemContactDBHelper.searchContactByNumberExactly(asyncQueryHandler, number);
        }
        else {// 其他联系人已经查询出其详情
            contactInfo=new Contact();
            contactInfo.setName(name);
            contactInfo.setPhoneNum(number);
            // Filled during onCreate before the list is first laid out, so no notifyDataSetChanged
            // is called here.
            phones.clear();
            phones.addAll(SystemContactDBHelper.searchOneContactItemInfo(LocalContactDetailActivity.this, contact_id));
            setUiValueByLocalContact();
        }
    }

    private void setUiValueByLocalContact() {

        // Falls back to showing the number when the name is the empty string.
        if("".equals(contactInfo.getName()))
            tv_name.setText(contactInfo.getPhoneNum());
        else
            tv_name.setText(contactInfo.getName());

        // On the asynchronous path contact_id is still empty, so it is taken from the queried row:
        // contact id 42 becomes "42", which setUsrPhoto later parses back to a long.
        if (TextUtil.isEmpty(contact_id))
            contact_id = "" + contactInfo.getContactId();

        // A positive photo id selects the system photo path in setUsrPhoto.
        long photoId = SystemContactDBHelper.searchContactPhotoIdByContactId(LocalContactDetailActivity.this, contact_id);
        setUsrPhoto(photoId);

    }

    private void setUiValueByUnknow() {

        tv_name.setText(R.string.stranger);
        iv_head.setImageResource(R.drawable.face_male);

        // A stranger gets a single entry holding the raw number.
        ContacItemInfoAdapter.ContactItemInfo bean1 = new ContacItemInfoAdapter.ContactItemInfo();
        bean1.setContent(number);
        bean1.setType(6);
        phones.add(bean1);
        adapter.notifyDataSetChanged();
    }

    private void setUsrPhoto(long photoId) {

        if (photoId > 0) {
            // Any exception while parsing the id or reading the photo is swallowed and leaves
            // iv_head unchanged.
            try {
                long contactIdLong = Long.valueOf(contact_id);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        contactIdLong);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        getContentResolver(), uri);
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                // A stream that does not decode to a bitmap falls back to the default head
                // drawable.
                if (contactPhoto == null) {
                    iv_head.setImageResource(R.drawable.face_famale);
                } else {
                    Bitmap roundedBitmap = Bitmaphelper.getRoundedCornerBitmap(contactPhoto, 0);
                    if (roundedBitmap == null) {// 生成圆角图片失败，设默认图
                        iv_head.setImageResource(R.drawable.face_famale);
                    } else {
                        // The decoded photo is recycled only after the rounded copy has been
                        // created, and only the copy is displayed.
                        contactPhoto.recycle();
                        iv_head.setImageBitmap(roundedBitmap);
                    }
                }

            } catch (Exception ex) {
            }
        }
        else
        {
            // A photo id of zero or less falls through to the cache-or-text path.
            setPhoneContactHeadImage(contactInfo, iv_head);
        }

    }
    
    private void setPhoneContactHeadImage(Contact contact, ImageView headIconImageView) {
        try {
            // A positive photoId tries the cached bitmap for the contact id; a null bitmap or any
            // exception shows a text drawable built from the contact name.
            if (contact.photoId > 0) {
                Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(contact.getContactId(),
                        LocalContactDetailActivity.this);
                if (bitmap != null) {
                    headIconImageView.setImageBitmap(bitmap);
                } else {
                    SimbaImageLoader.displayTextDrawable(iv_head, contact.getName(),
                            SimbaApplication.headerOptions);
                }
            } else {
                SimbaImageLoader.displayTextDrawable(headIconImageView, contact.getName(),
                        SimbaApplication.headerOptions);
            }
        } catch (Exception e) {
            SimbaImageLoader.displayTextDrawable(headIconImageView, contact.getName(),
                    SimbaApplication.headerOptions);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:// 顶栏关闭按钮
                finish();
                break;
            case R.id.ll_bottom://加好友
                // A number accepted by isWeizhiSimbaNumber goes to the add-friend screen; any
                // other number opens the recommend dialog.
                if (CommonUtil.isWeizhiSimbaNumber(number)){
                    ActivityUtil.toAddFriendActivity(LocalContactDetailActivity.this, number);
                }
                else{
                    RecommendDialog.showInstance(LocalContactDetailActivity.this, number);
                }
                break;
        }

    }



    /**
     * Inner non-static class, so the query result can write contactInfo, phones and the views of
     * the enclosing activity.
     */
    public class AsyncQueryHandlerSystemContact extends AsyncQueryHandler {

        public AsyncQueryHandlerSystemContact(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A null cursor leaves the screen as initComponent set it up.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first row is used when several contacts match the number.
                    cursor.moveToFirst();
                    contactInfo = new Contact();

                    int nameIndex = cursor.getColumnIndex("display_name");
                    String name = cursor.getString(nameIndex);

                    int numberIndex = cursor.getColumnIndex("data4");
                    String num = cursor.getString(numberIndex);

                    int contact_idIndex = cursor
                            .getColumnIndex("contact_id");
                    int contactId = cursor.getInt(contact_idIndex);
                    contactInfo.setContactId(contactId);
                    contactInfo.setPhoneNum(num);
                    contactInfo.setName(name);
                    phones.clear();
                    phones.addAll(SystemContactDBHelper.searchOneContactItemInfo(LocalContactDetailActivity.this, contactId + ""));
                    // Notification is needed here because the result arrives after the list has
                    // been shown.
                    adapter.notifyDataSetChanged();
                    setUiValueByLocalContact();
                } else {

                    setUiValueByUnknow();

                }
                // Closed after either branch, but only when a cursor was returned.
                cursor.close();
            }

        }
    }
}
