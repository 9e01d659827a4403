/*
 * Holds authentication results: user id, avatar URL and token as public fields, plus a private
 * list of Classes.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.Classes;

import java.util.List;

public class AuthResponse {
    private static final long serialVersionUID = 3116968766554519012L;

    public int user_id;
    public String avatar_url;
    public String token;
    /**教师所在班级*/
    private List<Classes> classes;


}
