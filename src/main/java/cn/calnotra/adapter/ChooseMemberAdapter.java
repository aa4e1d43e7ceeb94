/*
 * Backs a member-picker list: each row shows a user's display name (with the filter text passed to
 * UIHelper), department name, avatar, a check box, and a letter header taken from the user's
 * pinyin. setList copies the users into the adapter and builds alphaIndexer, a map from each first
 * letter to the first row with that letter, and hands it to the QuickAlphabeticBar. getView relies
 * on the list already being sorted by pinyin, because it shows a header only where the letter
 * changes from the previous row. DepartCacheManager calls refresh back as department names load.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ChooseMemberAdapter extends BaseAdapter implements DepartCacheManager.LoadDepartNameListenerInterface{

	private QuickAlphabeticBar alpha;
	private List<UserInfoBean> mList;
	public String filterStr = "";
	public boolean isSelecterModule = true;
	public ConfirmUserSelectListener mConfirmUserSelectListener;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Maps a first letter to the first list position that starts with it; for pinyin2 values "an",
	 * "bo", "bai" it holds A→0, B→1.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	
	public ChooseMemberAdapter(Context context, List<UserInfoBean> list) {
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		setList(list);
	}
	
	/**
	 * The listener is asked about each row's simbaid to decide whether that row's check box is
	 * drawn as selected.
	 */
	public ChooseMemberAdapter(Context context, List<UserInfoBean> list,QuickAlphabeticBar alpha,ConfirmUserSelectListener confirmUserSelectListenerr) {
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		this.alpha = alpha;
		this.mConfirmUserSelectListener = confirmUserSelectListenerr;
		setList(list);
	}
	
	public void setModule(boolean isSelecterModule){
		this.isSelecterModule = isSelecterModule;
	}
	
	//快速滚动条
	public void setAlpha(QuickAlphabeticBar alpha){
		this.alpha = alpha;
		this.alpha.setAlphaIndexer(this.alphaIndexer);
	}
	
	/**
	 * Reuses mList and alphaIndexer rather than replacing them; a null list leaves the adapter
	 * empty and the index map cleared.
	 */
	public void setList(List<UserInfoBean> list){
		if( mList == null ){
			mList = new ArrayList<UserInfoBean>();
		}else{
			mList.clear();
		}
		if(list!=null) {
			mList.addAll(list);
		}else {
			list = new ArrayList<UserInfoBean>();
		}
		
		//初始化数据
		if(this.alphaIndexer == null){
			 this.alphaIndexer = new HashMap<String, Integer>();
		}else{
			this.alphaIndexer.clear();
		}
		this.sections = new String[list.size()];
		
		// Only the first occurrence of a letter is stored, so each index points at the top of its
		// group.
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getAlpha(list.get(i).pinyin2);
			if (!this.alphaIndexer.containsKey(currentStr)) {
				this.alphaIndexer.put(currentStr, i);
			}
		}
		// Collects the distinct letters in sorted order, with "#" sorting before the uppercase
		// letters.
		Set<String> sectionLetters = this.alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		this.sections = new String[sectionList.size()];
		sectionList.toArray(this.sections);
		//设置快速滑动对应的hashmap
		if(this.alpha != null){
			this.alpha.setAlphaIndexer(this.alphaIndexer);
		}
	}


	public interface ConfirmUserSelectListener{
		boolean isSelected(int simbaid);
	}

	@Override
	public int getCount() {
		return (mList == null)? 0:mList.size();
	}

	@Override
	public Object getItem(int index) {
		return (mList != null && index < mList.size())?mList.get(index):null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		ViewHolder hv;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_choosemember, null);
			hv = new ViewHolder();
			hv.alpha = (TextView) view.findViewById(R.id.alpha);
			hv.nameText = (TextView) view.findViewById(R.id.selectcontact_text_name);
			hv.tv_check = (TextView)view.findViewById(R.id.item_choosemember_tv_check);
			hv.departNameText = (TextView) view.findViewById(R.id.selectcontact_text_title);
			hv.iv = (ImageView) view.findViewById(R.id.selectcontact_image_header);
			//默认显示
			hv.departNameText.setVisibility(View.VISIBLE);
			view.setTag(hv);
		} else {
			hv = (ViewHolder) view.getTag();
		}
		
		if (mList != null && index < mList.size()) {
			UserInfoBean cb = mList.get(index);
			String name = cb.getUnitNickName();				// 显示的文字
			UIHelper.setFilterStr(hv.nameText, filterStr, name);
			DepartCacheManager.getInstance().setDepartName(cb.userid, hv.departNameText);
			

			// With no alphabet bar attached, headers are never shown.
			if (alpha == null) {
				hv.alpha.setVisibility(View.GONE);
			} else {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(cb.pinyin2);
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (index - 1) >= 0 ? getAlpha(mList.get(index - 1).pinyin2) : " ";
				if (!previewStr.equals(currentStr)) {
					hv.alpha.setVisibility(View.VISIBLE);
					hv.alpha.setText(currentStr);
				} else {
					hv.alpha.setVisibility(View.GONE);
				}
			} 
			
			if(isSelecterModule){
				hv.tv_check.setVisibility(View.VISIBLE);
			}else{
				hv.tv_check.setVisibility(View.GONE);
			}
			
			// Without a listener every row is drawn unchecked.
			if(mConfirmUserSelectListener !=null){
				if (!mConfirmUserSelectListener.isSelected(cb.simbaid)) {
					hv.tv_check.setBackgroundResource(R.drawable.i_choosemember_check_0);
				} else {
					hv.tv_check.setBackgroundResource(R.drawable.i_choosemember_check_1);
				}
			}else{
				hv.tv_check.setBackgroundResource(R.drawable.i_choosemember_check_0);
			}
			
			displayHeadImage(cb, hv.iv);
		}
		return view;
	}
	
	private void displayHeadImage(UserInfoBean cb,ImageView iv){
		SimbaImageLoader.displayUnGrayImage(iv, cb.userid);
	}

	/**
	 * 获得首字母
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String returnStr = "#";
		
		if (str == null) {
			return returnStr;
		}
	
		if (str.trim().length() == 0) {
			return returnStr;
		}
	
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			returnStr = (c + "").toUpperCase();
		} else {
			returnStr = "#";
		}
	
		return returnStr;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView tv_check;
		TextView nameText;
		TextView departNameText;
		ImageView iv;
	}
	
	/**
	 * Counts the refresh calls that have been delayed; it is never reset.
	 */
	private int total = 0;
	@Override
	public void refresh(String departName,int waitTotal) {

		if(waitTotal==1){
			//立即更新
			notifyDataSetChanged();
		}else{
			//累计次数
			if(total==5){
				//更新
				notifyDataSetChanged();
			}else{
				total++;
			}
		}
	}
}
