/*
 * One download row: a progress bar fills the centre and an Install or Copy button sits on the
 * right, where a right-click menu switches its label. The row wraps an HttpDownloader built in the
 * constructor from the URL, proxy, progress bar and install button. Start, status and auto-install
 * calls are all forwarded to that downloader. Auto-install settings have to be applied before
 * startDownload, which is the order DownloadDialog uses.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.border.BevelBorder;

import org.mellenor.projects.lamplighter.downloader.HttpDownloader;
import org.mellenor.projects.lamplighter.installer.gui.ImagePanel;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;

class DownloadItem extends ImagePanel {

    String URL = null;
    HttpDownloader dloader;
    JProgressBar jpb = new JProgressBar();
    private JPopupMenu popup;
    private boolean autoInstall = false;
    private String autoInstallDir = "";
    private String[] matchnames;
    private JButton doneButton;

    /**
     * The installButton field initializer runs before this constructor body, so the downloader
     * receives the real button even though the field is declared further down.
     */
    public DownloadItem(String URL, String httpProxyHost, int httpProxyPort, String description, String[] matchnames, String variable, LamplighterTheme theme) {
        super(null, 12, 12, .5d, 5, false);
        this.URL = URL;
        dloader = new HttpDownloader(URL, jpb, httpProxyHost, httpProxyPort, description, matchnames, theme, installButton, variable);
        this.setGradientEnd(theme.getPanelColorTo());
        this.setGradientStart(theme.getPanelColorFrom());
        this.matchnames = matchnames;
        init();
        this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));


    }
    private JButton installButton = new JButton("Install");

    public void setFinishButton(JButton doneButton) {
        this.doneButton = doneButton;
        dloader.setDoneButton(doneButton);
    }

    public ArrayList getPreReqMatchingFiles() {
        return dloader.getPrereqMatchingFiles();
    }

    public void init() {
        setLayout(new BorderLayout());
        jpb.setForeground(Color.blue.darker().darker());
        jpb.setOpaque(false);
        jpb.setStringPainted(true);
        jpb.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(jpb, BorderLayout.CENTER);
        installButton.setEnabled(false);

        popup = new JPopupMenu("Install actions");
        final JRadioButtonMenuItem instItem = new JRadioButtonMenuItem("Install");
        final JRadioButtonMenuItem copyItem = new JRadioButtonMenuItem("Copy");

        // The two menu items belong to no ButtonGroup, so each listener clears the other by hand
        // to keep one ticked; choosing an item only changes the button label.
        instItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (instItem.isSelected()) {
                    copyItem.setSelected(false);
                }
                installButton.setText("Install");
            }
        });
        copyItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (copyItem.isSelected()) {
                    instItem.setSelected(false);
                }
                installButton.setText(" Copy ");
            }
        });
        // The test has no dot, so any URL ending in those three letters defaults to Copy and all
        // others to Install; "lib.jar" shows " Copy ", "setup.zip" shows "Install".
        if (URL.endsWith("jar")) {
            installButton.setText(" Copy ");
            copyItem.setSelected(true);
        } else {
            instItem.setSelected(true);
            installButton.setText("Install");
        }
        popup.add(instItem);
        popup.add(copyItem);
        installButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        // A right-click opens the menu through PopupListener, while a normal click fires the
        // action listener below.
        installButton.addMouseListener(new PopupListener());
        installButton.addActionListener(new ActionListener() {

            // The three checks are independent: a running download gets a wait message, an
            // unstarted one gets a hint to press Start Pending Downloads, and only a finished one
            // is installed.
            public void actionPerformed(ActionEvent e) {
                if (dloader.isStarted() && !dloader.isFinished()) {
                    GuiUtils.showMessageDialog(null, "Please wait for download to finish before trying to install", "Downloading");
                }
                if (!dloader.isStarted()) {
                    GuiUtils.showMessageDialog(null, "Please click the 'Start Pending Downloads' button to start downloads", "Download not started");
                }
                if (dloader.isFinished()) {
                    dloader.doInstall();
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        buttonPanel.add(installButton, BorderLayout.SOUTH);
        add(buttonPanel, BorderLayout.EAST);

        updateUI();
    }

    public void startDownload(FinishedListener listener) {
        dloader.setFinishedListener(listener);
        dloader.start();
    }

    public boolean isStarted() {
        return dloader.isStarted();
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    /**
     * Mirrored into the downloader; set it before startDownload so the run sees it.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        dloader.setAutoInstall(autoInstall);
    }

    public void setAutoInstallDirectory(String dir) {
        autoInstallDir = dir;
        dloader.setAutoInstallDirectory(dir);
    }

    public boolean isFinished() {
        return dloader.isFinished();
    }

    class PopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Called on both press and release because isPopupTrigger is true on press on some
         * platforms and on release on others.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
    }
}
