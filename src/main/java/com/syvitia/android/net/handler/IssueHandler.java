/*
 * Plain holder for a numeric code, a message and a list of Issue entries.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Issue;

import java.util.List;

public class IssueHandler {
    private static final long serialVersionUID = -8592958874619041438L;
    
    public int code;
    public String message;
    public List<Issue> data;
}
