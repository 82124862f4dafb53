/*
 * Contract for handlers that claim URLs by location and then process a page through an
 * HttpDownloader.
 */
package org.mellenor.projects.lamplighter.downloader;

public interface PageHandler {
	public String getName();
	public String getHandlingLocation();
	public boolean matchesHandlingLocation(String url);
	public void handlePage(HttpDownloader httpd, String url, String link);
}
