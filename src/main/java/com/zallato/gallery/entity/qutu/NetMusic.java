/*
 * NetStatus response whose payload is a list of Music entries.
 */
package com.zallato.gallery.entity.qutu;

import com.zallato.gallery.entity.net.NetStatus;

import java.util.List;

public class NetMusic extends NetStatus {

   public List<Music> data;
}
