/*
 * Loads smiley definitions from two raw XML resources and converts chat text between three forms:
 * bracketed tips such as "[smile]", inline markers "&<img>id<img>&", and Android spannables where
 * each marker is covered by an image span. The constructor parses R.raw.smiley into id/name
 * records and indexes them by id and by type, keeping those whose drawable exists. It then parses
 * R.raw.smiley_tip and builds the reverse tip-to-id index; each step reads earlier results, so the
 * order matters. Display text usually flows through convertSmileyText, then filterSmiley, then
 * image spans, optionally followed by phone-number, link or regex highlight spans. The singleton
 * builds this state once, and no later method here changes it.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.Smiley;
import cn.calnotra.view.chatmsg.DynaImageSpan;
import cn.calnotra.view.text.style.span.NumberSpan;
import cn.calnotra.view.text.style.span.SimbaURLSpan;
import cn.calnotra.view.text.style.span.TextSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Smileyhelper {
    
    private static final String TAG = "Smileyhelper";

    /**
     * Tip text keyed by smiley id, filled from R.raw.smiley_tip; an id listed again ends up with
     * its later tip plus a counter suffix, so values such as "smile1" can appear.
     */
    private Map<Integer, String> smileyTipMap = new HashMap<Integer, String>();

    /**
     * Every record parsed from R.raw.smiley, including those whose drawable is absent; null if
     * parsing failed before the start-document event.
     */
    private List<Smiley> smileyAllList;

    /**
     * Id to record over smileyAllList; when an id appears twice, the later record replaces the
     * earlier one.
     */
    private Map<Integer, Smiley> smileyMap;

    /**
     * Reverse of smileyTipMap (tip to id), used by convertSmileyText to turn "[tip]" into a
     * marker; if two ids share a tip, the one later in smileyAllList wins.
     */
    private Map<String, Integer> smileyIdMap = new HashMap<String, Integer>();

    /**
     * Created during class initialization, which runs the constructor and reads
     * SimbaApplication.mContext, so that context must be set before this class is first touched.
     */
    private static Smileyhelper instance = new Smileyhelper();

    /**
     * Subset of smileyAllList whose drawable resolves, in file order.
     */
    private List<Smiley> smileyList;

    /**
     * Groups resolvable smileys by the type Smiley.distributionType assigns; filled from inside
     * initSmileyList, which works because field initializers run before the constructor body.
     */
    private Map<Integer, ArrayList<Smiley>> typeMap = new HashMap<Integer, ArrayList<Smiley>>();

    private Smileyhelper() {
        // The map and the filter both need smileyAllList, and initSmileyIdMap needs the
        // smileyTipMap that initSmileyTip fills, so these calls cannot be reordered.
        smileyAllList = initSmileyList();
        smileyMap = initSmileyMap();
        filterResource();
        initSmileyTip();
        initSmileyIdMap();
    }

    /**
     * Keeps only smileys whose name resolves to a drawable, since getResIdByName gives 0 for a
     * name with no such resource.
     */
    private void filterResource() {
        smileyList = new ArrayList<Smiley>();
        for (Smiley smiley : smileyAllList) {

            if (getResIdByName(SimbaApplication.mContext, smiley.getName()) != 0) {
                smileyList.add(smiley);
            }

        }
    }

    /**
     * Maps each tip back to its id for every parsed smiley that has a tip; ids without a tip
     * cannot be written as "[tip]".
     */
    private void initSmileyIdMap() {
        for (Smiley smiley : smileyAllList) {
            if (smileyTipMap.containsKey(smiley.getId())) {
                smileyIdMap.put(smileyTipMap.get(smiley.getId()), smiley.getId());
            }

        }
    }
    
    /**
     * Returns -1 for a tip not in the index; suffixed tips such as "smile1" are keys too.
     */
    public int getSmileyId(String tip){
        if(smileyIdMap.containsKey(tip)){
            return smileyIdMap.get(tip);
        }
        return -1;
    }
    
    public Smiley getSmiley(int smileyId){
        if(smileyMap != null && smileyMap.containsKey(smileyId)){
            return smileyMap.get(smileyId);
        }else{
            return null;
        }
    }
    
    /**
     * The field is assigned when the class loads, so this normally returns that same object.
     */
    public static Smileyhelper getInstance() {
        if (instance == null) {
            instance = new Smileyhelper();
        }
        return instance;
    }

    /**
     * Leaves the view unchanged when decoding yields no bitmap.
     */
    public void setSmiley(Context context, ImageView imgView, String name) {
        int resId = getResIdByName(context, name);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        }
    }

    /**
     * Looks up a drawable by resource name in the app's own package; Resources.getIdentifier
     * returns 0 when nothing matches, which callers test to detect a missing image.
     */
    public int getResIdByName(Context context, String name) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int resId = context.getResources().getIdentifier(name, "drawable", appInfo.packageName);
        return resId;
    }

    /**
     * Pull-parses R.raw.smiley: each <smiley> start tag builds a record from its id and name
     * attributes, and the matching end tag appends it to the list. Parse and I/O errors are
     * swallowed; the list parsed so far is returned, or null if setInput itself failed.
     */
    public List<Smiley> initSmileyList() {
        InputStream inStream = SimbaApplication.mContext.getResources().openRawResource(R.raw.smiley);
        List<Smiley> smileyList = null;
        Smiley currentSmiley = null;
        XmlPullParser xmlPull = Xml.newPullParser(); // 返回一个XmlPullParser的一个实例
        try {
            xmlPull.setInput(inStream, "UTF-8"); // 将xml 输入流 赋予给XmlPullParser

            int eventCode = xmlPull.getEventType(); // 产生第一个事件
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:
                    // The list exists only from the start-document event on, so records are
                    // collected only after it.
                    smileyList = new ArrayList<Smiley>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPull.getName().equalsIgnoreCase("smiley")) {
                            currentSmiley = new Smiley();
                            int id = RegexUtils.getInt(xmlPull.getAttributeValue(null, "id"));

                            String SmileyTip = xmlPull.getAttributeValue(null, "name");
                            currentSmiley.setId(id);
                            currentSmiley.setName(SmileyTip);
                            
                            // Only records with an existing drawable are grouped by type; every
                            // record still reaches the returned list at its end tag.
                            if (getResIdByName(SimbaApplication.mContext, currentSmiley.getName()) != 0) {
                                currentSmiley.distributionType();
                                int type = currentSmiley.type;
                                ArrayList<Smiley> listTemp;
                                // Creates the bucket the first time a type appears; the put below
                                // stores it, and putting an existing list back changes nothing.
                                if(!typeMap.containsKey(type)){
                                    listTemp = new  ArrayList<Smiley>();
                                }else{
                                    listTemp = typeMap.get(type);
                                }
                               
                                if(listTemp != null){
                                    listTemp.add(currentSmiley);
                                }
                                typeMap.put(type, listTemp);
                            }
                        }
                    break;
                case XmlPullParser.END_TAG:
                    // currentSmiley is non-null only between a smiley start tag and its end tag,
                    // so end tags of other elements are ignored.
                    if (currentSmiley != null) {
                        if (xmlPull.getName().equalsIgnoreCase("smiley")) {
                            if(smileyList != null){
                                smileyList.add(currentSmiley);
                            }
                            currentSmiley = null;
                        }
                    }
                    break;
                }
                eventCode = xmlPull.next(); // 再产生一个事件
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        return smileyList;
    }

    /**
     * Reads R.raw.smiley_tip, where each <smiley> element has id and tip attributes. The last id
     * and tip carry over between elements and are recorded on every smiley end tag.
     */
    public void initSmileyTip() {

        InputStream inStream = SimbaApplication.mContext.getResources().openRawResource(R.raw.smiley_tip);
        XmlPullParser xmlPull = Xml.newPullParser(); // 返回一个XmlPullParser的一个实例
        // Hold the attributes of the most recent <smiley> start tag until its end tag records
        // them.
        int smileyId = 0;
        String smileyTip = null;
        
        try {
            // One counter shared across all repeated ids, so suffixes keep rising through the file
            // rather than restarting per id.
            int num=0;
            xmlPull.setInput(inStream, "UTF-8"); // 将xml 输入流 赋予给XmlPullParser
            int eventCode = xmlPull.getEventType(); // 产生第一个事件
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {

                case XmlPullParser.START_TAG:
                    if (xmlPull.getName().equalsIgnoreCase("smiley")) {
                        smileyId = RegexUtils.getInt(xmlPull.getAttributeValue(null, "id"));
                        smileyTip = xmlPull.getAttributeValue(null, "tip");
                    }
                    break;

                case XmlPullParser.END_TAG:

                    if (!xmlPull.getName().equalsIgnoreCase("smiley")) {
                        break;
                    }
                    // An element with no usable tip adds nothing, so getTip later returns "" for
                    // that id.
                    if(TextUtil.isEmpty(smileyTip) ){
                        break;
                    }
                    if (!smileyTipMap.containsKey(smileyId)) {
                        smileyTipMap.put(smileyId, smileyTip);
                    } else {

                        // Example: id 5 listed twice with tip "a" maps first to "a", then is
                        // overwritten with "a1"; a later repeat of id 7 with tip "b" becomes "b2".
                        smileyTipMap.put(smileyId, smileyTip + (++num));
                    }

                    break;
                }
                eventCode = xmlPull.next(); // 再产生一个事件
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an id without a tip; callers then either skip it or wrap it as "[]".
     */
    public String getTip(int smileyId) {
        if (smileyTipMap != null && smileyTipMap.containsKey(smileyId)) {
            return smileyTipMap.get(smileyId);
        }
        return "";
    }

    /**
     * 根据id得到图片
     * 
     * @param id
     * @param rId
     * @param selectionStart
     * @param editable
     * @return
     */
    public SpannableString getSpannableString(int id, int rId, int selectionStart, Editable editable) {
        // Mutates the caller's editable. Example: id 12 inserts the 14-character marker
        // "&<img>12<img>&", and the span below covers selectionStart to selectionStart + 14. id
        // must be a key of smileyMap, because its name is read without a check.
        editable.insert(selectionStart,
                "&<img>" + id + "<img>&");
        //返回一个含有图片文本的spannable
        SpannableString spannable = new SpannableString(editable);
        int smileyRid = getResIdByName(SimbaApplication.mContext, smileyMap.get(id).getName());
        Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(smileyRid);
        // Fixed 17dp square, unlike the scaled or caller-sized images of the text-rendering
        // methods.
        drawable.setBounds(0, 0, UIUtils.dp2px(SimbaApplication.mContext,17), UIUtils.dp2px(SimbaApplication.mContext,17));
        DynaImageSpan span = new DynaImageSpan(drawable);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of the marker stays outside the
        // image.
        spannable.setSpan(span, selectionStart,
                selectionStart + ("&<img>" + id + "<img>&").length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public SpannableString getSpannableString(String str) {
        String src = convertSmileyText(str);
        // Renders images at 2/3 of their intrinsic size.
        return getSpannableString(src, 2, 3);
    }

    /**
     * Adds phone-number and link spans on top of the image spans; these are matched against the
     * converted text held by the spannable.
     */
    public SpannableString getHtmlSpannableString(String str) {
        String src = convertSmileyText(str);
        SpannableString spanalbe = getSpannableString(src, 2, 3);
        // Matching against the spannable's own text keeps the offsets aligned with the spans.
        spanalbe = getNumberHtml(spanalbe, spanalbe.toString());
        return spanalbe;
    }

    /**
     * Colors every match of the regex held in matcher opaque red; matching runs over the converted
     * text, so a pattern can also hit marker characters.
     */
    public SpannableString getHtmlSpannableString(String str, String matcher) {
        String src = convertSmileyText(str);
        SpannableString s = getSpannableString(src, 2, 3);
        // An invalid pattern throws PatternSyntaxException.
        Pattern p = Pattern.compile(matcher);
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return s;
    }

    /**
     * 根据自定义的字符串转换成span
     * 
     * @param textId
     * @param numerator 分子
     * @param denominator 分母
     * @return
     */
    public SpannableString getSpannableString(String textId, int numerator, int denominator) {

        int index = 0;
        // filterSmiley runs first, so markers it recognizes for ids without a drawable have
        // already become "[tip]" text before any spans are placed.
        StringBuffer str = new StringBuffer(filterSmiley(textId));
        SpannableString spannable = new SpannableString(str);

        int start = str.indexOf("&<img>", index);
        int end = str.indexOf("<img>&", index);
        // Scanning stops at the first pair whose closing marker is not after its opening marker:
        // for "<img>& &<img>3<img>&", start is 7 and end is 0, so no span is placed.
        while (start != -1 && end != -1 && start < end) {

            String smileyIdStr = str.substring(start + "&<img>".length(), end);
            if (RegexUtils.isNumeric(smileyIdStr) == true) {
                int smileyId = Integer.valueOf(smileyIdStr);
                Smiley smiley = smileyMap.get(smileyId);
                if(smiley != null){
                    //得到框中的内容
                    int smileyRid = getResIdByName(SimbaApplication.mContext, smileyMap.get(smileyId)
                            .getName());
                    Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(smileyRid);
                    // Multiplying before dividing keeps integer precision: a 48px image at 2/3
                    // gives 96 / 3 = 32px.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * numerator / denominator,
                            drawable.getIntrinsicHeight() * numerator / denominator);
                    DynaImageSpan span = new DynaImageSpan(drawable);
                    // The span covers the whole marker, from its "&" through the closing "<img>&",
                    // so none of the marker text is drawn.
                    spannable.setSpan(span, start, end + "<img>&".length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else{
                    // An id with no record still hides its marker, using emoji_0 as the image.
                    Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(R.drawable.emoji_0);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * numerator / denominator,
                            drawable.getIntrinsicHeight() * numerator / denominator);
                    DynaImageSpan span = new DynaImageSpan(drawable);
                    spannable.setSpan(span, start, end + "<img>&".length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // The next pair is searched only after this closing marker.
                index = end + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            } else {
                // For non-numeric content, skips only the opening marker (both markers are 6
                // characters), so an opening marker inside the content can still pair with the
                // closing one.
                index = start + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            }

        }

        return spannable;

    }

    /**
     * 转化成动态表情(SmileyText格式的文本)
     * 
     * @param textId
     * @param width
     * @param height
     * @return
     */
    public SpannableString getSpannable(String textId, int width, int height) {

        int index = 0;
        // Same normalization and pairing rules as the scaled version; only the image bounds
        // differ.
        StringBuffer str = new StringBuffer(filterSmiley(textId));
        SpannableString spannable = new SpannableString(str);

        int start = str.indexOf("&<img>", index);
        int end = str.indexOf("<img>&", index);
        while (start != -1 && end != -1 && start < end) {

            String smileyIdStr = str.substring(start + "&<img>".length(), end);
            if (RegexUtils.isNumeric(smileyIdStr) == true) {
                int smileyId = Integer.valueOf(smileyIdStr);
                Smiley smiley = smileyMap.get(smileyId);
                
                if(smiley != null){
                    int smileyRid = getResIdByName(SimbaApplication.mContext, smileyMap.get(smileyId)
                            .getName());
                    Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(smileyRid);
                    // Width and height are used as given rather than scaled from the intrinsic
                    // size.
                    drawable.setBounds(0, 0, width, height);
                    DynaImageSpan span = new DynaImageSpan(drawable);
                    spannable.setSpan(span, start, end + "<img>&".length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }else{
                    Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(R.drawable.emoji_0);
                    drawable.setBounds(0, 0, width, height);
                    DynaImageSpan span = new DynaImageSpan(drawable);
                    spannable.setSpan(span, start, end + "<img>&".length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                
                }

                index = end + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            } else {
                index = start + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            }

        }

        return spannable;

    }

    /**
     * 根据自定义的字符串转换在字符串,去掉图片
     * 
     * @param textId
     * @return
     */
    public String filterSmiley(String textId) {

        if(TextUtil.isEmpty(textId)){
            return "";
        }
        // index marks the first input character not yet copied to temp; text between markers is
        // copied in before each replacement.
        int index = 0;
        StringBuilder str = new StringBuilder(textId);
        StringBuilder temp = new StringBuilder();
        

        int start = str.indexOf("&<img>", index);
        int end = str.indexOf("<img>&", index);
        while (start != -1 && end != -1 && start < end) {

            String smileyIdStr = str.substring(start + "&<img>".length(), end);
            
            // Example: with id 3 known, no drawable and tip "smile", "hi&<img>3<img>&!" becomes
            // "hi[smile]!"; with a drawable it stays unchanged.
            if (RegexUtils.isNumeric(smileyIdStr) == true) {
                int smileyId = Integer.valueOf(smileyIdStr);
                
                Smiley smiley = smileyMap.get(smileyId);
                
                if(smiley != null){
                    
                    if (index != start ) {
                        String normalText = str.substring(index, start);
                        temp.append(normalText);
                    }
                    
                    int smileyRid = getResIdByName(SimbaApplication.mContext, smileyMap.get(smileyId).getName());
                    if(smileyRid!=0){
                        
                        temp.append("&<img>"+smileyIdStr+"<img>&");
                        
                    }else{
                        
                        // A known id with no tip gives "[]" here, because getTip returns "".
                        temp.append("["+getTip(smiley.getId())+"]");
                    }
                    
                    
                }else{
                    // An unknown id keeps only its tip in brackets, or vanishes if there is no
                    // tip.
                    if (index != start ) {
                        String normalText = str.substring(index, start);
                        temp.append(normalText);
                    }
                    
                    if(!TextUtil.isEmpty(getTip(smileyId))){
                        temp.append("["+getTip(smileyId)+"]");
                    }
                
                
                }
                index = end + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            } else {
                
                if (index != start ) {
                    String normalText = str.substring(index, start);
                    temp.append(normalText);
                }
                // Non-numeric markers are copied as they are, and scanning resumes right after the
                // opening marker.
                temp.append("&<img>"+smileyIdStr+"<img>&");
                
                index = start + "&<img>".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            }

        }

        // Copies whatever follows the last processed marker.
        if (index != str.length() ) {
            String normalText = str.substring(index, str.length());
            temp.append(normalText);
        }

        return temp.toString();

    }
    
    
    /**
     * 根据自定义的字符串转换在字符串,去掉图片
     * 
     * @param textId
     * @return
     */
    public String filterSmileyText(String textId) {

        int index = 0;
        // textId must not be null, since StringBuilder throws on a null string.
        StringBuilder str = new StringBuilder(textId);
        StringBuilder temp = new StringBuilder();
        

        int start = str.indexOf("&<img>", index);
        int end = str.indexOf("<img>&", index);
        while (start != -1 && end != -1 && start < end) {

            String smileyIdStr = str.substring(start + "&<img>".length(), end);
            
            if (RegexUtils.isNumeric(smileyIdStr) == true) {
                int smileyId = Integer.valueOf(smileyIdStr);
                
                Smiley smiley = smileyMap.get(smileyId);
                
                if(smiley != null){
                    
                    if (index != start ) {
                        String normalText = str.substring(index, start);
                        temp.append(normalText);
                    }
                    // Unlike filterSmiley, every known id becomes "[tip]" whether or not its
                    // drawable exists, so known ids leave no markers behind.
                    temp.append("["+getTip(smiley.getId())+"]");
                    
                    
                }else{
                    if (index != start ) {
                        String normalText = str.substring(index, start);
                        temp.append(normalText);
                    }
                    
                    if(!TextUtil.isEmpty(getTip(smileyId))){
                        temp.append("["+getTip(smileyId)+"]");
                    }
                }
                index = end + "<img>&".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            } else {
                
                if (index != start ) {
                    String normalText = str.substring(index, start);
                    temp.append(normalText);
                }
                temp.append("&<img>"+smileyIdStr+"<img>&");
                
                index = start + "&<img>".length();
                start = str.indexOf("&<img>", index);
                end = str.indexOf("<img>&", index);
            }

        }

        if (index != str.length() ) {
            String normalText = str.substring(index, str.length());
            temp.append(normalText);
        }

        return temp.toString();

    }

    /**
     * Reverse of filterSmileyText: "[tip]" becomes a marker when the tip is indexed and its id has
     * a record; other bracketed text is copied back unchanged.
     */
    public String convertSmileyText(String str) {
        
        try{
      

        // Null yields ""; any exception in the conversion returns the input unchanged, because str
        // is reassigned only at the end of the try.
        if(str == null){
            return "";
        }

        int index = 0;
        StringBuilder buffer = new StringBuilder(str);
        StringBuilder temp = new StringBuilder();
        

        // end tracks the last closing bracket passed, and the text after it is appended once the
        // loop ends.
        int start = buffer.indexOf("[", index);
        int end = buffer.indexOf("]", index);
        
        int tempStart = start;
        int tempEnd = end;
        
        while (tempStart != -1 && tempEnd != -1 && tempStart < tempEnd) {

            String smileyTipStr = buffer.substring(tempStart + "[".length(), tempEnd);

            // Example: with "smile" indexed as id 3, "hi[smile]!" has brackets at 2 and 8; "hi"
            // and "&<img>3<img>&" are appended, index becomes 9, no further brackets are found,
            // and the tail from 9 adds "!".
            if (smileyIdMap.containsKey(smileyTipStr)) {

                int smileyId = smileyIdMap.get(smileyTipStr);
                Smiley smiley = smileyMap.get(smileyId);
                if (smiley != null) {
                    
                    if (index != tempStart ) {
                        String normalText = buffer.substring(index, tempStart);
                        temp.append(normalText);
                    }
                    temp.append("&<img>"+smileyId+"<img>&");
                } else {
                    
                    if (index != tempStart ) {
                        String normalText = buffer.substring(index, tempStart);
                        temp.append(normalText);
                    }
                    // An indexed tip whose id has no record is written back as "[tip]", or dropped
                    // when getTip gives "".
                    if(!TextUtil.isEmpty(getTip(smileyId))){
                        temp.append("["+getTip(smileyId)+"]");
                    }
                }

                index = tempEnd + "]".length();
                tempStart = buffer.indexOf("[", index);
                tempEnd = buffer.indexOf("]", index);
            } else {
                if (index != tempStart ) {
                    String normalText = buffer.substring(index, tempStart);
                    temp.append(normalText);
                }
                // An unknown tip is kept as plain bracketed text.
                temp.append("["+smileyTipStr+"]");
                index = tempEnd + "]".length();
                tempStart = buffer.indexOf("[", index);
                tempEnd = buffer.indexOf("]", index);
                
                
            }
            
            // Once no later "]" exists, end keeps the last one passed, so the tail copy starts
            // after it.
            if(tempEnd != -1){
                end = tempEnd;
            }

        }
        // With no brackets at all, end is -1, so the tail copy starts at 0 and returns the whole
        // string.
        if ((end + 1) < buffer.length()) {
            String normalText = buffer.substring(end + 1, buffer.length());
            temp.append(normalText);
        }

        str = temp.toString();

        }catch(Exception e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Adds phone-number spans, then link spans, then TextSpan with the given color over matches of
     * filter; all offsets come from str, so str must be the text the spannable was built from.
     */
    public SpannableString getHtml(String str, String filter, int color) {
        SpannableString style = new SpannableString(str);
        style = getNumberHtml(style, str);
        return getFilterHtml(style, str, filter, color);
    }

    private SpannableString getHtml(SpannableString span, String str) {
        if (!TextUtil.isEmpty(str)) {
            Pattern pattern = Pattern
                    .compile("(http://|https://|ftp://|www.|file:///)[a-zA-Z0-9-.]+.[a-zA-Z0-9]{1,3}(:[a-zA-Z0-9]*)?/?(/?[a-zA-Z0-9-._?,'+&amp;%$#=~])*");
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String group = matcher.group();
                // Offsets come from str but are applied to span, so str must be span's text or
                // setSpan throws IndexOutOfBoundsException.
                if (end <= str.length()) {
                    span.setSpan(new SimbaURLSpan(group), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return span;
    }

    public SpannableString getNumberHtml(SpannableString span, String str) {
        // An optional "+", a digit, 5 to 16 digits, spaces, tabs, ideographic spaces (U+3000) or
        // hyphens, then a digit: 7 to 18 characters after the plus. "021-1234-5678" (13) matches;
        // "12345" is too short.
        Pattern pattern = Pattern.compile("\\+?[0-9][0-9\u3000 \\t\\-]{5,16}[0-9]");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String group = matcher.group();
            if (end <= str.length()) {
                span.setSpan(new NumberSpan(group), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
           
        }
        // Link spans are layered on after the number spans.
        return getHtml(span, str);
    }
    
    public SpannableString getFilterHtml(SpannableString span,String str,String fileter,int color){
        // The filter is compiled on every call; an invalid pattern throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(fileter);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String group = matcher.group();
            if (end <= str.length()) {
                span.setSpan(new TextSpan(group, color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
        return span;
    }

    /**
     * Includes smileys whose drawable is missing; returns an empty map when nothing was parsed.
     */
    public Map<Integer, Smiley> initSmileyMap() {
        Map<Integer, Smiley> smileyMap = new HashMap<Integer, Smiley>();
        if (smileyAllList == null || smileyAllList.size() == 0) {
            return smileyMap;
        }

        for (Smiley smiley : smileyAllList) {
            smileyMap.put(smiley.getId(), smiley);
        }
        return smileyMap;

    }

    public Map<Integer, Smiley> getSmileyMap() {
        // Returns the internal map itself, so any change a caller makes affects every lookup here.
        return smileyMap;
    }

    /**
     * 获取没有删除的资源
     * 
     * @return
     */
    public List<Smiley> getSmileyList() {
        // Only smileys whose drawable resolved at construction.
        return smileyList;
    }
    
    public List<Smiley> getSmileyListByType(int type){
        if(typeMap.containsKey(type)){
            // Buckets hold only smileys with a drawable; a type never seen yields null.
            return typeMap.get(type);
        }
        else
            return null;
    }

    public boolean isContainSimleyId(int smileyId) {

        // True even for ids whose drawable is missing.
        return smileyMap.containsKey(smileyId);
    }

}
