/*
 * Holds a phone contact's name, numbers and ids, and matches it against dial pad input. setName
 * rebuilds pingYinName, whose per-character key digits are what match searches. match tries the
 * whole name, runs of syllable prefixes from each starting character, and each number. It keeps
 * the highest score and stores that result in matchValue for highlighting. A score is level times
 * 1000 plus input length, minus a start offset.
 */
package cn.calnotra.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 手机通讯录联系人（也用作电话会议成员）。
 * 
 * 设置姓名时生成拼音（pingYinName），拨号盘用 match 按数字键匹配姓名拼音、首字母或号码，
 * 匹配结果记在 matchValue 中供列表高亮。
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 匹配级别：号码包含 */
	public static final int LEVEL_PHONE = 1;
	/** 匹配级别：拼音（全拼与首字母混合） */
	public static final int LEVEL_PINYIN = 2;
	/** 匹配级别：首字母 */
	public static final int LEVEL_FIRST_LETTER = 3;
	/** 匹配级别：完全相同（姓名全拼或号码） */
	public static final int LEVEL_FULL = 4;

	/** 完全匹配的类型：姓名 */
	public static final int TYPE_NAME = 1;
	/** 完全匹配的类型：号码 */
	public static final int TYPE_PHONE = 2;

	private String name = "";

	/** 号码（getPhoneNum/setPhoneNum） */
	public String number = "";

	private long contactId = 0;

	public long photoId = 0;

	/** 对应的 simba 用户 id，0 为非 simba 用户 */
	private int userid = 0;

	private boolean isSimbaNumber = false;

	private ArrayList<PhoneStruct> phones = new ArrayList<PhoneStruct>();

	/** 姓名拼音 */
	public PinYinName pingYinName = new PinYinName();

	/** 最近一次 match 的结果 */
	public MatchValue matchValue = new MatchValue();

	public Contact() {
	}

	public Contact(String name, String number) {
		setName(name);
		setPhoneNum(number);
	}

	public String getName() {
		return name;
	}

	/**
	 * 设置姓名并生成拼音
	 */
	public void setName(String name) {
		this.name = name == null ? "" : name;
		// Pinyin is recomputed on every call, so match always works on the current name.
		pingYinName = PinYinName.create(this.name);
	}

	public String getPhoneNum() {
		return number;
	}

	public void setPhoneNum(String phoneNum) {
		this.number = phoneNum == null ? "" : phoneNum;
	}

	/**
	 * 姓名和号码相同即同一联系人：添加成员的回复只带回姓名和号码，调用方据此从已选联系人中去掉加成功的
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Contact && name.equals(((Contact) o).name) && number.equals(((Contact) o).number);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal contacts hash alike.
		return name.hashCode() * 31 + number.hashCode();
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public boolean isSimbaNumber() {
		return isSimbaNumber;
	}

	public void setSimbaNumber(boolean isSimbaNumber) {
		this.isSimbaNumber = isSimbaNumber;
	}

	/**
	 * 联系人的全部号码
	 */
	public List<PhoneStruct> getPhones() {
		return phones;
	}

	public void addPhone(String phoneNumber, int type, String label) {
		// Null or empty numbers are skipped, so phones can hold fewer entries than numbers
		// offered.
		if (!TextUtil.isEmpty(phoneNumber)) {
			phones.add(new PhoneStruct(phoneNumber, type, label));
		}
	}

	/**
	 * 拨号盘匹配：query 为拨号盘输入（字母按键位转为数字）。
	 * 依次尝试姓名全拼完全相同、号码完全相同、首字母、全拼与首字母混合、号码包含，
	 * 取最好的一个记入 matchValue 并返回它的分数，0 为不匹配。
	 */
	public float match(String query) {
		// Reset first, so a failed match leaves no highlight from an earlier query.
		matchValue = new MatchValue();
		if (TextUtil.isEmpty(query)) {
			return 0;
		}
		// Spaces and hyphens are removed before the input is mapped to key digits; if nothing
		// remains, the contact does not match.
		String reg = PinYinHelper.getPinyinFirstMapNum(query.replaceAll("[\\s\\-]", ""));
		if (reg.length() == 0) {
			return 0;
		}
		MatchValue best = null;
		// 姓名
		for (int i = 0; i < pingYinName.fullNameNumber.size(); i++) {
			MatchValue mv = matchName(i, pingYinName.fullNameNumber.get(i), reg);
			// Strictly greater, so on equal scores the earlier candidate is kept: names before
			// numbers, lower index first.
			if (mv != null && (best == null || mv.score > best.score)) {
				best = mv;
			}
		}
		// 号码
		for (int i = 0; i < phones.size(); i++) {
			String phone = phones.get(i).phoneNumber;
			if (phone == null) {
				continue;
			}
			MatchValue mv = null;
			if (phone.equals(reg)) {
				mv = new MatchValue(LEVEL_FULL, TYPE_PHONE, i, reg);
			} else {
				// Example: number "13800138000" with input "0013" is found at index 3, giving
				// LEVEL_PHONE 1000 + 4 - 3 = 1001; a full number match instead scores 4000 plus
				// its length.
				int index = phone.indexOf(reg);
				if (index >= 0) {
					mv = new MatchValue(LEVEL_PHONE, TYPE_PHONE, i, reg);
					mv.pairs.add(new PointPair(i, index));
					mv.score -= index;
				}
			}
			if (mv != null && (best == null || mv.score > best.score)) {
				best = mv;
			}
		}
		if (best != null) {
			matchValue = best;
			return best.score;
		}
		return 0;
	}

	/**
	 * 按一种读法匹配姓名。syllables 为各个字的拼音按键数字。
	 */
	private MatchValue matchName(int nameIndex, ArrayList<String> syllables, String reg) {
		if (syllables == null || syllables.isEmpty()) {
			return null;
		}
		// 全拼完全相同
		StringBuilder all = new StringBuilder();
		for (String s : syllables) {
			all.append(s);
		}
		// Example: keys ["94264", "726"] joined give "94264726"; that exact input scores 4000 + 8
		// = 4008, with every position of both syllables recorded.
		if (all.toString().equals(reg)) {
			MatchValue mv = new MatchValue(LEVEL_FULL, TYPE_NAME, nameIndex, reg);
			for (int k = 0; k < syllables.size(); k++) {
				for (int j = 0; j < syllables.get(k).length(); j++) {
					mv.pairs.add(new PointPair(k, j));
				}
			}
			return mv;
		}
		// 从某个字开始，连续的字各取拼音的前几位（至少一位）
		for (int start = 0; start < syllables.size(); start++) {
			ArrayList<PointPair> pairs = new ArrayList<PointPair>();
			if (matchFrom(syllables, start, reg, 0, pairs)) {
				boolean onlyFirst = true;
				for (PointPair p : pairs) {
					if (p.strIndex != 0) {
						onlyFirst = false;
						break;
					}
				}
				// Any pair past a syllable's first position makes it LEVEL_PINYIN, e.g. input
				// "947" takes "94" from "94264" and "7" from "726", scoring 2000 + 3 = 2003.
				MatchValue mv = new MatchValue(onlyFirst ? LEVEL_FIRST_LETTER : LEVEL_PINYIN, TYPE_NAME, nameIndex, reg);
				mv.pairs = pairs;
				// 从第一个字开始的排前面
				mv.score -= start;
				return mv;
			}
		}
		return null;
	}

	/**
	 * 从第 k 个字开始匹配 reg 中 pos 之后的部分，匹配到的位置加入 pairs
	 */
	private boolean matchFrom(ArrayList<String> syllables, int k, String reg, int pos, ArrayList<PointPair> pairs) {
		// Input used up means success even when later syllables are left unmatched.
		if (pos >= reg.length()) {
			return true;
		}
		if (k >= syllables.size()) {
			return false;
		}
		String syl = syllables.get(k);
		// 先尽量多取这个字的拼音
		int max = 0;
		// max is the longest common prefix of this syllable and the remaining input. Each syllable
		// used must give at least one character and none can be skipped, so matched syllables are
		// consecutive.
		while (max < syl.length() && pos + max < reg.length() && syl.charAt(max) == reg.charAt(pos + max)) {
			max++;
		}
		// Longer prefixes are tried first; on failure the pairs added for this length are removed
		// before a shorter one is tried, so pairs holds only the successful path.
		for (int len = max; len >= 1; len--) {
			int size = pairs.size();
			for (int j = 0; j < len; j++) {
				pairs.add(new PointPair(k, j));
			}
			if (matchFrom(syllables, k + 1, reg, pos + len, pairs)) {
				return true;
			}
			while (pairs.size() > size) {
				pairs.remove(pairs.size() - 1);
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return name + "(" + number + ")";
	}

	/**
	 * 一个号码
	 */
	public static class PhoneStruct implements Serializable {

		private static final long serialVersionUID = 1L;

		public String phoneNumber;

		/** 通讯录中的号码类型 */
		public int type;

		/** 自定义类型的标签 */
		public String label;

		public PhoneStruct(String phoneNumber, int type, String label) {
			this.phoneNumber = phoneNumber;
			this.type = type;
			this.label = label;
		}
	}

	/**
	 * 位置对：匹配时为（第几个字，字中第几位），高亮时为（起点，终点）
	 */
	public static class PointPair implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * For name matches the syllable index; for number matches the index into phones.
		 */
		public int listIndex;

		/**
		 * Position within that syllable, or for a number match the offset where the input starts
		 * in the number.
		 */
		public int strIndex;

		public PointPair(int listIndex, int strIndex) {
			this.listIndex = listIndex;
			this.strIndex = strIndex;
		}
	}

	/**
	 * 匹配结果
	 */
	public static class MatchValue implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 分数，越大越靠前，0 为不匹配 */
		public float score = 0;

		/** 匹配级别（LEVEL_） */
		public int matchLevel = 0;

		/** 完全匹配时的类型（TYPE_） */
		public int matchType = 0;

		/** 匹配的读法序号，号码匹配时为号码序号；-1 为没有 */
		public int nameIndex = -1;

		/** 匹配到的位置 */
		public ArrayList<PointPair> pairs = new ArrayList<PointPair>();

		/** 匹配用的输入（数字） */
		public String reg = "";

		public MatchValue() {
		}

		MatchValue(int level, int type, int index, String reg) {
			this.matchLevel = level;
			this.matchType = type;
			this.nameIndex = index;
			this.reg = reg;
			// Levels sit 1000 apart, e.g. a two-digit first-letter match starts at 3 * 1000 + 2 =
			// 3002 before any offset is subtracted.
			this.score = level * 1000f + reg.length();
		}
	}

	/**
	 * 姓名的拼音，每种读法一项（目前每个字取第一个读音，只有一项）
	 */
	public static class PinYinName implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 全拼，字与字之间用空格分开，如 "zhang san" */
		public ArrayList<String> fullNamesString = new ArrayList<String>();

		/** 首字母，如 "zs" */
		public ArrayList<String> firstLetters = new ArrayList<String>();

		/** 各个字拼音的按键数字，如 ["94264", "726"] */
		public ArrayList<ArrayList<String>> fullNameNumber = new ArrayList<ArrayList<String>>();

		/** 索引字母 A-Z，其他为 "#" */
		public String indexer = "#";

		static PinYinName create(String name) {
			// Builds a single reading from the syllables; a name with no syllables keeps empty
			// lists and indexer "#".
			PinYinName py = new PinYinName();
			ArrayList<String> syllables = toSyllables(name);
			if (syllables.isEmpty()) {
				return py;
			}
			StringBuilder full = new StringBuilder();
			StringBuilder first = new StringBuilder();
			ArrayList<String> numbers = new ArrayList<String>();
			for (String s : syllables) {
				if (full.length() > 0) {
					full.append(' ');
				}
				full.append(s);
				first.append(s.charAt(0));
				numbers.add(PinYinHelper.getPinyinFirstMapNum(s));
			}
			py.fullNamesString.add(full.toString());
			py.firstLetters.add(first.toString());
			py.fullNameNumber.add(numbers);
			// The indexer comes from the first syllable's first character, so a name starting with
			// a digit such as "3号" gets "#".
			char c = Character.toUpperCase(full.charAt(0));
			py.indexer = (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
			return py;
		}

		/**
		 * 拆成音节：汉字一字一个拼音，连续的字母数字为一个音节，其他字符略去
		 */
		private static ArrayList<String> toSyllables(String name) {
			ArrayList<String> list = new ArrayList<String>();
			if (name == null) {
				return list;
			}
			StringBuilder word = new StringBuilder();
			for (int i = 0; i < name.length(); i++) {
				char ch = name.charAt(i);
				// ASCII letters and digits accumulate into one syllable, so "Tom李" gives "tom"
				// followed by the pinyin of 李.
				if (ch < 128 && Character.isLetterOrDigit(ch)) {
					word.append(ch);
					continue;
				}
				if (word.length() > 0) {
					list.add(word.toString().toLowerCase(Locale.ENGLISH));
					word.setLength(0);
				}
				if (Character.isWhitespace(ch)) {
					continue;
				}
				String py = PinYinHelper.getPinYin(String.valueOf(ch));
				// When no pinyin comes back or it equals the character itself, the character is
				// kept only if it is a letter or digit; other symbols are dropped.
				if (!TextUtil.isEmpty(py) && !py.equals(String.valueOf(ch))) {
					list.add(py.toLowerCase(Locale.ENGLISH));
				} else if (Character.isLetterOrDigit(ch)) {
					list.add(String.valueOf(ch).toLowerCase(Locale.ENGLISH));
				}
			}
			// Flushes a trailing ASCII run, e.g. "李Tom" ends with "tom".
			if (word.length() > 0) {
				list.add(word.toString().toLowerCase(Locale.ENGLISH));
			}
			return list;
		}
	}
}
