/*
 * Serializable role with a numeric type, a name and a flag, whose equality compares every field,
 * including both ids.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class Role implements Serializable{
    public int id;
    public int dbId;

    /**
     * These are type codes for the type field, and the shown code only defines them without
     * checking that type holds one of them.
     */
    public static final int TYPE_MASTER = 100;
    public static final int TYPE_MANAGER = 101;
    public static final int TYPE_MEMBER = 109;
    public static final int TYPE_SUPER_MANAGER = 200;

    public String name;
    public int type;
    public int flag;

    public Role() {
    }

    /**
     * id and dbId stay 0 here, so two roles built from the same type, name and flag compare equal
     * until either id is set.
     */
    public Role(int type, String name, int flag) {
        this.type = type;
        this.name = name;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "Role{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", flag=" + flag +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Role role = (Role) o;

        if (dbId != role.dbId) return false;
        if (id != role.id) return false;
        if (type != role.type) return false;
        if (flag != role.flag) return false;
        return !(name != null ? !name.equals(role.name) : role.name != null);

    }

    @Override
    public int hashCode() {
        // It combines the same five fields as equals with the usual 31 multiplier, so equal roles
        // always give equal hash codes.
        int result = dbId;
        result = 31 * result + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + flag;
        return result;
    }
}
