/*
 * Common base holding a confirm URL and creation time for message subclasses.
 */
package com.zallato.gallery.entity.message;

public class BaseMessage {
    public String confirm_url;
    public long created;
}
