package org.mellenor.projects.lamplighter.launcher;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;

/**
 * Run in an install folder: starts FirstTimeLauncher as its main does, sets the script variables
 * given as name=value, and presses its Finish. With -scripts-only first, runs ScriptBuilder alone
 * on the name=value pairs, with no window (AWT does not start under another OS's name).
 */
public class FinishLauncher {

	public static void main(String[] args) throws Exception {
		if (args[0].equals("-scripts-only")) {
			HashMap map = new HashMap();
			for (int i = 1; i < args.length; i++) {
				map.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			}
			new ScriptBuilder(new File("."), map);
			return;
		}
		FirstTimeLauncher.main(new String[0]);
		for (int i = 0; i < args.length; i++) {
			FirstTimeLauncher.setScriptVar(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof FirstTimeLauncher) {
				((FirstTimeLauncher) frames[i]).finish();
			}
		}
		System.exit(0);
	}
}
