/*
 * Downloads a file over HTTP on its own thread, shows progress on a Swing progress bar, and can
 * install the result. run creates the HttpClient, sets an optional proxy and calls doDownload on
 * the primary URL. doDownload retries the GET up to three times and passes the response to
 * handleHttpResponse. That method stores a non-text body in a temp file, follows a Location
 * header, or hands an HTML page to the first registered page handler matching the URL. After the
 * primary URL finishes with auto-install on, doInstall reads the stored type, encoding and file
 * name to pick an installer, so it must run after a download has set them.
 */
package org.mellenor.projects.lamplighter.downloader;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.mellenor.projects.lamplighter.configuration.gui.FinishedListener;
import org.mellenor.projects.lamplighter.downloader.handlers.JiniPageHandler;
import org.mellenor.projects.lamplighter.downloader.handlers.SourceforgePageHandler;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;
import org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher;

public class HttpDownloader extends  Thread{
    private String primaryURL;
    private FinishedListener finishListener;
    private JProgressBar bar;
    private String proxyHost;
    private int proxyPort;
    /**
     * Set by handleHttpResponse when a binary body for the primary URL is stored, and by
     * doDownload after any handled response; once true, handleHttpResponse stops following
     * redirects.
     */
    private boolean isFinished;
    private boolean isStarted;
    private HttpClient client;
    private String description;

    private String variable;
    /**
     * Written during response handling and read back by doInstall through the getters; all three
     * stay null until a response sets them.
     */
    private String downloadedFileName, downloadedContentType, downloadedContentEncoding;
    private boolean autoInstall = false;
    /**
     * Passed unchanged to every InstallerUtil call, together with preReqMatchingList.
     */
    private String matchNames[] = null;
    private String autoInstallDirectory;
    /**
     * The same list is handed to each InstallerUtil call and returned by getPrereqMatchingFiles,
     * so callers see whatever the installer put into it.
     */
    private ArrayList preReqMatchingList = new ArrayList();
    private LamplighterTheme theme;
    private JButton installButton;
    
    
    public void setAutoInstallDirectory(String autoInstallDirectory) {
        this.autoInstallDirectory = autoInstallDirectory;
    }

    /**
     * Filled once when the class loads; handleHttpResponse stops at the first match, so the Jini
     * handler is tried before the Sourceforge one.
     */
    private static List pageHandlers = new ArrayList();
    static {
        pageHandlers.add( new JiniPageHandler() ); 
        pageHandlers.add( new SourceforgePageHandler() );
    }
    
    private JButton doneButton;
    
