package com.syvitia.android.db.account;

import java.io.Serializable;

/**
 * Entity mapped to table CLASSES of the account database: one class of a teacher. The server
 * sends clase_id, name, school_id and school_name inside the login reply; user_id and isselected
 * are kept locally (isselected 1 marks the class the teacher works in).
 */
public class Classes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer user_id;
    /**
     * clase_id and isselected start at 0 rather than null, because callers unbox them.
     */
    private Integer clase_id = 0;
    private String name;
    private Integer school_id;
    private String school_name;
    private Integer isselected = 0;

    public Classes() {
    }

    public Classes(Long id, Integer user_id, Integer clase_id, String name, Integer school_id,
            String school_name, Integer isselected) {
        this.id = id;
        this.user_id = user_id;
        this.clase_id = clase_id;
        this.name = name;
        this.school_id = school_id;
        this.school_name = school_name;
        this.isselected = isselected;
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

    public Integer getClase_id() {
        return clase_id;
    }

    public void setClase_id(Integer clase_id) {
        this.clase_id = clase_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSchool_id() {
        return school_id;
    }

    public void setSchool_id(Integer school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public Integer getIsselected() {
        return isselected;
    }

    public void setIsselected(Integer isselected) {
        this.isselected = isselected;
    }
}
