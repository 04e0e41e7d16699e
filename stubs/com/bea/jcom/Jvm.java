/*
 * Stand-in for the JVM registration of the jCOM COM bridge (com.bea.jcom), which no registry
 * serves: there is no COM runtime to register with, so the name is only kept.
 */
package com.bea.jcom;

public class Jvm {
	private static String registeredName;

	public static void register(String name) {
		registeredName = name;
	}
}
