/*
 * Captures a phone status snapshot as plain public fields: a response code, an on flag and one
 * nested holder each for Wi-Fi, Bluetooth, storage, traffic, battery, volumes, date, display and
 * version. Only Volume and Display have behaviour: copy constructors that duplicate another
 * instance field by field, and getParams methods that turn their values into key=value text. These
 * nested classes are separate from the ones of the same names in RemoteAssistOriData and do not
 * implement Serializable.
 */
package com.zallato.gallery.entity.remote;

/**
 * 当前手机状态
 */
public class RemoteStatus {
    /**
     * 返回码
     */
    public int responseCode;
    public Wifi wifi;
    public BlueTooth bt;
    public Storage storage;
    public Traffic traffic;
    public Battery battery;
    public Volume[] volume;
    public Date date;
    public boolean on;
    public Display display;
    public Version version;

    @Override
    public String toString() {
        return "Status{" +
                "responseCode=" + responseCode +
                ", wifi=" + wifi +
                ", bt=" + bt +
                ", storage=" + storage +
                ", traffic=" + traffic +
                ", battery=" + battery +
                ", volume=" + volume +
                ", date=" + date +
                ", display=" + display +
                ", on=" + on +
                '}';
    }

    public static class Wifi {
        public boolean enabled;
        public String ssid;
    }

    public static class BlueTooth {
        public boolean enabled;
    }

    public static class Storage {
        public long total;
        public long used;
    }

    public static class Traffic {
        public long mobile_rx;
        public long mobile_tx;
        public long total_rx;
        public long total_tx;
    }

    public static class Battery {
        public int state;
        public int percentage;
    }

    /**
     * Its type constants hold the same numbers as RemoteAssistOriData.Sound.Volume, and the KEY_
     * strings match that class's Map_KEYS values.
     */
    public static class Volume {
        public static final int TYPE_MUSIC = 3;
        public static final int TYPE_RINGTONE = 2;
        public static final int TYPE_ALARM = 4;
        public static final String KEY_MUSIC = "music";
        public static final String KEY_RINGTONE = "ringtone";
        public static final String KEY_ALARM = "alarm";
        public int current;
        public int max;
        public int type;

        public Volume(int current, int max, int type) {
            super();
            this.current = current;
            this.max = max;
            this.type = type;
        }

        /**
         * Copies the three fields of vol, which must not be null, so the copy can change without
         * touching the source.
         */
        public Volume(Volume vol) {
            this.current = vol.current;
            this.max = vol.max;
            this.type = vol.type;
        }

        /**
         * Writes one pair for the matching type, for example type 4 with current 7 gives alarm=7;
         * a type outside the three constants matches no case and returns an empty string.
         */
        public String getParams() {
            StringBuffer values = new StringBuffer();
            switch (type) {
                case TYPE_ALARM:
                    values.append(KEY_ALARM).append("=");
                    values.append(current);
                    break;

                case TYPE_MUSIC:
                    values.append(KEY_MUSIC).append("=");
                    values.append(current);
                    break;

                case TYPE_RINGTONE:
                    values.append(KEY_RINGTONE).append("=");
                    values.append(current);
                    break;
            }
            return values.toString();
        }

        @Override
        public String toString() {
            return "Volume{" +
                    "current=" + current +
                    ", max=" + max +
                    ", type=" + type +
                    '}';
        }
    }

    public static class Date {
        public int time_format;
        public boolean auto_adjust;
        public String timezone;
        public String date;
    }

    /**
     * Unlike RemoteAssistOriData.Display, timeout is an int here, and motion_sensor and rotation
     * stand where the slide settings are there.
     */
    public static class Display {
        public int brightness;
        public boolean auto_brightness;
        public int timeout;
        public boolean motion_sensor;
        public boolean rotation;

        /**
         * Leaves the numbers at 0 and the flags false.
         */
        public Display() {
        }

        /**
         * Copies all five fields from display, which must not be null, so either object can change
         * without affecting the other.
         */
        public Display(Display display) {
            this.brightness = display.brightness;
            this.auto_brightness = display.auto_brightness;
            this.motion_sensor = display.motion_sensor;
            this.rotation = display.rotation;
            this.timeout = display.timeout;
        }

        public Display(int brightness, boolean auto_brightness, int timeout, boolean motion_sensor, boolean rotation) {
            super();
            this.brightness = brightness;
            this.auto_brightness = auto_brightness;
            this.timeout = timeout;
            this.motion_sensor = motion_sensor;
            this.rotation = rotation;
        }

        /**
         * Joins the five fields into '&'-separated pairs in a fixed order, for example
         * brightness=100&auto_brightness=false&motion_sensor=true&rotation=false&timeout=30; each
         * pair but the last ends in '&', so no trailing separator remains.
         */
        public String getParams() {
            StringBuffer values = new StringBuffer();
            values.append("brightness=").append(brightness).append("&");
            values.append("auto_brightness=").append(auto_brightness).append("&");
            values.append("motion_sensor=").append(motion_sensor).append("&");
            values.append("rotation=").append(rotation).append("&");
            values.append("timeout=").append(timeout);
            return values.toString();
        }
    }

    public static class Version {
        public String brand;
        public String product;
        public String model;
        public String android;
        public String version;
    }
}
