/*
 * One finished kid's id, name, image and whether the work was commented.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;

public class completed implements Serializable{
	public int kid_id;
	public String kid_name;
	public String kid_image;
	public boolean is_commented;
}