    public boolean isFinished() {
        return isFinished;
    }
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * The progress bar is titled here, so bar and theme must be non-null; a null description falls
     * back to the URL as the title.
     */
    public HttpDownloader(String URL, JProgressBar bar, String proxyHost, int proxyPort, String description,String matchNames[], LamplighterTheme theme,final JButton installButton,String variable) {
        this.primaryURL = URL;
        this.bar = bar;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.matchNames = matchNames;
        this.theme = theme;
        if(description==null) {
            this.description = URL;
        }else{
            this.description = description;
        }
        
        this.installButton = installButton;
        this.variable = variable;
        
        bar.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),this.description,TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Dialog",Font.PLAIN,10),theme.getTextColor()));
        
    }
    /**
     * The client only exists once run has started; calling doDownload or getClient earlier finds
     * it null.
     */
    public void run() {
        this.client = new HttpClient();
        isStarted = true;
        // A proxy is set only for a non-null, non-empty host name; otherwise requests go direct.
        if(this.proxyHost!=null && !this.proxyHost.equals("") ) {
            System.out.println("Setting proxy");
            this.client.getHostConfiguration().setProxy(proxyHost, proxyPort);
        }
        
        
        doDownload(primaryURL);
    }

    public ArrayList getPrereqMatchingFiles() {
        return this.preReqMatchingList;
    }
    
    public void setDoneButton(JButton doneButton) {
        this.doneButton = doneButton;
    }
    public void doInstall() {
        String filepartURL = primaryURL.substring(primaryURL.lastIndexOf('/')+1);
        System.out.println("Filepart is: "+filepartURL);

        // filepartURL already holds no '/', so fileonly starts equal to it.
        String fileonly = filepartURL.substring(filepartURL.lastIndexOf("/")+1);

        boolean installed = false;

        // A gzip-encoded body with a gzip or tar content type is unpacked as a tarball. Its
        // install path is then recorded in FirstTimeLauncher.prodProps under the file name and
        // saved.
        if(getContentEncoding()!=null && getContentEncoding().equals("x-gzip") ) {
            System.out.println("Gzipped file CT="+getContentType());
            if( getContentType().endsWith("gzip") || getContentType().endsWith("tar")) {
                System.out.println("extracting gzip file");
                System.out.println("AutoInstallOn? "+autoInstall+"to "+autoInstallDirectory);
                System.out.println("Variable is: "+variable);
                if(fileonly.endsWith("tar.gz")) {
                    fileonly = fileonly.substring(0,fileonly.lastIndexOf(".tar.gz"));
                }
                if(autoInstall) {
                    InstallerUtil.installTarGz(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,this.doneButton,this.variable,autoInstallDirectory+"/"+fileonly);
                    FirstTimeLauncher.prodProps.put(filepartURL,autoInstallDirectory+"/"+fileonly);
                    FirstTimeLauncher.saveExistingProducts();
                }else{
                    InstallerUtil.installTarGz(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,this.doneButton,variable);
                    FirstTimeLauncher.prodProps.put(filepartURL,variable+"/"+fileonly);
                    FirstTimeLauncher.saveExistingProducts();
                }
                installed = true;
            }
        }
        // Zip content goes to a directory named after the file without ".zip". An example is
        // "lib.zip" to autoInstallDirectory + "/lib", or to variable + "/lib" when not
        // auto-installing.
        if(getContentType().equals("application/zip")) {
            System.out.println("Variable is: "+variable);
            if(fileonly.endsWith(".zip")) {
                fileonly = fileonly.substring(0,fileonly.lastIndexOf(".zip"));
            }
            if(autoInstall) {
                InstallerUtil.installZip(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,this.doneButton,variable,autoInstallDirectory+"/"+fileonly);
                FirstTimeLauncher.prodProps.put(filepartURL,autoInstallDirectory+"/"+fileonly);
                FirstTimeLauncher.saveExistingProducts();
            }else{
                InstallerUtil.installZip(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,doneButton,variable);
                FirstTimeLauncher.prodProps.put(filepartURL,variable+"/"+fileonly);
                FirstTimeLauncher.saveExistingProducts();
            }
            installed = true;
        }
        // A jar is copied rather than unpacked; this is the only branch that tells the finish
        // listener.
        if(this.getContentType().equals("application/x-jar")) {
            if(this.autoInstall) {
                System.out.println("Calling auto-install copy");
                System.out.println("Variable is: "+variable);
                InstallerUtil.copyFile(getStoredFileName(),filepartURL,this.bar,this.matchNames,this.preReqMatchingList,this.doneButton,variable,autoInstallDirectory);
            }else{
                InstallerUtil.copyFile(getStoredFileName(),filepartURL,this.bar,matchNames,this.preReqMatchingList,this.doneButton,variable);
            }
            installed = true;
            if(finishListener!=null) {
                finishListener.finished();
            }
        }
        // Falls back to the URL suffix when no header matched. These calls pass
        // autoInstallDirectory itself rather than a per-file subdirectory, and they record nothing
        // in prodProps.
        if(!installed) {
            if(filepartURL.endsWith(".tar.gz")) {
                System.out.println("extracting gzip file");
                System.out.println("AutoInstallOn? "+autoInstall+"to "+autoInstallDirectory);
                System.out.println("Variable is: "+variable);
                if(autoInstall) {
                    InstallerUtil.installTarGz(getStoredFileName(),filepartURL,bar,matchNames,this.preReqMatchingList,this.doneButton,variable,autoInstallDirectory);
                }else{
                    InstallerUtil.installTarGz(getStoredFileName(),filepartURL,bar,matchNames,this.preReqMatchingList,this.doneButton,variable);
                }
                installed = true;
            }
            if(filepartURL.endsWith(".zip")) {
                System.out.println("Variable is: "+variable);
                if(autoInstall) {
                    InstallerUtil.installZip(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,this.doneButton,variable,autoInstallDirectory);
                }else{
                    InstallerUtil.installZip(getStoredFileName(),filepartURL,bar,this.matchNames,this.preReqMatchingList,this.doneButton,variable);
                }
                installed = true;
            }
        }

        if(!installed) {
            // Outside auto-install the user is told first; both paths copy the stored file as it
            // is.
            if(!autoInstall) {
                JOptionPane.showMessageDialog(null,"Unable to install file...copying");
                InstallerUtil.copyFile(getStoredFileName(),filepartURL,bar,matchNames,this.preReqMatchingList,this.doneButton,variable);
            }else{
                InstallerUtil.copyFile(getStoredFileName(),filepartURL,bar,matchNames,this.preReqMatchingList,this.doneButton,variable,autoInstallDirectory);
            }
        }
        // In auto-install mode the button becomes a visible, enabled "Re-Install" button;
        // enable(true) is the older Component form of setEnabled(true).
        if(this.autoInstall) {
            installButton.setText("Re-Install");
            installButton.setVisible(true);
            installButton.enable(true);
        }
    }
    /**
     * Also called again with a Location target from handleHttpResponse, so downloads can nest on
     * this thread and share one client.
     */
    public void doDownload(String URL) {
        if(this.autoInstall) {
            installButton.setVisible(false);
        }
        GetMethod method = new GetMethod(URL);

        // -1 means no response yet. Each failed attempt leaves it at -1, so the loop ends after a
        // response or three attempts. For example, two IOExceptions and then a 200 stop with index
        // 3 and statusCode 200.
        int statusCode = -1;
        int index = 0;
        while(statusCode==-1 && index<3) {
            try{
                // Clears any earlier retry message so the bar goes back to its default text.
                this.bar.setString(null);
                statusCode = client.executeMethod(method);
            }catch(HttpRecoverableException hre) {
                this.bar.setString("Recoverable Error occurred, retrying."+hre.getMessage());
                bar.setForeground(Color.RED.darker().darker());
            }catch(IOException ioe) {
                this.bar.setString("Failed to download file.");
                bar.setForeground(Color.RED.darker().darker());
                ioe.printStackTrace();
            }
            index++;
        }

        if(statusCode==-1) {
            // There is no response to handle, so the download ends here.
            this.bar.setString("Download failed to recover");
            method.releaseConnection();
            return;
        }
        if(statusCode >= 400) {
            // An error answer, such as for a missing file, holds no file to handle either.
            setVisibleErrorMessage("Download failed: HTTP " + statusCode);
            method.releaseConnection();
            return;
        }
        // This may return only after a nested redirect download has finished.
        handleHttpResponse(URL,method);        
        System.out.println("Finished");
        method.releaseConnection();
        isFinished = true;
        // Only the download of the primary URL installs, once, after any page it led to.
        if(this.autoInstall && URL.equals(this.primaryURL)) {
            doInstall();
        }
        // Runs after every handled response whether or not anything was installed, so
        // installButton must be non-null even without auto-install.
        bar.setForeground(Color.GREEN.darker().darker());
        this.installButton.setEnabled(true);
    }


    /**
     * Logs all headers and stores the content type and any Content-Encoding for doInstall, then
     * handles the body by one of three cases chosen from the content type.
     */
    public void handleHttpResponse(String URL, HttpMethod method) {

        Header[] headers = method.getResponseHeaders();
        for(int i = 0;i < headers.length;i++) {
            System.out.println(i + ": " + headers[i].getName() + " = " + headers[i].getValue());
        }
        String contenttype = method.getResponseHeader("Content-Type").getValue();
        Header encHeader = method.getResponseHeader("Content-Encoding");
        if(encHeader!=null) {
            this.downloadedContentEncoding=encHeader.getValue();
        }
        this.downloadedContentType = contenttype;
        System.out.println("Checking content type: "+contenttype);

        // Any type without "text/" counts as a file; for example, "application/zip" and
        // "application/octet-stream" are both stored in a temp file.
        if(method.getResponseHeader("Content-Type").getValue().indexOf("text/")==-1) {
            handleBinaryDownload(method);
            System.out.println("Checking primary URL: "+URL+": "+this.primaryURL);
            if(URL.equals(this.primaryURL)) {
                this.isFinished = true;
            }
        }else if(contenttype.indexOf("text/plain")!=-1 && URL.endsWith(".jar")) {
            this.downloadedContentType = "application/x-jar";
            handleBinaryDownload(method);
            if(URL.equals(this.primaryURL)) {
                this.isFinished = true;
            }
        }else{
            String redirectLocation = null;
            System.out.println("Checking for redirects");
            Header relocationHeader = method.getResponseHeader("location");
            if (relocationHeader != null) {
                redirectLocation = relocationHeader.getValue();
                System.out.println("Redirect location is : "+redirectLocation);
                // Once the primary download has finished, further Location headers are ignored.
                if(!isFinished) {
                    doDownload(redirectLocation);
                }
            } else {
                try{
                    byte[] barr = method.getResponseBody();
                    System.out.println("Exporting raw file to original.html");
                    if(barr!=null) {
                        
                        String htmlFile = new String(barr);
                        // Written to the working directory under a fixed name, replacing any copy
                        // from an earlier page.
                        File f = new File("original.html");
                        FileWriter writer;
                        try{
                            writer = new FileWriter(f);
                            writer.write(htmlFile);
                            writer.flush();
                            writer.close();
                        }catch(IOException ioe) {
                            ioe.printStackTrace();
                        }
                        // Only the first handler whose location matches the URL gets the page,
                        // together with this downloader and the page text.
                        Iterator iter = HttpDownloader.pageHandlers.iterator();
                        PageHandler ph;
                        while(iter.hasNext()) {
                            ph = (PageHandler)iter.next();
                            if(ph.matchesHandlingLocation(URL)) {
                                System.out.println("Page handler found: "+ph.getName());
                                
                                // Now parse the page, using whatever method we can
                                
                                ph.handlePage(this,URL,htmlFile);
                            
                                break;
                            }
                        }
                        
                    }
                }catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }

        }
    }

    public HttpClient getClient() {
        return client;
    }

    public void setVisibleMessage(String message) {
        bar.setString(message);
    }
    public void setVisibleErrorMessage(String message) {
        bar.setString(message);
        bar.setForeground(Color.RED.darker().darker());
    }

    /**
     * Streams the response body into a new temp file in 16 KiB reads and records its absolute path
     * for getStoredFileName and the installers.
     */
    private void handleBinaryDownload(HttpMethod method) {
        try{
            InputStream contentStream = method.getResponseBodyAsStream();


            BufferedInputStream bis = new BufferedInputStream(contentStream);
            File f = File.createTempFile("cnf","deploy");
            this.downloadedFileName = f.getAbsolutePath();

            BufferedOutputStream tmpOutput = new BufferedOutputStream(new FileOutputStream(f));
            // A chunked response has no Content-Length: the bar runs until the whole file is read.
            Header lengthHeader = method.getResponseHeader("Content-Length");
            // Example: "Content-Length: 2097152" sets a bar maximum of 2097152, which fills after
            // 128 full reads of 16384 bytes. Without the header, fsize stays 0 and the bar is
            // indeterminate.
            long fsize = (lengthHeader == null) ? 0 : Long.valueOf(lengthHeader.getValue()).longValue();
            bar.setIndeterminate(lengthHeader == null);

            // The bar takes an int maximum, so the length is cast down here.
            bar.setMaximum((int)fsize);
            double counter,percentage;
            counter=percentage=0;
            int buffsize = 16;
            int read;
            System.out.println("Buffered size is "+buffsize+"k\n\n");
            byte buffer[] = new byte[buffsize*1024];
            long start, end;
            start = System.currentTimeMillis();

            try {
                read = bis.read(buffer);
                counter = 0;
                while(read!=-1) {
                    percentage = 100/(double)fsize*(double)counter;
                    tmpOutput.write(buffer,0,read);

                    counter+=read;
                    final int numread = (int)counter;

                    try {
                        // Blocks this download thread until the event thread has applied the
                        // running byte count through SetProgressBarUtil. Interruption or a failure
                        // there is only printed and the read loop goes on.
                        SwingUtilities.invokeAndWait(new SetProgressBarUtil(bar,numread,null));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    read = bis.read(buffer);
                }
            } finally {
                bis.close();
                tmpOutput.close();
            }
            // For a body with no length, the bar is filled in at the end instead. For example,
            // 50000 bytes read sets both maximum and value to 50000, so it shows complete.
            if(lengthHeader == null) {
                bar.setMaximum((int)counter);
                bar.setValue((int)counter);
                bar.setIndeterminate(false);
            }
            end = System.currentTimeMillis();
            System.out.println("Time taken: "+(end-start)+"ms");
        }catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }catch(IOException ioe) {
            // Any IOException while creating, reading or writing is shown in red on the bar.
            this.bar.setString("Error: "+ioe.getMessage());
            bar.setForeground(Color.RED.darker().darker());
            ioe.printStackTrace();
        }
    }

    /**
     * Null until a response has been handled; for a jar served as text/plain it reports
     * "application/x-jar".
     */
    public String getContentType() {
        return this.downloadedContentType;
    }
    public String getContentEncoding() {
        return this.downloadedContentEncoding;
    }

    public String getStoredFileName() {
        return this.downloadedFileName;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    /**
     * Read by doDownload and doInstall, so it needs setting before the thread starts. Auto-install
     * also needs installButton, and needs the target directory set through
     * setAutoInstallDirectory.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * Only the jar branch of doInstall calls this listener.
     */
    public void setFinishedListener(FinishedListener listener) {
        this.finishListener = listener;
    }    
}
