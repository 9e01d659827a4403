package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * Base of the reply data beans, so they can travel in Intents and Bundles.
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
}
