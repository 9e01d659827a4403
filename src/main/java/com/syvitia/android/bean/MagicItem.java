package com.syvitia.android.bean;

/**
 * One row of the magic box. itemType picks the screen MagicBoxManager opens ("groups" carries its
 * Groups in data); rows with the same headerId share a header, which shows the title (and option)
 * of the section's first row.
 */
public class MagicItem {

    public String title;

    public String option;

    public String iconUrl;

    public String itemType;

    public String name;

    public Integer unread;

    public Object data;

    public int headerId;
}
