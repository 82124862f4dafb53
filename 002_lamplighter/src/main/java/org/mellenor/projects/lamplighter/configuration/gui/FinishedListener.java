package org.mellenor.projects.lamplighter.configuration.gui;

/**
 * A simple interface to notify an object that a process has finished
 */
public interface FinishedListener {
    /**
     * Called when the watched process has finished.
     */
    public void finished();
}
