/*
 * One unfinished kid's id, name and image, shown by FinishKidsAdapter.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;

public class uncompleted implements Serializable{
	public int kid_id;
	public String kid_name;
	public String kid_image;
}
