/*
 * Packs a progress value and message into a Runnable, so the update can run on whichever thread
 * executes it, such as the Swing event thread.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import javax.swing.JProgressBar;

public class SetProgressBarUtil implements Runnable {
	JProgressBar bar;
	int value;
	String message; 
	public SetProgressBarUtil(JProgressBar bar,int value,String message) {
		
		this.bar = bar;
		this.value = value;
		this.message = message;
	}
	
	public void run() {
		bar.setValue(value);
		// setValue comes first, so the percentage reflects the new value. For example, range 0–100
		// with value 40 and "Copying" gives "40% - Copying".
		if (message != null) bar.setString(((int) (bar.getPercentComplete() * 100)) + "% - "+message);
		
	}

}
