package org.mellenor.projects.lamplighter.downloader.handlers;

import java.io.IOException;

import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.mellenor.projects.lamplighter.configuration.gui.PasswordDialog;
import org.mellenor.projects.lamplighter.downloader.HttpDownloader;
import org.mellenor.projects.lamplighter.downloader.PageHandler;

/**
 * This class is a PageHandler implementation for the website www.mellenor.org.
 * It asks the user for a login and posts it to the site's login page.
 *
 */
public class JiniPageHandler implements PageHandler {
	String handlingLocation = "http://www.mellenor.org/servlets/Login";
	/**
	 * Default Constructor.
	 *
	 */
	public JiniPageHandler() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#handlePage(org.mellenor.projects.lamplighter.downloader.HttpDownloader, java.lang.String, java.lang.String)
	 */
	public void handlePage(HttpDownloader downloader, String url, String rawFile) {
		PostMethod poster = new PostMethod(url);
		PasswordDialog pd = new PasswordDialog("Jini.org");
		pd.pack();
		pd.setModal(true);
		pd.setVisible(true);

		if (pd.getUsername() != null) {
			poster.addParameter("loginID", pd.getUsername());
			poster.addParameter("password", pd.getPassword());
			poster.addParameter("Login", "Login");
			int statusCode = -1;

			try {
				statusCode = downloader.getClient().executeMethod(poster);
			} catch (HttpRecoverableException e) {
				downloader.setVisibleErrorMessage("Recoverable Error occurred, retrying." + e.getMessage());
			} catch (IOException e) {
				downloader.setVisibleErrorMessage("Failed to download File");
				e.printStackTrace();
			}

			if (statusCode == -1) {
				// The post failed, so there is no response to handle.
				downloader.setVisibleErrorMessage("Download failed to recover");
				return;
			}

			// Display the response fetched from HTTP server
			downloader.handleHttpResponse(url, poster);
		} else 	{
			downloader.setVisibleMessage("Authentication cancelled");
		}
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#getHandlingLocation()
	 */
	public String getHandlingLocation() {
		return handlingLocation;
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#matchesHandlingLocation(java.lang.String)
	 */
	public boolean matchesHandlingLocation(String url) {
		return(url.startsWith(handlingLocation));
	}

	/* (non-Javadoc)
	 * @see org.mellenor.projects.lamplighter.downloader.PageHandler#getName()
	 */
	public String getName() {
		return("Jini.org");
	}
}
