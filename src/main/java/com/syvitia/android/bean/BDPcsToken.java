/*
 * Data holder for storage-service credentials: API and secret keys, app id, an access token and
 * the storage space's sk.
 */
package com.syvitia.android.bean;

public class BDPcsToken extends BaseData {
	private static final long serialVersionUID = 2079578397579537783L;

	public String api_key;
	public String app_id;
	public String secret_key;
	public String token;
	public String pcs_sk;// 存储空间的sk
}
