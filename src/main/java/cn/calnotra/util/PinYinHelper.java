/*
 * Converts Chinese text to toneless pinyin through pinyin4j, one character at a time, with a
 * shared cache. Every public conversion calls getCharacterPinYin for each character of the trimmed
 * input. Characters with no reading are copied through unchanged, so Latin letters and digits
 * survive the conversion. getPinYin yields full spellings, getPinYinFirst yields initials, and
 * getPinYinToArrays yields both in one pass. getPinyinFirstMapNum then turns such letters into
 * phone-keypad digits for number-pad search.
 */
package cn.calnotra.util;

import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinHelper
{
    
    
    /**
     * Built once in the static block and shared by all calls. WITHOUT_TONE makes readings come
     * back as plain syllables, for example "zhong" instead of one carrying a tone digit.
     */
    private static HanyuPinyinOutputFormat format = null;
    /**
     * Keyed by the single character as a String. The value is every reading pinyin4j returned, or
     * null when it returned none. It grows with each new character until clearCache is called.
     */
    private static HashMap<String, String[]> map;

    static {
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        map = new HashMap<String, String[]>();
    }
    
    
    /**
     * Returns only the first reading, so a character with several pronunciations always uses its
     * first. Returns null when no reading exists or the format is rejected.
     */
    private static String getCharacterPinYin(char c)
    {
        String[] pinyin = null;
        boolean b = false;
        BadHanyuPinyinOutputFormatCombination e = null;
        try
        {
            String str = String.valueOf(c);
            // containsKey is used rather than a null check on get, so a cached null counts as a
            // hit and the library is not asked again for that character.
            if (map.containsKey(str))
            {
                pinyin = map.get(str);
            }
            else
            {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // Null results are stored too. Non-Chinese characters therefore also hit the cache
                // after their first lookup.
                map.put(str, pinyin);
            }
            b = false;
        }
        catch (BadHanyuPinyinOutputFormatCombination excep)
        {
            b = true;
            e = excep;
        }
        
        // The exception is only printed. pinyin stays null, so callers copy the character
        // unchanged.
        if (b)
        {
            e.printStackTrace();
        }
        return pinyin == null ? null : pinyin[0];
    }

    /**
     * Empties the shared cache. Later lookups query pinyin4j again and refill it.
     */
    public static void clearCache()
    {
        if (map != null)
        {
            map.clear();
        }
    }
    
    /**
     * 获取汉字字符串的汉语拼音，英文字符不变
     * 
     * @param chines
     *            汉字字符串
     * @return 汉语拼音
     */
    public static String getPinYin(String chines)
    {
        // Null or empty input gives "". Trimming removes outer spaces only, so inner spaces are
        // copied as they are.
        if (TextUtil.isEmpty(chines))
        {
            return "";
        }
        // Example: " 张a " trims to "张a" and returns "zhanga".
        chines = chines.trim();
        StringBuilder pinyinName = new StringBuilder();

        for (int i = 0; i < chines.length(); i++)
        {
            String tempPinyin = getCharacterPinYin(chines.charAt(i));
            if (tempPinyin == null)
            {
                // 如果无法获取汉语拼音则直接添加原字符串。
                pinyinName.append(chines.charAt(i));
            }
            else
            {
                pinyinName.append(tempPinyin);
            }
        }

        return pinyinName.toString();
    }

    /**
     * 获取汉字字符串拼音的头字母
     * 
     * @param chines
     *            汉字字符串
     * @return 汉语拼音开头字母
     */
    public static String getPinYinFirst(String chines)
    {
        // Only null is special-cased here. An empty string simply runs zero iterations and also
        // returns "".
        if (chines == null)
        {
            return "";
        }
        chines = chines.trim();
        StringBuilder pinyinFirstName = new StringBuilder();

        for (int i = 0; i < chines.length(); i++)
        {
            String tempPinyin = getCharacterPinYin(chines.charAt(i));
            if (tempPinyin == null)
            {
                // 如果无法获取汉语拼音则直接添加原字符串。
                pinyinFirstName.append(chines.charAt(i));
            }
            else
            {
                // Takes the first letter of the first reading. Example: "张三" gives "zs" and "A张"
                // gives "Az", since the non-Chinese character keeps its case.
                pinyinFirstName.append(tempPinyin.charAt(0));
            }
        }

        return pinyinFirstName.toString();
    }
    
    /**
     * 将字符串中的汉子转换为拼音，英文字符不变。<br>
     * 可以是大写也可以是小写。<br>
     * 返回一个数组，数组第一个存放全拼，第二个存放半拼。<br>
     * 此方法只支持英文字符和汉字同时转换成全拼或半拼。<br>
     * 如果要支持其他语言则无法使用此方法。
     * 
     * @param chines
     *            包含英文字符和汉字的字符串
     * @return String数组（{全拼, 半拼}）
     */
    public static String[] getPinYinToArrays(String chines)
    {
        // Unlike the two methods above, null input returns null here rather than "".
        if (chines == null)
        {
            return null;
        }
        chines = chines.trim();
        StringBuilder pinyinName = new StringBuilder();
        StringBuilder pinyinFirstName = new StringBuilder();
        // Builds both results in a single loop, so each character is looked up once. Both strings
        // follow the same rule for characters without a reading.
        for (int i = 0; i < chines.length(); i++)
        {
            String tempPinyin = getCharacterPinYin(chines.charAt(i));
            if (tempPinyin == null)
            {
                // 如果无法获取汉语拼音则直接添加原字符串。
                pinyinName.append(chines.charAt(i));
                pinyinFirstName.append(chines.charAt(i));
            }
            else
            {
                pinyinName.append(tempPinyin);
                pinyinFirstName.append(tempPinyin.charAt(0));
            }
        }

        // Example: "张三" returns {"zhangsan", "zs"}.
        return new String[] { pinyinName.toString(), pinyinFirstName.toString() };
    }
    
    /**
     * 拼音首字母映射为数字
     */
    public static String getPinyinFirstMapNum(String str)
    {
        // Null or empty input returns "".
        if (str == null || str.length() < 1)
        {
            return "";
        }
        String string = "";
        // Lowercasing first lets upper-case letters map to the same digits.
        str = str.toLowerCase();

        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++)
        {
            char c = ch[i];
            int asc = (int) c;

            // Letters map to the phone keypad groups: abc→2, def→3, ghi→4, jkl→5, mno→6, pqrs→7,
            // tuv→8, wxyz→9. Example: "zhang" becomes "94264" and "zs" becomes "97".
            if (asc >= (int) 'a' && asc <= (int) 'c')
            {
                string += "2";
            }
            else if (asc >= (int) 'd' && asc <= (int) 'f')
            {
                string += "3";
            }
            else if (asc >= (int) 'g' && asc <= (int) 'i')
            {
                string += "4";
            }
            else if (asc >= (int) 'j' && asc <= (int) 'l')
            {
                string += "5";
            }
            else if (asc >= (int) 'm' && asc <= (int) 'o')
            {
                string += "6";
            }
            else if (asc >= (int) 'p' && asc <= (int) 's')
            {
                string += "7";
            }
            else if (asc >= (int) 't' && asc <= (int) 'v')
            {
                string += "8";
            }
            else if (asc >= (int) 'w' && asc <= (int) 'z')
            {
                string += "9";
            }
            else
            {
                // Digits, spaces, punctuation and any other character are kept as they are, so
                // "a1" becomes "21".
                string += c;
            }
        }
        return string;
    }
    

}
