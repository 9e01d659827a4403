/*
 * Data holder for a child whose status is unconfirmed. It pairs the child's details with the list
 * of family members, each exposed through a plain getter and setter.
 */
package com.syvitia.android.bean;

import java.util.List;

/**
 * 未确认状态
 *
 */
public class UnConfirmKidInfo extends BaseData{

	private static final long serialVersionUID = 1L;
	public List<com.syvitia.android.db.common.Parent> family_info;
	public UnconfirmKid kid_info;

	
	public UnconfirmKid getKid_info() {
		return kid_info;
	}

	public void setKid_info(UnconfirmKid kid_info) {
		this.kid_info = kid_info;
	}

	public List<com.syvitia.android.db.common.Parent> getFamily_info() {
		return family_info;
	}

	public void setFamily_info(List<com.syvitia.android.db.common.Parent> family_info) {
		this.family_info = family_info;
	}
	
}
