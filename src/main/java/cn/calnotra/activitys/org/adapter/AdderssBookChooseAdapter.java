/*
 * Backs a contact-picking list that has letter section headers and an alphabet side bar. setList
 * copies the given contacts into the adapter's own list. It records the first position of each
 * pinyin indexer and hands that map to the QuickAlphabeticBar so the bar can jump to a group.
 * getView draws each row: a check mark when the contact is in ChooseContactFragment.list_choose,
 * filterStr highlighted in the name and number, a header letter at the start of each indexer
 * group, and a cached photo or a text avatar. The bar must be passed to the constructor because
 * setList uses it straight away.
 */
package cn.calnotra.activitys.org.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.org.fragment.ChooseContactFragment;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Contact;
import cn.calnotra.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择联系人适配器
 */
public class AdderssBookChooseAdapter extends BaseAdapter {
    /**
     * 当前filter str
     */
    public String filterStr = "";

    private Context ctx;
    private List<Contact> list;
    private LayoutInflater inflater;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    private QuickAlphabeticBar alpha;
    Bitmap photo_default;

	
	public AdderssBookChooseAdapter(Context context, List<Contact> list, QuickAlphabeticBar alpha){
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		this.alpha = alpha;
		// setList runs after alpha is assigned because it passes the indexer map to the bar, so a
		// null bar here would fail.
		setList(list);
		
		//默认图片
		photo_default = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_10_a);
	}
	
	public void setAlpha(QuickAlphabeticBar alpha){
		this.alpha=alpha;
		// The new bar gets the current map at once, so it matches the rows that are already
		// loaded.
		this.alpha.setAlphaIndexer(alphaIndexer);
	}

	public void setList(List<Contact> list) {
		// The adapter keeps its own list and refills it, so later edits to the caller's list do
		// not reach the rows until setList is called again.
		if (this.list == null) {
			this.list = new ArrayList<Contact>();
		} else {
			this.list.clear();
		}
		this.list.addAll(list);
		 // 初始化头字母Map
        if (alphaIndexer == null) {
            alphaIndexer = new HashMap<String, Integer>();
        } else {
            alphaIndexer.clear();
        }
        
        sections = new String[list.size()];
		// Only the first position of each indexer is kept; e.g. indexers A, A, B give {A=0, B=2}.
		// This agrees with the headers drawn in getView only when equal indexers are adjacent in
		// the list.
		for (int i = 0; i < list.size(); i++) {
			String name = (list.get(i)).pingYinName.indexer;
             if (!alphaIndexer.containsKey(name)) {
            	 alphaIndexer.put(name, i);
			}
		}
		
		 Set<String> sectionLetters = alphaIndexer.keySet();

        // sort the letters
        ArrayList<String> sectionList = new ArrayList<String>(
                sectionLetters);
        // sections ends up holding the distinct indexers in sorted order.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
        alpha.setAlphaIndexer(alphaIndexer);
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return list == null || position >= list.size() ? null : list
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled; the holder stored as the tag saves the findViewById lookups on reuse.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_adderss_book, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.selectcontact_text_name);
            holder.tv_check = (TextView) convertView
            		.findViewById(R.id.item_addressbook_tv_check);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.selectcontact_text_title);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.selectcontact_image_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
        holder.tv_check.setVisibility(View.VISIBLE);
		
		if (list != null && position < list.size()) {
			// The unchecked background is set before the shared selection list is tested, so a
			// recycled row does not keep the previous contact's mark; contains relies on Contact's
			// equals.
			Contact cb = list.get(position);
			
			//默认未选中
			holder.tv_check.setBackgroundResource(R.drawable.i_choosemember_check_0);
			//如果选中，改变背景
			if(ChooseContactFragment.list_choose.contains(cb)){
				holder.tv_check.setBackgroundResource(R.drawable.i_choosemember_check_1);
			}
			
			String name = cb.getName();
			String number = cb.getPhoneNum();

			UIHelper.setFilterStr(holder.nameText, filterStr, name);
			UIHelper.setFilterStr(holder.numberText, filterStr, number);
			
			
			String currentStr = cb.pingYinName.indexer;
			String previewStr = " ";
			// The first row is compared against a single space, so it gets a header unless its
			// indexer is " ". Each later row shows a header only when its indexer differs from the
			// row above; e.g. A, A, B puts headers on rows 0 and 2.
			if ((position - 1) >= 0) {
				Contact c1=list.get(position - 1);
				previewStr = c1.pingYinName.indexer;
			}
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			
			setHeadImage(cb, holder.iv);
		}
		return convertView;
	}

	private void setHeadImage(Contact cb,  ImageView iv){
		
		try{
			// A contact with a photo id loads a bitmap by contact id; a null bitmap or any
			// exception falls back to the text avatar, so the row always gets an image.
			if (cb.photoId > 0) {
				Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(cb.getContactId(), ctx);
				if(bitmap != null)
					iv.setImageBitmap(bitmap);
				else
					setColorHeadImage(cb, iv);
			}else{
				//没有photoid，显示文字头像
				setColorHeadImage(cb, iv);
			}
		}catch(Exception e){
			setColorHeadImage(cb, iv);
		}
	}
	
	private void setColorHeadImage(Contact cb, ImageView iv){
		SimbaImageLoader.displayTextDrawable(iv,cb.getName(), SimbaApplication.headerOptions);
	}
	
	/**
	 * 根据name获取字母
	 * */
	private String getAlpha(String str) {
		// Returns the uppercased first Latin letter of the trimmed name and "#" for null, blank or
		// any other first character; e.g. " bob" gives "B" and "7up" gives "#".
		String result;
		if (str == null) {
			result = "#";
		} else if (str.trim().length() == 0) {
			result = "#";
		} else {
			String spstr = str.trim().substring(0, 1);
			char c = spstr.charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			Matcher matcher = pattern.matcher(c + "");
			if (matcher.matches()) {
				result = (c + "").toUpperCase();
			} else {
				result = "#";
			}
		}
		return result;
	}
	/**
	 * Holds a row's child views so that recycled rows skip the lookups.
	 */
	private static class ViewHolder {
        TextView alpha;
        TextView nameText;
		TextView tv_check;
        TextView numberText;
        ImageView iv;
    }

}
