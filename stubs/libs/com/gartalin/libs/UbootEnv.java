package com.gartalin.libs;

/**
 * Stand-in for the box maker's U-Boot environment reader. The box's variables are read from the
 * JVM's system properties here, e.g. -Dheidou_visible=yes.
 */
public class UbootEnv {
	public static String getEnv(String name) {
		return System.getProperty(name);
	}
}
