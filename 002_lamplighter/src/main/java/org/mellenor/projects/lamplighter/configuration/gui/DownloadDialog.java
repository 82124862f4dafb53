/*
 * A Swing dialog that queues HTTP downloads, one DownloadItem row per URL, with shared proxy
 * fields on top and auto-install controls at the bottom. Callers add rows with addURL, which reads
 * the proxy fields at that moment and hands them to the new row. A row waits for Start Pending
 * Downloads, which starts every row not yet started or finished, unless it was added with
 * autoStart while auto-install is on, in which case it starts at once. autoInstallOn and
 * autoInstallDir are shared by the checkbox listener, the directory chooser, setAutoInstallDir and
 * both start paths. The done button is handed to every row, and getDownloadedPreReqMatches
 * collects results from finished rows.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.mellenor.projects.lamplighter.installer.gui.ImagePanel;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;
import org.mellenor.projects.lamplighter.launcher.ScriptVarsPanel;

public class DownloadDialog extends JDialog {

    private static boolean useProxy = false;
    private Properties productProps;
    private static String proxyHost = "";
    private static int proxyPort = 0;
    private JLabel portLbl;
    private JLabel hostLbl;
    private JSpinner proxyPortSpin;
    private JTextField proxyHostTxt;
    private JCheckBox proxyCheck;
    private ImagePanel downloadPanel;
    private JButton doneButton;
    /**
     * Every row added by addURL, in the order added; the start button and
     * getDownloadedPreReqMatches iterate it, and nothing here removes from it.
     */
    private List downloads = new ArrayList();
    private JLabel autoDir;
    private JCheckBox autoInstallCheck;
    /**
     * Becomes true only together with a non-null autoInstallDir, so while it is true both start
     * paths can call getAbsolutePath on the directory.
     */
    private boolean autoInstallOn = false;
    /**
     * Kept when auto-install is switched off, so the next chooser opens in the last chosen folder.
     */
    private File autoInstallDir = null;
    private LamplighterTheme theme;
    private ScriptVarsPanel varsPanel;


    /**
     * The theme must be stored before init runs because every panel, label and border reads its
     * colors from it.
     */
    public DownloadDialog(ScriptVarsPanel varsPanel, LamplighterTheme theme) {
        this.theme = theme;
        init();
    }

    private void init() {
        setTitle("Downloads");
        ImagePanel mainPanel = new ImagePanel(null, 12, 12, .5d, 5, false);
        mainPanel.setGradientEnd(theme.getPanelColorTo());
        mainPanel.setGradientStart(theme.getPanelColorFrom());
        mainPanel.setLayout(new BorderLayout());

        ImagePanel proxyPanel = new ImagePanel(null, 12, 12, .5d, 5, false);
        proxyPanel.setGradientEnd(theme.getPanelColorTo());
        proxyPanel.setGradientStart(theme.getPanelColorFrom());


        proxyCheck = new JCheckBox("Use Proxy");
        proxyCheck.setForeground(theme.getTextColor());
        proxyCheck.setOpaque(false);
        // Host field and port spinner start disabled; the Use Proxy listener below enables or
        // disables them together with their captions.
        proxyHostTxt = new JTextField();
        proxyHostTxt.setEnabled(false);
        // A default JSpinner holds Integer values starting at 0, which addURL relies on when it
        // parses getValue().toString().
        proxyPortSpin = new JSpinner();
        proxyPortSpin.setEnabled(false);
        // Proxy grid: row 0 holds the Hostname and Port captions in columns 1 and 2, and row 1
        // holds the checkbox, the host field (which takes all spare width) and the port spinner
        // padded 50 pixels wider.
        proxyPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 0;
        gc.insets = new Insets(6, 6, 6, 6);
        hostLbl = new JLabel("Hostname");
        hostLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
        hostLbl.setForeground(theme.getTextColor());
        hostLbl.setEnabled(false);

        proxyPanel.add(hostLbl, gc);
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 0;
        gc.insets = new Insets(6, 6, 6, 6);
        portLbl = new JLabel("Port");
        portLbl.setForeground(theme.getTextColor());
        portLbl.setEnabled(false);
        portLbl.setFont(new Font("Dialog", Font.PLAIN, 10));
        proxyPanel.add(portLbl, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        gc.insets = new Insets(0, 12, 6, 6);
        proxyPanel.add(proxyCheck, gc);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 6, 6);
        proxyPanel.add(proxyHostTxt, gc);
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 1;
        gc.ipadx = 50;
        gc.insets = new Insets(0, 0, 6, 12);
        proxyPanel.add(proxyPortSpin, gc);

        // Toggles the two fields and their captions as a group; whatever was typed stays in the
        // fields either way.
        proxyCheck.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (proxyCheck.isSelected()) {
                    portLbl.setEnabled(true);
                    hostLbl.setEnabled(true);
                    proxyHostTxt.setEnabled(true);
                    System.out.println(proxyPortSpin.getValue());
                    proxyPortSpin.setEnabled(true);
                } else {
                    portLbl.setEnabled(false);
                    hostLbl.setEnabled(false);
                    proxyHostTxt.setEnabled(false);
                    proxyPortSpin.setEnabled(false);
                }

            }
        });

        mainPanel.add(proxyPanel, BorderLayout.NORTH);


        // addURL stacks rows downward in this grid, and the scroll pane lets the list grow past
        // the dialog height.
        downloadPanel = new ImagePanel(null, 12, 12, .5d, 5, false);
        downloadPanel.setGradientEnd(theme.getPanelColorTo());
        downloadPanel.setGradientStart(theme.getPanelColorFrom());
        downloadPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Downloads",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), theme.getTextColor()));
        downloadPanel.setLayout(new GridBagLayout());
        JScrollPane sp = new JScrollPane(downloadPanel);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(sp, BorderLayout.CENTER);
        JButton startButton = new JButton("Start Pending Downloads");
        startButton.setMnemonic('S');
        startButton.addActionListener(new ActionListener() {

            // Only rows neither started nor finished are touched, so pressing again after more
            // rows are added starts just the new ones. Auto-install state is copied onto each row
            // now, so the checkbox setting at press time wins over the setting when the row was
            // added.
            public void actionPerformed(ActionEvent e) {
                Iterator iter = downloads.iterator();
                while (iter.hasNext()) {
                    DownloadItem dli = (DownloadItem) iter.next();
                    if (!dli.isStarted() && !dli.isFinished()) {
                        if (autoInstallOn) {
                            dli.setAutoInstall(true);
                            dli.setAutoInstallDirectory(autoInstallDir.getAbsolutePath());
                        } else {
                            dli.setAutoInstall(false);
                        }
                        // Rows started from this button get no FinishedListener.
                        dli.startDownload(null);
                    }
                }
            }
        });
        startButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        doneButton = new JButton("Done");
        doneButton.setMnemonic('D');
        doneButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        ImagePanel bottomPanel = new ImagePanel(null, 12, 12, .5d, 5, false);
        bottomPanel.setGradientEnd(theme.getPanelColorTo());
        bottomPanel.setGradientStart(theme.getPanelColorFrom());
        bottomPanel.setLayout(new GridBagLayout());
        // Bottom row, left to right: auto-install checkbox, the directory label stretched over
        // spare width, the start button, then Close.
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(6, 12, 6, 12);
        autoInstallCheck = new JCheckBox("Auto-install?");
        autoInstallCheck.setOpaque(false);
        autoInstallCheck.setForeground(theme.getTextColor());
        autoInstallCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
        bottomPanel.add(autoInstallCheck, gc);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 0;
        gc.insets = new Insets(6, 12, 6, 12);
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        autoDir = new JLabel("");
        autoDir.setFont(new Font("Dialog", Font.PLAIN, 10));
        autoDir.setForeground(theme.getTextColor());
        bottomPanel.add(autoDir, gc);
        // Ticking opens the directory chooser, which unticks the box again if nothing is chosen;
        // unticking hides the label and turns auto-install off but keeps the last directory.
        autoInstallCheck.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (autoInstallCheck.isSelected()) {
                    doPreAutoInstall();
                } else {
                    autoDir.setVisible(false);
                    autoInstallOn = false;
                }
            }
        });
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 0;
        gc.insets = new Insets(6, 12, 6, 12);
        bottomPanel.add(startButton, gc);
        gc = new GridBagConstraints();
        gc.gridx = 3;
        gc.gridy = 0;
        gc.insets = new Insets(6, 12, 6, 12);
        JButton closeBtn = new JButton("Close");
        closeBtn.setFont(new Font("Dialog", Font.PLAIN, 10));
        closeBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // Close only hides the dialog, so the rows stay and the same instance can be shown
                // again.
                DownloadDialog.this.hide();
            }
        });
        bottomPanel.add(closeBtn, gc);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Concatenates getPreReqMatchingFiles of each finished row in the order the rows were added;
     * running or unstarted rows add nothing, and with no finished rows the result is an empty
     * list.
     */
    public ArrayList getDownloadedPreReqMatches() {
        ArrayList masterList = new ArrayList();
        Iterator iter = downloads.iterator();
        while (iter.hasNext()) {
            DownloadItem dli = (DownloadItem) iter.next();
            if (dli.isFinished()) {
                masterList.addAll(dli.getPreReqMatchingFiles());
            }
        }
        return masterList;
    }

    /**
     * Turns auto-install on without the chooser. setSelected does not fire the checkbox's action
     * listener, so doPreAutoInstall does not run and the label, directory and flag are set here
     * directly; for example "/opt/apps" shows "Auto-installing to: /opt/apps".
     */
    public void setAutoInstallDir(String dir) {
        autoInstallCheck.setSelected(true);
        autoInstallDir = new File(dir);
        autoDir.setText("Auto-installing to: " + dir);
        autoDir.setVisible(true);

        autoInstallOn = true;

    }

    /**
     * Opens a directory chooser starting at the previous directory, if any. Cancel or a null
     * selection turns auto-install off and unticks the box.
     */
    private void doPreAutoInstall() {
        final JFileChooser chooser = new JFileChooser();
        if (autoInstallDir != null) {
            chooser.setCurrentDirectory(autoInstallDir);
        }
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Choose directory to install all items to");
        // Only an approved choice counts: Cancel keeps no highlighted folder.
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            autoInstallOn = true;
            autoDir.setText("Auto-installing to: " + chooser.getSelectedFile().getAbsolutePath());
            autoDir.setVisible(true);
            autoInstallDir = chooser.getSelectedFile();
        } else {
            autoInstallOn = false;
            autoInstallCheck.setSelected(false);
        }

    }

    /**
     * The listener attaches to the one shared button that every row receives through
     * setFinishButton.
     */
    public void addDoneListener(ActionListener l) {
        doneButton.addActionListener(l);
    }

    /**
     * Adds one row. Proxy host and port are read from the fields now, whatever the Use Proxy box
     * shows, so later edits reach only rows added later; a spinner value of 8080 reaches the row
     * as the int 8080.
     */
    public void addURL(String URL, String description, String prereqFiles[], String variable, boolean autoStart, FinishedListener listener) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.insets = new Insets(3, 12, 3, 12);
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        DownloadItem dli = new DownloadItem(URL, proxyHostTxt.getText(), Integer.parseInt(proxyPortSpin.getValue().toString()), description, prereqFiles, variable, theme);
        dli.setFinishButton(doneButton);
        dli.setOpaque(false);
        downloadPanel.add(dli, gc);
        downloads.add(dli);
        // Refreshes the grid so a row added while the dialog is showing appears at once.
        downloadPanel.updateUI();
        // With autoStart the row starts immediately only when auto-install is on; otherwise it
        // waits for Start Pending Downloads like any other row.
        if (autoStart) {
            if (autoInstallOn) {
                dli.setAutoInstall(true);
                dli.setAutoInstallDirectory(autoInstallDir.getAbsolutePath());
                dli.startDownload(null);
            }
        }


    }

    /**
     * Each command-line argument becomes a row with no description, no prerequisite names and no
     * auto-start; the modal setVisible blocks until the dialog is hidden, and then the JVM exits.
     */
    public static void main(String args[]) {
        DownloadDialog dlg = new DownloadDialog(new ScriptVarsPanel(new BlackTheme(), null), new BlackTheme());
        dlg.setSize(600, 400);
        for (int i = 0; i < args.length; i++) {
            dlg.addURL(args[i], null, new String[0], null, false, null);
        }
        dlg.setModal(true);
        dlg.setVisible(true);
        System.exit(0);
    }
}
