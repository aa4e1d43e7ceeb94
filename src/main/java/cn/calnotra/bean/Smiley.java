package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.Smileyhelper;

/**
 * 表情
 * 
 * id is the code written in messages, name the drawable's name. type is the tab the smiley belongs
 * to, from its code: 0 经典 (other codes), 1 狮子 (201-299), 2 萝卜头 (301-399), 3 猫咪 (400-500).
 */
public class Smiley {
	/** 经典 */
	public static final int TYPE_NORMAL = 0;
	/** 狮子 */
	public static final int TYPE_LION = 1;
	/** 萝卜头 */
	public static final int TYPE_RADISH = 2;
	/** 猫咪 */
	public static final int TYPE_CAT = 3;

	private int id;// 表情编码
	private String name;// 表情图片名称
	public int type = TYPE_NORMAL;// 表情分类

	public Smiley() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 表情图片资源id，没有时为0
	 */
	public int getRid() {
		return Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, name);
	}

	/**
	 * 根据表情编码分类
	 */
	public void distributionType() {
		if (id > 200 && id < 300) {
			type = TYPE_LION;
		} else if (id > 300 && id < 400) {
			type = TYPE_RADISH;
		} else if (id >= 400 && id <= 500) {
			type = TYPE_CAT;
		} else {
			type = TYPE_NORMAL;
		}
	}
}
