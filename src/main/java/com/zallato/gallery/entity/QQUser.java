/*
 * Plain serializable holder of a user's profile fields, with no behaviour.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class QQUser implements Serializable{
    public String qq;
    public String nickname;
    public int gender;
    public String avatar;
    public String tiny_id;
}
