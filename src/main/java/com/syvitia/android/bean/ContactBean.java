package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * One phone number of a phone contact, as the contacts list shows it: desplayName is the
 * contact's name, type the number's type, initial the first letter of the name's pinyin.
 */
public class ContactBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String phoneNumber;
	public String desplayName;
	public String type;
	public String initial;
	public boolean isSelected;
	/** the class's invitation SMS was sent to this number before */
	public boolean hasSended;
}
