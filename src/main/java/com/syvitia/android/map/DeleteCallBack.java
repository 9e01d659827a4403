/*
 * Reply of a bus delete; only the status field is read.
 */
package com.syvitia.android.map;

/**
 * 删除校车返回的信息，status为1表示成功
 */
public class DeleteCallBack {
	public int status;
}
