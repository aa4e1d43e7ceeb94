/*
 * Backs a list of saved accounts, one row per AccountBean showing its username and a delete
 * button. Every row's button shares one click listener. The listener reads the row position from
 * the button's tag and asks for confirmation in a dialog. On confirmation it deletes the account
 * from the account DAO by username, drops it from the in-memory list and tells the optional
 * IOnOper callback. setData and addItem change the list without refreshing the view, while
 * removeItem refreshes on its own.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

	
	/**
	 * Notified after a confirmed deletion has already updated both storage and the adapter's list.
	 */
	public interface IOnOper{
		public void onDelete();
	}
	
	private IOnOper mOper = null;
	
	private List<AccountBean> mList;
	
	private Context mContext;
	
	public AccountAdapter(Context context,IOnOper oper)
	{
		mOper = oper;
		// The list starts empty, so getCount is 0 until setData or addItem supplies rows.
		initData();
		mContext = context;
	}
	
	@Override
	public int getCount() {
		
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
	
		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}
	
	private void initData()
	{
		mList = new ArrayList<AccountBean>();
	}
	
	public void setData(List<AccountBean> list)
	{
		// Keeps the caller's list reference itself, so later changes made by either side are
		// shared.
		mList = list;
	}
	
	public void addItem(AccountBean userInfo)
	{
		mList.add(userInfo);
	}
	
	public void removeItem(int position)
	{
		mList.remove(position);
		notifyDataSetChanged();
	}
	

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		final AccountBean user = mList.get(position);
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_item, null);
			holder = new Holder();
			holder.usernameText = (TextView) convertView.findViewById(R.id.user_item_text_username);
			holder.delBtn = (ImageButton) convertView.findViewById(R.id.user_item_btn_del);
			holder.delBtn.setOnClickListener(onDel);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		// Rows are recycled, so the position tag is rewritten on every bind; the shared onDel
		// listener relies on it to find the right account.
		holder.delBtn.setTag(position);
		// Keeps the button from taking focus so the list row itself can still receive item clicks.
		holder.delBtn.setFocusable(false);
		holder.usernameText.setText(user.username);
		
		return convertView;
	}
	
	private View.OnClickListener onDel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Integer idx = (Integer) v.getTag();
			final AccountBean account = mList.get(idx);
			 final SimpleDailogBuilder builder = new SimpleDailogBuilder(mContext,R.style.dialog_untran, R.color.common_allbg_white);
			 builder.withMessageText("您确定从列表删除该帐号\"" +account.username + "\"").withTitle("删除帐号记录");
			 
			 
			 builder.withButton1Text(mContext.getResources().getString(R.string.cancel)).setButton1Click(new View.OnClickListener() {
	        	 
	                public void onClick(View arg0) {
	                	builder.dismiss();
	                }
	                
	            });
			 builder.withButton2Text(mContext.getResources().getString(R.string.ok));
			//设置确定按钮事件
			 builder.setButton2Click(new View.OnClickListener() {
	        	  
	                public void onClick(View arg0) {
	    					DaoFactory.getInstance().getAccountDao().deleteByUserName(account.username);
	    					// Runs only after the DAO delete; removeItem also calls
	    					// notifyDataSetChanged, so the callback then sees the updated list.
	    					removeItem(idx);
	    					if(mOper != null){
	    						mOper.onDelete();
	    					}
	    					if (builder != null) 
	    						builder.dismiss();
	                }
	            });
			 builder.show();
			
			
			
		}
	};
	
	private class Holder
	{
		TextView usernameText;
		ImageButton delBtn;
	}

}
