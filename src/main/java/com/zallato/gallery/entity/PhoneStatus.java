package com.zallato.gallery.entity;

/**
 * A phone contact and its registration status: 0 already a friend, 1 registered (can be
 * applied to), 2 not installed (can be invited). JSON: {"name", "number", "status"}.
 */
public class PhoneStatus {
    private String name;
    private String number;
    private int status;

    public PhoneStatus() {
    }

    /**
     * A local contact counts as not installed until the server says otherwise.
     */
    public PhoneStatus(String name, String number) {
        this.name = name;
        this.number = number;
        this.status = 2;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PhoneStatus{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", status=" + status +
                '}';
    }
}
