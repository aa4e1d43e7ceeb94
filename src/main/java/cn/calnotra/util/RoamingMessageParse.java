/*
 * Splits the HTML content of one stored chat message into a list of text and image messages.
 * parseContent first unwraps DIV blocks with removeDivTag, then cuts the text at each upper-case
 * IMG tag into items: type 0 for text, type 1 for a tag. parseRoamingMessage walks those items
 * with one pending message and a buffer. Text and smiley tags join the pending text message, with
 * each smiley's src converted through ChatMsgParserUtil.getSmileyStr. Each http image becomes its
 * own image message holding the src URL. Every result is a clone of the input bean with msgType
 * and mContent replaced. Tag matching is case-sensitive.
 */
package cn.calnotra.util;

import android.text.Html;
import android.text.Spanned;

import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoamingMessageParse
{

    public static final String DIVTAG = "<DIV>";

    public static final String DIV_START_TAG = "<DIV>";
    public static final String DIV_END_TAG = "</DIV>";
    public static final String FONTTAG = "<FONT>";
    /**
     * Marks the start of a src value. The value ends at the next double quote after it.
     */
    static final String SRCTAG = "src=\"";

    /**
     * Reluctant and compiled without DOTALL, so each match ends at the first closing tag and
     * cannot span a line break.
     */
    private static final String DIV_EXPRESSION = "<DIV>.*?</DIV>";
    /**
     * Reluctant, so the tag ends at its first '>'. It is compiled with DOTALL in parseContent, so
     * a tag may span lines.
     */
    private static final String IMAGE_EXPRESSION = "<IMG.*?>";

    /**
     * The smiley and http patterns are tried with find on a single tag item. Any "<IMG " whose src
     * value begins with "images" or "~" counts as a smiley.
     */
    private static final String SMILEY_EXPRESSION1 = "<IMG .*src=\"images.*>";
    private static final String SMILEY_EXPRESSION2 = "<IMG .*src=\"~.*>";
    /**
     * Only a src beginning exactly with "http:" matches. A tag with src="https:..." fails this
     * test and is handled by the last branch of parseRoamingMessage.
     */
    private static final String HTTP_URL_EXPRESSION = "<IMG .*src=\"http:.*>";

    
    
    
    /**
     * Returns an empty list for a null bean.
     */
    public static ArrayList<RoamingMessageBean> parseRoamingMessage(RoamingMessageBean bean)
    {
        ArrayList<RoamingMessageBean> list = new ArrayList<RoamingMessageBean>(3);

        if (bean != null)
        {
            String str = bean.mContent;
            // bean.mContent must not be null, because trim is called on it directly.
            str = str.trim();

            ArrayList<ItemData> listItem = parseContent(str);

            // This blank bean is replaced by a clone on the first item in every branch. With no
            // items it stays blank, its content becomes "" at the end, and nothing is added.
            RoamingMessageBean msg = new RoamingMessageBean();

            // i counts processed items. i == 0 marks the first item, which always starts a fresh
            // message.
            int i = 0;
            // Holds the content of the pending message msg until it is flushed into msg.mContent.
            StringBuffer strBuf = new StringBuffer();
            // 消息类型：0为文本，1为图片
            for (ItemData item : listItem)
            {
                switch (item.type)
                {
                case 0:
                    if (i == 0 || msg == null)
                    {
                        msg = bean.cloneRoamingMessage();
                        msg.msgType = 0;
                        if (strBuf.length() != 0)
                        {
                            strBuf.delete(0, strBuf.length());
                        }
                        strBuf.append(item.mContent);
                    }
                    else if (msg.msgType == 0)
                    {
                        // Consecutive text items are concatenated with no separator.
                        strBuf.append(item.mContent);
                    }
                    else if (msg.msgType == 1)
                    {
                        // When the type switches, the pending message is flushed first. It is
                        // dropped if it is empty or exactly "&nbsp;".
                        msg.mContent = strBuf.toString();
                        if (msg.mContent.length() != 0 && !"&nbsp;".equals(msg.mContent))
                        {
                            list.add(msg);
                        }
                        if (strBuf.length() != 0)
                        {
                            strBuf.delete(0, strBuf.length());
                        }
                        msg = bean.cloneRoamingMessage();
                        strBuf.append(item.mContent);
                        msg.msgType = 0;
                    }

                    break;
                case 1:

                    // Smileys join a text message, so "hi", a smiley, then "there" stays one
                    // message instead of three.
                    if (validateSmileyItem(item.mContent))
                    {
                        if (i == 0)
                        {
                            msg = bean.cloneRoamingMessage();
                            msg.msgType = 0;
                            String smileyStr = transformSmileyStr(item.mContent);
                            strBuf.append(smileyStr);

                        }
                        else
                        {

                            if (msg.msgType == 0)
                            {
                                String smileyStr = transformSmileyStr(item.mContent);
                                strBuf.append(smileyStr);

                            }
                            else
                            {
                                // A smiley after an image flushes the image message and starts a
                                // new text message.
                                msg.mContent = strBuf.toString();
                                if (msg.mContent.length() != 0 && !"&nbsp;".equals(msg.mContent))
                                {
                                    list.add(msg);
                                }
                                if (strBuf.length() != 0)
                                {
                                    strBuf.delete(0, strBuf.length());
                                }
                                msg = bean.cloneRoamingMessage();
                                String smileyStr = transformSmileyStr(item.mContent);
                                strBuf.append(smileyStr);

                                msg.msgType = 0;
                            }

                        }
                    }
                    else if (validateImageItem(item.mContent))
                    {
                        // An http image flushes whatever is pending, even another image, so each
                        // image is its own message. Example: text, image, image, text gives four
                        // messages.
                        if (i == 0)
                        {
                            msg = bean.cloneRoamingMessage();
                            msg.msgType = 1;
                            String url = transformImageUrl(item.mContent);
                            strBuf.append(url);

                        }
                        else
                        {
                            msg.mContent = strBuf.toString();
                            if (msg.mContent.length() != 0 && !"&nbsp;".equals(msg.mContent))
                            {
                                list.add(msg);
                            }
                            if (strBuf.length() != 0)
                            {
                                strBuf.delete(0, strBuf.length());
                            }
                            msg = bean.cloneRoamingMessage();
                            String url = transformImageUrl(item.mContent);
                            strBuf.append(url);
                            msg.msgType = 1;
                        }
                    }
                    else
                    {

                        // A tag that is neither smiley nor http image starts a text message with
                        // its extracted src when it comes first. Otherwise the raw tag text is
                        // appended to the pending message, whatever its type.
                        if (i == 0)
                        {
                            msg = bean.cloneRoamingMessage();
                            msg.msgType = 0;
                            String url = transformImageUrl(item.mContent);
                            strBuf.append(url);
                        }
                        else
                        {

                            strBuf.append(item.mContent);

                        }

                    }

                    break;
                }

                i++;
            }

            // The last pending message is flushed here. Only this final content is trimmed before
            // the empty and "&nbsp;" check.
            if (msg != null)
            {
                msg.mContent = strBuf.toString().trim();
                if (msg.mContent.length() != 0 && !"&nbsp;".equals(msg.mContent))
                {
                    list.add(msg);
                }
            }

        }

        return list;

    }

    /**
     * 提取图片标签中src属性的地址
     * 
     * @param str
     *            图片的路径
     * @return
     */
    private static String transformImageUrl(String str)
    {
        if (str == null || "".equals(str))
        {
            return str;
        }

        int beginIndex = str.indexOf(SRCTAG);
        if (beginIndex != -1)
        {
            // Guards against src=" sitting at the very end of the string, where no value can
            // follow.
            if (beginIndex + SRCTAG.length() < str.length())
            {
                int endIndex = str.indexOf("\"", beginIndex + SRCTAG.length());
                if (endIndex != -1)
                {
                    return str.substring(beginIndex + SRCTAG.length(), endIndex);
                }
            }
        }

        return str;
    }

    /**
     * 把格式转换成消息输入框里的样式
     * 
     * @param str
     *            原来的消息格式
     * @return
     */
    private static String transformSmileyStr(String str)
    {
        if (str == null || "".equals(str))
        {
            return str;
        }

        // Extracts the src value the same way as transformImageUrl, falling back to the whole tag
        // if no value is found, then converts it with getSmileyStr.
        String smileyStr = str;
        int beginIndex = smileyStr.indexOf(SRCTAG);
        if (beginIndex != -1)
        {
            if (beginIndex + SRCTAG.length() < smileyStr.length())
            {
                int endIndex = smileyStr.indexOf("\"", beginIndex + SRCTAG.length());
                if (endIndex != -1)
                {
                    smileyStr = smileyStr.substring(beginIndex + SRCTAG.length(), endIndex);
                }
            }
        }

        smileyStr = ChatMsgParserUtil.getSmileyStr(smileyStr);
        return smileyStr;
    }

    /**
     * 切割消息内容，文本部分与图片部分
     * 
     * @param content
     * @return
     */
    private static ArrayList<ItemData> parseContent(String content)
    {
        ArrayList<ItemData> listItem = new ArrayList<ItemData>(3);
        // DIV wrappers are removed first, so text inside the blocks is split at images like any
        // other text.
        content = removeDivTag(content);
        
        Pattern p = Pattern.compile(IMAGE_EXPRESSION, Pattern.DOTALL);
        Matcher m = p.matcher(content);
        ItemData item;
        int endIndex = 0;
        while (m.find())
        {
            int start = m.start();
            int end = m.end();
            // Text is taken only when there is a gap before the tag. Gaps holding only whitespace
            // are dropped.
            if (endIndex < start)
            {
                item = new ItemData(content.substring(endIndex, start), 0);
                if (item.mContent != null && !"".equals(item.mContent.trim()))
                {
                    listItem.add(item);
                }
            }
            String image = m.group();
            endIndex = end;
            item = new ItemData(image, 1);
            listItem.add(item);
        }
        if (endIndex < content.length())
        {
            // Only the text after the last tag goes through fromHtml; text before or between tags
            // is kept raw. Example: 'a<IMG src="x">b&amp;c' gives ("a",0), ('<IMG src="x">',1),
            // ("b&c",0).
            item = new ItemData(fromHtml(content.substring(endIndex)), 0);
            if (item.mContent != null && !"".equals(item.mContent.trim()))
            {
                listItem.add(item);
            }
        }
        return listItem;
    }
    
    public static String fromHtml(String str){
        // Html.fromHtml strips tags and decodes entities, so "a&amp;b" becomes "a&b".
        Spanned sp = Html.fromHtml(str);        
        return sp.toString();
    }
   
    
    /**
     * 验是否为表情
     * 
     * @param str
     * @return
     */
    public static boolean validateSmileyItem(String str)
    {
        // Compiles and tries the two smiley patterns in order on each call. The second is tried
        // only if the first finds nothing.
        boolean flag = false;

        Pattern p = Pattern.compile(SMILEY_EXPRESSION1);
        Matcher m = p.matcher(str);
        if (m.find())
        {
            flag = true;
        }

        if (!flag)
        {
            p = Pattern.compile(SMILEY_EXPRESSION2);
            m = p.matcher(str);
            if (m.find())
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True when the tag's src starts with "http:", by find on HTTP_URL_EXPRESSION.
     */
    public static boolean validateImageItem(String imgUrl)
    {
        boolean flag = false;

        Pattern p = Pattern.compile(HTTP_URL_EXPRESSION);
        Matcher m = p.matcher(imgUrl);
        if (m.find())
        {
            flag = true;
        }

        return flag;
    }

    /**
     * 去掉<DIV></DIV>的标签
     * 
     * @param str
     * @return
     */
    private static String removeDivTag(String str)
    {
        // Each <DIV> block contributes its inner text, and blocks are joined with "\n". Example:
        // "<DIV>a</DIV>\n<DIV>b</DIV>" becomes "a\nb".
        Pattern p = Pattern.compile(DIV_EXPRESSION);
        Matcher m = p.matcher(str);
        StringBuffer strBuf = new StringBuffer();

        // Text outside the DIV blocks is dropped once any non-"&nbsp;" block is found. Example:
        // "x<DIV>a</DIV>" becomes "a".
        while (m.find())
        {
            String tempStr = m.group();
            int start = tempStr.indexOf(DIV_START_TAG);
            int end = tempStr.indexOf(DIV_END_TAG);
            if (start != -1 && end != -1 && start < end)
            {
                tempStr = tempStr.substring(start + DIV_START_TAG.length(), end);
                // A div holding only "&nbsp;" is skipped. Other inner text is processed again to
                // unwrap nested divs.
                if (!"&nbsp;".equals(tempStr))
                {
                    if (strBuf.length() > 0)
                    {
                        strBuf.append("\n");
                    }
                    strBuf.append(removeDivTag(tempStr));
                }
            }
        }

        // If no block contributed text, the input comes back unchanged. This covers input with no
        // DIV at all and input made only of "&nbsp;" blocks.
        if (strBuf.length() == 0)
        {
            return str;
        }
        return strBuf.toString();
    }

}
