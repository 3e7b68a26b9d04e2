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

	/** Runs the call and returns the status it, or a thread it started, exited with within 10 s; null if none did. */
	public static Integer exitStatusOf(Runnable call) throws InterruptedException {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			call.run();
			for (int i = 0; i < 100 && trap.status == null; i++) {
				Thread.sleep(100);
			}
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		return trap.status;
	}
}
