/*
 * Picks a download link out of a SourceForge download page and passes it to the shared
 * HttpDownloader. If the page holds a META refresh tag, the link is read straight out of each such
 * tag. Otherwise the page's use_mirror links are offered in a modal SFMirrorDialog. A relative
 * choice is then joined to the host of the page's own URL. The result is passed to doDownload.
 */
package org.mellenor.projects.lamplighter.downloader.handlers;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mellenor.projects.lamplighter.configuration.gui.SFMirrorDialog;
import org.mellenor.projects.lamplighter.downloader.HttpDownloader;
import org.mellenor.projects.lamplighter.downloader.PageHandler;

/**
 * This class represents a PageHandler implementation for the handling
 * of Sourceforge downloads.
 *
 */
public class SourceforgePageHandler implements PageHandler {
	private String handlingLocation = "http://prdownloads.sourceforge";

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#getHandlingLocation()
	 */
	public String getHandlingLocation() {
		return handlingLocation;
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#getName()
	 */
	public String getName() {
		return "Sourceforge downloads";
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#handlePage(org.mellenor.projects.lamplighter.downloader.HttpDownloader, java.lang.String, java.lang.String)
	 */
	public void handlePage(HttpDownloader downloader, String url, String htmlFile) {
		// The refresh tag decides the mode: a page carrying one names its target directly, and
		// only pages without one need the user to pick a mirror.
		if (htmlFile.indexOf("<META HTTP-EQUIV=\"refresh\"") != -1) {
			// The character class includes quotes, '=' and '>', so a match runs past the tag's
			// closing bracket until a character outside the class, such as '<' or a line break,
			// ends it.
			Pattern p = Pattern.compile("<META HTTP-EQUIV=\"refresh\"[ a-zA-Z0-9-_/.:\";=>]*");
			Matcher m = p.matcher(htmlFile);

			while (m.find()) {
				String metaTag = m.group();
				System.out.println(metaTag);
				// The URL stops at the first character outside this class, so a trailing quote or
				// '?' is left out.
				Pattern htmlPatt = Pattern.compile("http://[-a-zA-Z/_0-9.]*");
				Matcher urlMatcher = htmlPatt.matcher(metaTag);
				if (urlMatcher.find()) {
					String finalURL = urlMatcher.group();
					System.out.println("URL is: " + finalURL);
					System.out.println("Starting Download");
					// Runs once for each refresh tag that holds a URL, so a page with several tags
					// starts several downloads.
					downloader.doDownload(finalURL);
				}
			}
		} else {
			Pattern p = Pattern.compile("(HREF|href)=\"?(http://)?[/A-Za-z0-9-_*\\.\"]*\\?use_mirror=[a-zA-Z]*\"?>");
			// A TreeSet sorts the matched links and drops exact duplicates before they reach the
			// dialog.
			Set mirrors = new TreeSet();
			Matcher m = p.matcher(htmlFile);

			while(m.find()) {
				mirrors.add(m.group());
			}
			SFMirrorDialog dlg = new SFMirrorDialog(mirrors);
			dlg.pack();
			dlg.setModal(true);
			dlg.setVisible(true);

			String mirrorURLToUse = dlg.getChosenMirror();
			String downloadhost = "";
			// Only a chosen link starting with '/' gets a host prefixed; any other choice is
			// passed to doDownload as it is.
			if (mirrorURLToUse.startsWith("/")) {
				Pattern hostpatt = Pattern.compile("http://[A-Za-z0-9-_\\.]*");
				Matcher hostmatcher = hostpatt.matcher(url);

				while (hostmatcher.find()) {
					downloadhost = hostmatcher.group();
				}
			}
			System.out.println("The chosen mirrored file is located at: " + downloadhost + mirrorURLToUse);
			downloader.doDownload(downloadhost + mirrorURLToUse);
		}
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#matchesHandlingLocation(java.lang.String)
	 */
	public boolean matchesHandlingLocation(String url) {
		return(url.startsWith(handlingLocation));
	}
}
