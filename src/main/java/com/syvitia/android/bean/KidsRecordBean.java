package com.syvitia.android.bean;

import com.syvitia.android.db.common.Kid;

import java.util.List;

/**
 * Kids of a class: the confirmed ones and the ones still waiting for the teacher.
 */
public class KidsRecordBean extends BaseData {
	private static final long serialVersionUID = 1L;

	public List<Kid> kids;
	public List<UnconfirmKid> unconfirm_kids;
}
