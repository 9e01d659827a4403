package com.syvitia.android.db.common;

import java.io.Serializable;
import java.util.List;

/**
 * A kid of the class, as the kids list of the server sends it; entity mapped to table KID of a
 * class's common database. cgroup_id is the chat group of the kid's family. family_info and
 * confirmed are not part of the stored row (the parents are kept in table PARENT): confirmed is
 * false only for a kid still waiting for the teacher's confirmation.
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

    public Kid(Long id, String name, String nick, String birth, String ethnic, String address,
            String health, String avatar, Integer cgroup_id) {
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.birth = birth;
        this.ethnic = ethnic;
        this.address = address;
        this.health = health;
        this.avatar = avatar;
        this.cgroup_id = cgroup_id;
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

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getEthnic() {
        return ethnic;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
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

    public void setCgroup_id(Integer cgroup_id) {
        this.cgroup_id = cgroup_id;
    }

    public List<Parent> getFamily_info() {
        return family_info;
    }

    public void setFamily_info(List<Parent> family_info) {
        this.family_info = family_info;
    }
}
