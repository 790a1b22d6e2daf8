package com.zallato.gallery.event;

/**
 * Both fields default to null. Only subclasses that assign them in their constructors carry a tag
 * or a target class.
 */
public class BaseEvent {
    protected String tag;
    protected Class targetClass;

    public Class getTargetClass() {
        return targetClass;
    }

    public String getTag() {
        return tag;
    }
}
