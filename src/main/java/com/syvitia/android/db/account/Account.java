package com.syvitia.android.db.account;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity mapped to table ACCOUNT of the account database, and the data of the login and profile
 * replies. islogin 1 marks the account that is logged in. classes, settings and new_chbb_user
 * come from the server only: the classes are stored in their own table, the others are not
 * stored.
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer user_id;
    private String token;
    private String mobile;
    private String name;
    private String avatar_url;
    /**
     * Local switch bitmask read by SettingManager; 1 turns on only images over mobile data.
     */
    private Integer setting = 1;
    private Integer islogin = 0;

    public ArrayList<Classes> classes;
    /**
     * Push switches as the server holds them.
     */
    public Settings settings;
    /**
     * 0 for a teacher whose data has not been moved over yet.
     */
    private int new_chbb_user;

    public Account() {
    }

    public Account(Long id, Integer user_id, String token, String mobile, String name,
            String avatar_url, Integer setting, Integer islogin) {
        this.id = id;
        this.user_id = user_id;
        this.token = token;
        this.mobile = mobile;
        this.name = name;
        this.avatar_url = avatar_url;
        this.setting = setting;
        this.islogin = islogin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public Integer getSetting() {
        return setting;
    }

    public void setSetting(Integer setting) {
        this.setting = setting;
    }

    public Integer getIslogin() {
        return islogin;
    }

    public void setIslogin(Integer islogin) {
        this.islogin = islogin;
    }

    public int getnew_chbb_user() {
        return new_chbb_user;
    }

    /**
     * The clase_id of the class marked selected, or 0 when none is.
     */
    public int getSelectedClassId() {
        if (classes != null) {
            for (Classes clase : classes) {
                if (clase.getIsselected() != null && clase.getIsselected().intValue() == 1) {
                    return clase.getClase_id().intValue();
                }
            }
        }
        return 0;
    }

    /**
     * Marks the class with this clase_id selected and every other class not selected.
     */
    public void setSelectedId(int classId) {
        for (Classes clase : classes) {
            clase.setIsselected(clase.getClase_id() != null && clase.getClase_id().intValue() == classId ? 1 : 0);
        }
    }

    /**
     * The server's push switches; 1 is on.
     */
    public static class Settings implements Serializable {
        private static final long serialVersionUID = 1L;

        public int group_chat_push_sw;
        public int kid_chat_push_sw;
    }
}
