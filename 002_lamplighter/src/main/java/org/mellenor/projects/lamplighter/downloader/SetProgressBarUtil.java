/*
 * Runnable for SwingUtilities.invokeLater that sets a progress bar's value and, when given a
 * message, text such as "40% - lib/a.jar", taken from the bar's completion fraction.
 */
package org.mellenor.projects.lamplighter.downloader;

import javax.swing.JProgressBar;

public class SetProgressBarUtil implements Runnable {
	JProgressBar bar;
	int value;
	String message;
	
	public SetProgressBarUtil(JProgressBar bar, int value, String message) {
		this.bar = bar;
		this.value = value;
		this.message = message;
	}
	
	public void run() {
		bar.setValue(value);
		if(message != null)
			bar.setString(new Integer((int)(bar.getPercentComplete()*100)).toString()+"% - "+message);
	}

}
