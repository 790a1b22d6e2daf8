/*
 * Plain record of a type code, a token and a response string.
 */
package com.zallato.gallery.entity;

public class CommandRespOrigin {
	public int type;
	public String token;
	public String resp;
}
