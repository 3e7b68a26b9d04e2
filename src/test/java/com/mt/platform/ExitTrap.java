package com.mt.platform;

import java.security.Permission;

/** Catches System.exit during a call, so that a test sees the exit instead of taking it. */
public class ExitTrap extends SecurityManager {
	private volatile Integer status;

	@Override
	public void checkPermission(Permission permission) {
	}

	@Override
	public void checkExit(int code) {
		status = code;
		throw new SecurityException("exit " + code);
	}

	/** Runs the call and returns the status it exited with, or null if it did not exit. */
	public static Integer exitStatusOf(Runnable call) {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			call.run();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		return trap.status;
	}
}
