/*
 * Holds one static, mutable boolean flag, check, which starts as true.
 */
package com.renlario.im.app.cache;

public class Cache {
	public static boolean check=true;
}
