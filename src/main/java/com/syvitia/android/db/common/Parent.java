package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * A family member of a kid: role is how they relate to the kid (e.g. mother), mobile their phone
 * number. Entity mapped to table PARENT of a class's common database, where kid_id tells whose
 * parent it is and id is the row's own key.
 */
public class Parent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String role;
    public String mobile;

    private Long id;
    private Long kid_id;

    public Parent() {
    }

    public Parent(Long id, Long kid_id, String role, String mobile) {
        this.id = id;
        this.kid_id = kid_id;
        this.role = role;
        this.mobile = mobile;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKid_id() {
        return kid_id;
    }

    public void setKid_id(Long kid_id) {
        this.kid_id = kid_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
