package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * One push from the push server: the text shown and the uri it opens (scheme chjy-chat for a
 * chat message).
 */
public class PushBean extends BaseData {
	private static final long serialVersionUID = 1L;

	public String alert;
	public Custom custom;

	public static class Custom implements Serializable {
		private static final long serialVersionUID = 1L;

		public String uri;
	}
}
