/*
 * Search results list: filters the shared contact cache by a typed query, ranks the matches by
 * score and draws each contact with the matched part in red. The Filter runs performFiltering off
 * the UI thread. It keeps the cached contacts whose match score is above zero, sorts them with
 * ContactComparator and hands the list to publishResults, which swaps it in as mList. getView
 * reads each contact's matchValue to choose what to highlight, using getColoredString to turn
 * pinyin letter positions into span ranges. Tapping a row's detail icon opens the contact detail
 * screen for that contact.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.Contact;
import cn.calnotra.util.Contact.PointPair;
import cn.calnotra.util.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DialContactsAdapter extends BaseAdapter {

	private List<Contact> mList;
	private LayoutInflater mInflater;
	private Context ctx;
	
	public DialContactsAdapter(Context context, List<Contact> list){
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Copies into the adapter's own list, creating one if there is none, so the caller's list is
	 * not shared; a null argument just empties it. setContacts, by contrast, adopts the given list
	 * by reference.
	 */
	public void setList(List<Contact> list){
		if(mList == null){
			mList = new ArrayList<Contact>();
		}else{
			mList.clear();
		}
		if(list != null){
			mList.addAll(list);
		}
	}
	public void add(Contact bean){
		mList.add(bean);
	}
	public void remove(int position) {
		mList.remove(position);
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Contact getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * holder缓存 记录原有的view的列表 当后面再有view加入时，如果原有list中有view，则不在findViewById
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact bean = mList.get(position);
		// Read once: the filter thread replaces the contact's matchValue while rows are drawn.
		Contact.MatchValue matchValue = bean.matchValue;
		if(convertView==null){
			convertView=View.inflate(ctx, R.layout.adapter_dial_contacts, null);
		}
		TextView tv_name=ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_number=ViewHolder.get(convertView, R.id.tv_number);
		//匹配到的联系人，显示匹配值
		TextView tv_pinyin=ViewHolder.get(convertView, R.id.tv_pinyin);
		final ImageView  tv_call_details =ViewHolder.get(convertView, R.id.tv_call_details);
		ImageView view = ViewHolder.get(convertView, R.id.itemdialContacts_iv_type);
		tv_name.setText(bean.getName());
		tv_call_details.setOnClickListener(listener);
		tv_call_details.setTag(bean);
		tv_number.setText(bean.getPhoneNum());
		tv_pinyin.setText("");
		// The match index is checked against the pinyin name list before any branch uses it; a
		// negative index leaves both fields uncoloured.
		if(matchValue.nameIndex >=0 && matchValue.nameIndex <= bean.pingYinName.fullNamesString.size() - 1){
			// Level 4 highlights a whole value: matchType 1 colours the full pinyin name, and any
			// other type colours the full phone number at that index.
			if(matchValue.matchLevel == 4){
				if(matchValue.matchType == 1){
					String str = bean.pingYinName.fullNamesString.get(matchValue.nameIndex).replaceAll(" ", "");
					SpannableStringBuilder style = new SpannableStringBuilder(str);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);//需要重复！ 
					style.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_pinyin.setText(style);
				}
				else{
					String str = bean.getPhones().get(matchValue.nameIndex).phoneNumber;
					SpannableStringBuilder style = new SpannableStringBuilder(str);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);//需要重复！ 
					style.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_number.setText(style);	
				}
			}
			else if(matchValue.matchLevel == 1){//如果匹配级别是1，则是电话号码匹配
				String str = bean.getPhones().get(matchValue.nameIndex).phoneNumber;
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);//需要重复！ 
				// Colours reg.length() characters starting at the first pair's strIndex; for
				// example, a 3-character query matched at index 2 gives the span [2, 5).
				style.setSpan(span,matchValue.pairs.get(0).strIndex,matchValue.pairs.get(0).strIndex+matchValue.reg.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_number.setText(style);
			}
			else if(matchValue.nameIndex>=0){//其他的都是拼音，需要先找名字列表
				String str = bean.pingYinName.fullNamesString.get(matchValue.nameIndex).replaceAll(" ", "");
				if (matchValue.nameIndex != -1 && matchValue.nameIndex < bean.pingYinName.fullNameNumber.size() ) {
					// Each returned pair is used as a start and an exclusive end in the pinyin
					// string with its spaces removed.
					ArrayList<PointPair> pa = getColoredString(bean.pingYinName.fullNameNumber.get(matchValue.nameIndex), matchValue.pairs, "#FF0000");
					SpannableStringBuilder style = new SpannableStringBuilder(str);
					for (PointPair pointPair : pa) {
						style.setSpan(new ForegroundColorSpan(Color.RED),pointPair.listIndex,pointPair.strIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tv_pinyin.setText(style);
				}
			}
		}
		return convertView;
	}
	
	
	/**
	 * Walks the name's segments in order with a running character index idx, consuming the match
	 * pairs (segment, character) in order and merging consecutive hits into one range. For
	 * example, segments ["zhang","san"] with pairs (0,0) and (1,0): 'z' at idx 0 opens range 0..1,
	 * and 'h' at idx 1 misses and closes it. 's' at idx 5 then opens 5..6, and the loop stops
	 * because all pairs are used. The tail check adds that range, giving [(0,1),(5,6)]. The
	 * returned PointPairs reuse listIndex as the start and strIndex as the end.
	 */
	private ArrayList<PointPair> getColoredString(ArrayList<String> strings,ArrayList<PointPair> pairs,String color){
		int k=0,idx=-1,crtHead = -1,crtTail = -1;
		ArrayList<PointPair> ps = new ArrayList<PointPair>();
		for (int i = 0; i < strings.size(); ++i) {
			String str = strings.get(i);
			// Scanning stops once every pair is matched. Pairs are only matched in the walk's
			// order: a pair that never matches keeps k fixed, so no later pair can match.
			for (int j = 0; j < str.length() && k < pairs.size();++j) {
				++idx;
				if (pairs.get(k).listIndex == i && pairs.get(k).strIndex == j) {
					if (crtHead == -1) {
						crtHead = idx;
						crtTail = idx + 1;
					}
					else if (crtTail == idx) {
						crtTail = idx + 1;
					}
					++k;
				}
				else{
					if (crtHead != -1) {
						ps.add(new PointPair(crtHead, crtTail));
						crtHead = -1;
						crtTail = -1;
					}
				}
			}
		}
		// A range still open when the loops end, because the last hit was at the end or all pairs
		// were used, is added here.
		if (crtHead != -1) {
			ps.add(new PointPair(crtHead, crtTail));
		}
		return ps;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Contact bean = (Contact)v.getTag();
			if(bean!=null){
				// The numeric contact id is passed as a string through concatenation.
				ActivityUtil.toContactDeatailActivity(ctx,"contact", bean.getName(), bean.getPhoneNum(), bean.getContactId()+"");
			}
		}
	};
	
	/** 按匹配分数从高到低排序 */
	public class ContactComparator implements Comparator<Contact>{
	     @Override
	     public int compare(Contact lhs, Contact rhs) {
	    	 // A higher score sorts first and equal scores compare as 0; Collections.sort is
	    	 // stable, so ties keep the cache order.
	    	 return lhs.matchValue.score>rhs.matchValue.score?-1:(lhs.matchValue.score==rhs.matchValue.score?0:1);
	     }
	}
	
	public void sortContact(ArrayList<Contact> lis){
		ContactComparator comp = new ContactComparator();
		Collections.sort(lis, comp);
	}
	
	public List<Contact> getContacts() {
		return mList;
	}
	
	public void setContacts(ArrayList<Contact> contacts) {
		this.mList = contacts;
	}
	
	private String preQueryString = "";
	
	public Filter getFilter() {
		return filter;
	}
	
	private Filter filter = new Filter() {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// performFiltering returns null for an empty query or one equal to the previous query,
			// so such passes leave the list as it is.
			if (results != null) {
				// results.values is the list built in performFiltering, and it replaces mList by
				// reference.
				setContacts((ArrayList<Contact>) results.values);
				// An empty result invalidates the list view instead of just notifying a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;
			if (!TextUtils.isEmpty(constraint)
					&& (preQueryString == null || !preQueryString.equals(constraint))) {
				String queryString = constraint.toString();
				
				filterResults = new FilterResults();
				new ArrayList<Contact>();
				ArrayList<Contact> resultList = new ArrayList<Contact>();
				for (Contact cont : LocalAllContactsCache.allContactSplits) {
					float matchScore = cont.match(queryString);
					if (matchScore > 0) {
						resultList.add(cont);
					}
				}
				
				sortContact(resultList);
				// Stored only after a full pass, so retyping the same query skips the work; an
				// empty query does not clear it.
				preQueryString = queryString;
				filterResults.values = resultList;
				filterResults.count = resultList.size();
			}

			return filterResults;
		}
	
	};
	
}
