package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * Entity mapped to table CONTACTS of a class's common database: a phone number the class's
 * invitation SMS has been sent to, so the contacts list can mark it as sent.
 */
public class Contacts implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String phone_number;
    private String name;

    public Contacts() {
    }

    public Contacts(Long id, String phone_number, String name) {
        this.id = id;
        this.phone_number = phone_number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
