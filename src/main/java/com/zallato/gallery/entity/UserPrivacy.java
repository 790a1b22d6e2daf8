/*
 * Holds one user's privacy setting toward a contact, made of an alias and two yes/no codes, sight
 * and in_sight, that use the SIGHT and INSIGHT constants. The instance and static checks apply the
 * same test, so callers holding only a raw code get the same answer as callers holding an object.
 */
package com.zallato.gallery.entity;

public class UserPrivacy {
    private Author user;
    private Author contact;
    private String alias;
    private int sight;
    private int in_sight;

    public static final int SIGHT_N = 0;
    public static final int SIGHT_Y = 1;

    public static final int INSIGHT_N = 0;
    public static final int INSIGHT_Y = 1;

    public Author getUser() {
        return user;
    }

    public void setUser(Author user) {
        this.user = user;
    }

    public Author getContact() {
        return contact;
    }

    public void setContact(Author contact) {
        this.contact = contact;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSight() {
        return sight;
    }

    public void setSight(int sight) {
        this.sight = sight;
    }

    public int getIn_sight() {
        return in_sight;
    }

    public void setIn_sight(int in_sight) {
        this.in_sight = in_sight;
    }

    @Override
    public String toString() {
        return "UserPrivacy{" +
                "user=" + user +
                ", contact=" + contact +
                ", alias='" + alias + '\'' +
                ", sight=" + sight +
                ", in_sight=" + in_sight +
                '}';
    }

    /**
     * Only an exact 0 counts as no, so any other value, not just 1, makes this false.
     */
    public boolean isNoSight(){
        return sight== SIGHT_N;
    }

    public boolean isNoInSight(){
        return in_sight== INSIGHT_N;
    }

    /**
     * This static form tests a raw code with the same rule as the instance method, for callers
     * that have the int but no UserPrivacy object.
     */
    public static boolean isNoSight(int sight){
        return sight== SIGHT_N;
    }

    public static boolean isNoInSight(int in_sight){
        return in_sight== INSIGHT_N;
    }
}
