/*
 * Extends JsonHandler with a data field holding a list of Homework entries.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Homework;

import java.util.List;

public class HomeworkHandler extends JsonHandler {
    private static final long serialVersionUID = -8592958874619041438L;
    
    public List<Homework> data;
}
