/*
 * Wraps an array of phone status entries under the name members.
 */
package com.zallato.gallery.entity.net;

import com.zallato.gallery.entity.PhoneStatus;

public class NetPhoneStatus {
     public PhoneStatus [] members;
}
