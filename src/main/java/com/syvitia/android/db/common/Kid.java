package com.syvitia.android.db.common;

import java.io.Serializable;
import java.util.List;

/**
 * A kid of the class, as the kids list of the server sends it. cgroup_id is the chat group of the
 * kid's family. family_info and confirmed are not part of the stored row: confirmed is false only
 * for a kid still waiting for the teacher's confirmation.
 */
public class Kid implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String nick;
    private String birth;
    private String ethnic;
    private String address;
    private String health;
    private String avatar;
    private Integer cgroup_id;

    public List<Parent> family_info;
    public boolean confirmed = true;

    public Kid() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getBirth() {
        return birth;
    }

    public String getEthnic() {
        return ethnic;
    }

    public String getAddress() {
        return address;
    }

    public String getHealth() {
        return health;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getCgroup_id() {
        return cgroup_id;
    }

    public List<Parent> getFamily_info() {
        return family_info;
    }

    public void setFamily_info(List<Parent> family_info) {
        this.family_info = family_info;
    }
}
