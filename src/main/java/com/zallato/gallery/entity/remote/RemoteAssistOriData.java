/*
 * Gathers the state of many remotely controlled device settings into one Serializable object, with
 * one nested class per setting that carries its own response code and values. Display, Sound,
 * CoverPager, WallPaper, AlbumName and Wifi each build a key=value string joined by '&' from their
 * current fields in getParams. updataDataByPosition lets a caller that knows only a list position
 * replace the matching setting, which ties those positions to field types. Snake_case names such
 * as slide_num and auto_brightness match the keys in the sample shown for Display.
 */
package com.zallato.gallery.entity.remote;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RemoteAssistOriData implements Serializable {

    /**
     *	回应电话遥控应答码,成功1
     */
    public int responseCode;
    /**
     *	是否允许电话接入,true不允许，false允许
     */
    public boolean enabled;
    /**
     *	移动数据遥控
     */
    public MobileData mobile;
    /**
     *	语音助手遥控
     */
    public KeyAssisant assistant;
    /**
     * 亮度遥控
     */
    public Display display_control;
    /**
     * 音效遥控
     */
    public Sound sound;
    /**
     * 移动宽带流量信息
     */
    public Traffic traffic;
    /**
     * 手机内存使用情况
     */
    public Storage storage;
    /**
     * 电量信息
     */
    public Battery battery;
    /**
     * 蓝牙遥控
     */
    public BlueTooth bt;
    /**
     * 待机壁纸遥控
     */
    public CoverPager coverpaper;
    /**
     * 相册名字修改
     */
    public AlbumName albumname;
    /**
     * 自动接听
     */
    public AutoAnswer autoanswer;
    /**
     * 调试遥控
     */
    public Debug debug;
    /**
     * 重启遥控
     */
    public Restart restart;
    /**
     * 恢复出厂遥控
     */
    public Reset reset;
    /**
     * 升级遥控
     */
    public Upgrade upgrade;
    /**
     * 设备信息.
     */
    public Version version;
    /**
     * 当前版本号.
     */
    public String currentVersion;
    /**
     * 最新版本号.
     */
    public String latestVersion;
    
    /**
     * Leaves every setting and version string null, responseCode 0 and enabled false; fields are
     * filled afterwards, one at a time.
     */
    public RemoteAssistOriData() {
		
	}

	@Override
	public String toString() {
		// Nested objects are printed through their own toString, so a null setting shows as null
		// and each filled one shows its fields.
		return "RemoteAssistOriData{"
				+ "responseCode=" + responseCode
				+ ", enabled=" + enabled
				+ ", mobile=" + mobile
				+ ", assistant=" + assistant
				+ ", display_control=" + display_control
				+ ", sound=" + sound
				+ ", traffic=" + traffic
				+ ", storage=" + storage
				+ ", battery=" + battery
				+ ", bt=" + bt
				+ ", coverpaper=" + coverpaper
				+ ", albumname=" + albumname
				+ ", autoanswer=" + autoanswer
				+ ", debug=" + debug
				+ ", restart=" + restart
				+ ", reset=" + reset
				+ ", upgrade=" + upgrade
				+ ", version=" + version
				+ ", currentVersion='" + currentVersion + '\''
				+ ", latestVersion='" + latestVersion + '\''
				+ '}';
	}

	// position 为设置列表中的条目位置
	public void updataDataByPosition(int position, Object data) {
		// Maps a settings-list position to the field it replaces, casting data to that field's
		// type; for example position 14 with a Sound stores it in sound. Positions 19 and 23,
		// those below 11 and those above 26 fall to default and change nothing, and debug, version
		// and the two version strings have no position at all. A data object of the wrong class
		// throws ClassCastException before the field is touched, while null passes the cast and
		// clears the field.
		switch (position) {
		case 11:
			mobile = (MobileData) data;
			break;
		case 12:
			assistant = (KeyAssisant) data;
			break;
		case 13:
			display_control = (Display) data;
			break;
		case 14:
			sound = (Sound) data;
			break;
		case 15:
			traffic = (Traffic) data;
			break;
		case 16:
			storage = (Storage) data;
			break;
		case 17:
			battery = (Battery) data;
			break;
		case 18:
			bt = (BlueTooth) data;
			break;
		case 20:
			coverpaper = (CoverPager) data;
			break;
		case 21:
			albumname = (AlbumName) data;
			break;
		case 22:
			autoanswer = (AutoAnswer) data;
			break;
		case 24:
			restart = (Restart) data;
			break;
		case 25:
			reset = (Reset) data;
			break;
		case 26:
			upgrade = (Upgrade) data;
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：移动数据遥控
	 * 范例：
	 *
	 */
	public static class MobileData implements Serializable {
		/**
		 *	成功一直，失败不一致
		 */
		public int responseCode;
		/**
		 *	是否允许开关移动数据,true不允许，false允许
		 */
		public boolean enabled;
		public MobileData() {
			
		}
		public MobileData(int responseCode, boolean enabled) {
			super();
			this.responseCode = responseCode;
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			// Labels the output Mobile rather than with the class name.
			return "Mobile{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * 功能：语音助手遥控
	 * 范例：
	 *
	 */
	public static class KeyAssisant implements Serializable {
		/**
		 *	成功一直，失败不一致
		 */
		public int responseCode;
		/**
		 *	是否允许语音助手,true不允许，false允许
		 */
		public boolean enabled;
		public KeyAssisant() {
			
		}
		public KeyAssisant(int responseCode, boolean enabled) {
			super();
			this.responseCode = responseCode;
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			// Labels the output Assisant rather than with the class name.
			return "Assisant{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * 功能：亮度遥控
	 * 范例：android {"responseCode":1,"auto_background_light":false,"slide_mode":"fade","auto_brightness":false,"brightness":222,"font_size":"standard","timeout":"10s","digit_clock": false,"slide_num":"10","slide_time":"600"}
	 *
	 */
	public static class Display implements Serializable {

	    /**
	     * 成功为1，失败为-1
	     */
        public int responseCode;
        /**
         * 屏幕亮度
         */
        public int brightness;
        /**
         * 自动调亮
         */
        public boolean auto_brightness;
        /**
         * 自动调节背光
         */
        public boolean auto_background_light;
        /**
         * 关屏时间
         */
        public String timeout;
        /**
         * 字体大小
         */
        public String font_size;
        /**
         * 时钟样式
         */
        public boolean digit_clock;
        /**
         * 设置滑动相册图片数量
         */
        public String slide_num;
        /**
         * 设置滑动相册图片间隔时间
         */
        public String slide_time;
        /**
         * 设置滑动相册图片切换效果
         */
        public String slide_mode;

        /**
         * Leaves brightness and responseCode at 0, the booleans false and the string fields null
         * until set.
         */
        public Display() {
			
		}

		/**
		 * Joins nine of the display fields into name=value pairs separated by '&', in a fixed
		 * order; responseCode is left out. With the sample values above it starts
		 * brightness=222&auto_brightness=false&auto_background_light=false&timeout=10s and ends
		 * slide_mode=fade. A null string field is appended as the text null.
		 */
		public String getParams() {
			StringBuffer values = new StringBuffer();
			values.append("brightness=").append(brightness)
					.append("&")
					.append("auto_brightness=").append(auto_brightness)
					.append("&")
					.append("auto_background_light=").append(auto_background_light)
					.append("&")
					.append("timeout=").append(timeout)
					.append("&")
					.append("font_size=").append(font_size)
					.append("&")
					.append("digit_clock=").append(digit_clock)
					.append("&")
					.append("slide_num=").append(slide_num)
					.append("&")
					.append("slide_time=").append(slide_time)
					.append("&")
					.append("slide_mode=").append(slide_mode);
			return values.toString();
		}

		@Override
		public String toString() {
			return "Display{" +
					"responseCode=" + responseCode +
					", brightness=" + brightness +
					", auto_brightness=" + auto_brightness +
					", auto_background_light=" + auto_background_light +
					", timeout=" + timeout +
					", font_size='" + font_size + '\'' +
					", digit_clock=" + digit_clock +
					", slide_num=" + slide_num +
					", slide_time=" + slide_time +
					", slide_mode='" + slide_mode + '\'' +
					'}';
		}
	}

	/**
	 * 功能：音效遥控
	 * 范例：
	 *
	 */
	public static class Sound implements Serializable {
		/**
		 * 成功为零，失败不为零
		 */
		public int responseCode;
		/**
		 * 音量
		 */
		public Volume[] volume_list = new Volume[]{
				new Volume(0, 255, Volume.TYPE_MUSIC), new Volume(0, 255, Volume.TYPE_RINGTONE),
				new Volume(0, 255, Volume.TYPE_ALARM)
		};
		/**
		 * 触摸音
		 */
		public boolean touch_sound;
		/**
		 * 触摸震动
		 */
		public boolean touch_vibration;
		
		/**
		 * Keeps the default volume_list of three entries, music, ringtone and alarm, each at
		 * current 0 and max 255.
		 */
		public Sound() {

		}

		/**
		 * Writes one key=current pair per volume entry, taking the key from Volume.Map_KEYS by
		 * type, then the two touch switches; each volume pair ends in '&', which the touch_sound
		 * pair follows. With the default list and switches it gives
		 * music=0&ringtone=0&alarm=0&touch_sound=false&touch_vibration=false. A type missing from
		 * Map_KEYS yields the key null, and max is never written.
		 */
		public String getParams() {
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < volume_list.length; i++) {
				String key = Volume.Map_KEYS.get(volume_list[i].type);
				values.append(key)
						.append("=")
						.append(volume_list[i].current)
						.append("&");
			}
			values.append("touch_sound=").append(touch_sound)
					.append("&")
					.append("touch_vibration=").append(touch_vibration);
			return values.toString();
		}

		@Override
		public String toString() {
			return "Sound{" +
					"responseCode=" + responseCode +
					", volume_list=" + Arrays.toString(volume_list) +
					", touch_sound=" + touch_sound +
					", touch_vibration=" + touch_vibration +
					'}';
		}

		/**
		 * One volume channel: its current level, its upper bound and a type code that must be one
		 * of the TYPE_ constants for Sound.getParams to name it.
		 */
		public static class Volume implements Serializable {
			public static final int TYPE_MUSIC = 3;
			public static final int TYPE_RINGTONE = 2;
			public static final int TYPE_ALARM = 4;
			public int current;
			public int max;
			public int type;

			/**
			 * Filled once in the static block when the class loads; Sound.getParams reads it to
			 * turn a type code into its parameter key, for example TYPE_ALARM, 4, into alarm.
			 */
			public static final Map<Integer, String> Map_KEYS = new HashMap<Integer, String>(); static {
				Map_KEYS.put(TYPE_MUSIC, "music"); Map_KEYS.put(TYPE_RINGTONE, "ringtone");
				Map_KEYS.put(TYPE_ALARM, "alarm");
			}

			public Volume() {

			}

			/**
			 * Used by Sound for its default list, for example new Volume(0, 255, TYPE_MUSIC).
			 */
			public Volume(int current, int max, int type) {
				super();
				this.current = current;
				this.max = max;
				this.type = type;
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
	}

	/**
	 * 功能：流量信息
	 * 范例：
	 *
	 */
	public static class Traffic implements Serializable {
		/**
		 *	总流量
		 */
		public String total;
		/**
		 *	剩余流量
		 */
		public String remain;
		/**
		 *	更新时间戳
		 */
		public long time;

		@Override
		public String toString() {
			return "Traffic{" +
					"total=" + total +
					", used=" + remain +
					", time=" + time +
					'}';
		}
	}

	/**
	 * 功能：手机内存使用情况
	 * 范例：
	 *
	 */
	public static class Storage implements Serializable {
		/**
		 *	总内存
		 */
		public long total;
		/**
		 *	已使用内存
		 */
		public long used;

		/**
		 * Prints the raw total and used counts with no unit conversion.
		 */
		@Override
		public String toString() {
			return "Storage{" +
					"total=" + total +
					", used=" + used +
					'}';
		}
	}

	/**
	 * 功能：电量信息
	 * 范例：
	 *
	 */
	public static class Battery implements Serializable {
		/**
		 * 剩余电量
		 */
		public int percentage;

		@Override
		public String toString() {
			return "Battery{" +
					"percentage=" + percentage +
					'}';
		}
	}

	/**
	 * 功能：蓝牙遥控
	 * 范例：
	 *
	 */
	public static class BlueTooth implements Serializable {
	    /**
         *	成功一直，失败不一致
         */
		public int responseCode;
		public boolean enabled;
		
		public BlueTooth() {
			
		}

		/**
		 * Same shape as MobileData and KeyAssisant: a response code with one switch, set together
		 * in one step.
		 */
		public BlueTooth(int responseCode, boolean enabled) {
			super();
			this.responseCode = responseCode;
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return "BlueTooth{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * 功能：待机壁纸遥控
	 * 范例：
	 *
	 */
	public static class CoverPager implements Serializable {
	    /**
         *	成功一直，失败不一致
         */
		public int responseCode;
		public String mediaId;

		public CoverPager() {
			
		}
		
		/**
		 * Leaves responseCode at 0; only mediaId is needed to build the parameter string.
		 */
		public CoverPager(String mediaId) {
			this.mediaId = mediaId;
		}

		/**
		 * Gives the single pair mediaId=<id>, for example mediaId=42 for id 42, or mediaId=null
		 * when unset.
		 */
		public String getParams() {
			StringBuffer values = new StringBuffer();
			values.append("mediaId=").append(mediaId);
			return values.toString();
		}

		@Override
		public String toString() {
			return "CoverPager{" +
					"responseCode=" + responseCode +
					", mediaId='" + mediaId + '\'' +
					'}';
		}
	}

	/**
	 * 功能：壁纸遥控
	 * 范例：
	 *
	 */
	public static class WallPaper implements Serializable {
		/**
		 *	成功一直，失败不一致
		 */
		public int responseCode;
		public String mediaId;

		public WallPaper() {

		}

		public WallPaper(String mediaId) {
			this.mediaId = mediaId;
		}

		/**
		 * Same output as CoverPager.getParams; WallPaper has no field in the outer class and no
		 * position in updataDataByPosition, so it can't be stored in this object.
		 */
		public String getParams() {
			StringBuffer values = new StringBuffer();
			values.append("mediaId=").append(mediaId);
			return values.toString();
		}

		@Override
		public String toString() {
			return "WallPaper{" +
					"responseCode=" + responseCode +
					", mediaId='" + mediaId + '\'' +
					'}';
		}
	}

	/**
	 * 功能：相册名字修改
	 * 范例：{"display_name":"iSELE","responseCode":1}
	 *
	 */
	public static class AlbumName implements Serializable {
	    /**
         *	成功一直，失败不一致
         */
		public int responseCode;
		public String display_name;

        /**
         * Gives the single pair display_name=<name>, for example display_name=Family, or
         * display_name=null when unset.
         */
        public String getParams() {
            StringBuffer values = new StringBuffer();
            values.append("display_name=").append(display_name);
            return values.toString();
        }

		@Override
		public String toString() {
			return "AlbumName{" +
					"responseCode=" + responseCode +
					", display_name='" + display_name + '\'' +
					'}';
		}
	}

	/**
	 * 功能：自动接听
	 * 范例：
	 *
	 */
	public static class AutoAnswer implements Serializable {
	    /**
         *	成功一直，失败不一致
         */
		public int responseCode;
		public boolean enabled;
		public boolean visible;
		
		public AutoAnswer() {
			
		}
		
		/**
		 * Sets only the response code and the switch; visible keeps its default of false.
		 */
		public AutoAnswer(int responseCode, boolean enabled) {
			super();
			this.responseCode = responseCode;
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return "AutoAnswer{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					", visible=" + visible +
					'}';
		}
	}

	/**
	 * 功能：调试遥控
	 * 范例：
	 *
	 */
	public static class Debug implements Serializable {
		/**
		 * Debug has no position in updataDataByPosition, so it is only set directly;
		 * RemoteDebugStatus also wraps it with a response code of its own.
		 */
		public boolean visible;
		public int code;

		@Override
		public String toString() {
			return "Debug{" +
					"code=" + code +
					", visible=" + visible +
					'}';
		}
	}

	/**
	 * 功能：重启遥控
	 * 范例：
	 *
	 */
	public static class Restart implements Serializable {
	    /**
         *	成功为零，失败不为零
         */
		public int responseCode;
		public boolean enabled;

		@Override
		public String toString() {
			return "Restart{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * 功能：恢复出厂遥控
	 * 范例：
	 *
	 */
	public static class Reset implements Serializable {
	    /**
         *	成功为零，失败不为零
         */
		public int responseCode;
		public boolean enabled;

		@Override
		public String toString() {
			return "Reset{" +
					"responseCode=" + responseCode +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * 功能：升级遥控
	 * 范例：
	 *
	 */
	public static class Upgrade implements Serializable {
	    /**
         *	成功为零，失败不为零
         */
		public int responseCode;
		/**
		 * 最新的版本号.
		 */
		public String latestVersion;
		/**
		 * 当前版本号.
		 */
		public String currentVersion;
		/**
		 * 版本升级的信息.
		 */
		public String releaseNote;
		/**
		 * 升级是否有效，true有效，false无效.
		 */
		public boolean upgrade_enabled;

		/**
		 * Prints the version strings and releaseNote quoted, and null for any that is unset.
		 */
		@Override
		public String toString() {
			return "Upgrade{" +
					"responseCode=" + responseCode +
					", latestVersion='" + latestVersion + '\'' +
					", currentVersion='" + currentVersion + '\'' +
					", releaseNote='" + releaseNote + '\'' +
					", upgrade_enabled=" + upgrade_enabled +
					'}';
		}
	}

	/**
	 * 功能：版本遥控
	 * 范例：
	 *
	 */
	public static class Version implements Serializable {
		/**
		 * 品牌.
		 */
		public String brand;
		/**
		 * 产品名称.
		 */
		public String product;
		/**
		 * 型号.
		 */
		public String model;
		/**
		 * android 版本.
		 */
		public String android;
		/**
		 * 版本号.
		 */
		public String version;

		@Override
		public String toString() {
			return "Version{" +
					"brand='" + brand + '\'' +
					", product='" + product + '\'' +
					", model='" + model + '\'' +
					", android='" + android + '\'' +
					", version='" + version + '\'' +
					'}';
		}
	}

	/**
	 * 功能：WiFi遥控
	 * 范例：
	 *
	 */
	public static class Wifi implements Serializable {
	    /**
         *	成功为零，失败不为零
         */
		public int responseCode;
		public boolean wifi_enabled;
		public boolean enabled;
		public WiFiInfo[] wifiInfos;
		// 手动连接的wifi
		public WiFiInfo wantConnect;

        /**
         * Drops the network list and the chosen network together; wifi_enabled, enabled and
         * responseCode keep their values.
         */
        public void setInfoEmpty() {
			wifiInfos = null;
			wantConnect = null;
		}
		
		/**
		 * Always starts with wifi_enabled; the ssid, pwd and encrpt_type pairs follow only when
		 * wantConnect is set, for example wifi_enabled=true&ssid=Home&pwd=abc&encrpt_type=2, while
		 * a null wantConnect gives just wifi_enabled=false.
		 */
		public String getParams() {
			StringBuffer values = new StringBuffer();
			values.append("wifi_enabled=").append(wifi_enabled);
			if (wantConnect != null) {
				values.append("&")
						.append("ssid=").append(wantConnect.ssid)
						.append("&")
						.append("pwd=").append(wantConnect.pwd)
						.append("&")
						.append("encrpt_type=").append(wantConnect.encrpt_type);
			}
			return values.toString();
		}

		@Override
		public String toString() {
			// wantConnect is left out of the printed form; only the list and switches appear.
			return "Wifi{" +
					"responseCode=" + responseCode +
					", wifi_enabled=" + wifi_enabled +
					", enabled=" + enabled +
					", wifiInfos=" + Arrays.toString(wifiInfos) +
					'}';
		}

		/**
		 * Describes one network, either an entry in wifiInfos or the one held in wantConnect.
		 */
		public static class WiFiInfo {
			/**
			 * Named signal levels running from 0 to 3.
			 */
			public static final int SIGNAL_STRENGTH_ZERO = 0;
			public static final int SIGNAL_STRENGTH_ONE = 1;
			public static final int SIGNAL_STRENGTH_TWO = 2;
			public static final int SIGNAL_STRENGTH_THR = 3;
			public String ssid;
			public String pwd;
			public int encrpt_type;
			public boolean is_connect;
			public boolean has_pwd;
			public boolean is_online;
			public int signal_strength;

			@Override
			public String toString() {
				return "WiFiInfo{" +
						"ssid='" + ssid + '\'' +
						", pwd='" + pwd + '\'' +
						", encrpt_type=" + encrpt_type +
						", is_connect=" + is_connect +
						", has_pwd=" + has_pwd +
						", is_online=" + is_online +
						", signal_strength=" + signal_strength +
						'}';
			}
		}
	}
}
