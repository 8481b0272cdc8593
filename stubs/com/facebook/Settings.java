/*
 * Stand-in for the Facebook SDK 3 Settings (a sign-in service, not rebuilt here): keeps the logging
 * behaviours it is given; nothing is logged, as no request goes out.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<LoggingBehavior>();

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (sLoggingBehaviors) {
			sLoggingBehaviors.add(behavior);
		}
	}
}
