package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * A family member of a kid: role is how they relate to the kid (e.g. mother), mobile their phone
 * number.
 */
public class Parent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String role;
    public String mobile;
}
