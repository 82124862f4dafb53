/*
 * Builds a Swing panel for one parsed configuration scan: an imports panel, an include panel, then
 * one ComponentPanel per entry of the scan's component map, stacked in a single GridBag column,
 * followed by a row of add and remove buttons. Both buttons change the scan's component map and
 * then rebuild the whole panel by calling removeAll and initComponent again, so the panel is
 * always redrawn from the scan rather than edited piece by piece. The overridden removeAll also
 * empties componentPanels, keeping that list in step with the visible panels across rebuilds.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationEntry;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationHandler;
import org.mellenor.projects.lamplighter.configuration.scan.EntryTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

public class ConfigurationFilePanel extends JPanel {

	// A panel representing a single .config file (consisting of a number 
	// of component panels.)
	
	
	String name;
	/**
	 * The scan is the source of what is shown; every rebuild reads its component map afresh.
	 */
	ConfigurationFileScan scan;

	private JPanel hiddenPanel;

    /**
     * Replaced and reloaded each time Add Component is pressed.
     */
    TemplateDB templates;

	/**
	 * Replaced with a new ImportsPanel on every rebuild.
	 */
	private ImportsPanel imp=null;

	/**
	 * This takes a ConfigurationFileScan object and uses the 
	 * Configuration tree from it.
	 * @param scan
	 */
	public ConfigurationFilePanel(ConfigurationFileScan scan) {
		this.scan = scan;
		// The scan must be assigned before this call, because initComponent reads it straight
		// away.
		initComponent();
	}

	/**
	 * Instance initialisers run before the constructor body, so this list already exists when the
	 * constructor calls initComponent, even though it is declared later.
	 */
	private ArrayList componentPanels = new ArrayList();

	public ConfigurationFileScan getScan() {
		return scan;
	}

	/**
	 * Only appends children and never clears, so a rebuild must call removeAll first, as both
	 * button handlers do.
	 */
	public void initComponent() { // add a panel for each ConfigurationComponent
		setLayout(new GridBagLayout());

		setBackground(new Color(153,147,237));
		setBorder(new EtchedBorder());

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		imp= new ImportsPanel(scan);
		add(imp,gc);

		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		add(new IncludePanel(scan),gc);


		// Component panels appear in the iteration order of the scan's component map.
		Iterator iter = scan.getComponents().entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.weightx = 1.0;
			gc.gridy = GridBagConstraints.RELATIVE;
			gc.fill = GridBagConstraints.BOTH;
			ComponentPanel cpanel = new ComponentPanel((ConfigurationComponent)entry.getValue());
			componentPanels.add(cpanel);
			add(cpanel,gc);
		}

		// Create the button panel for accessing/removing component panels
		// in this file panel.

		JPanel buttonPanel = new JPanel();
		JButton addComponentButton = new JButton("Add Component");

		addComponentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	
				// If loading fails the stack trace is printed and the chooser is still shown with
				// whatever the database holds.
				templates = new TemplateDB();
				try { 
					templates.load();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				ComponentChooserDialog ccdlg = new ComponentChooserDialog(templates);
				ccdlg.setTitle("Choose component");
				ccdlg.setModal(true);
				ccdlg.show();
				String entryName = ccdlg.getOption();

				if(entryName != null) {
					if(entryName.equals("New...")) {

						ConfigurationComponent newComponent = 
							new ConfigurationComponent(GuiUtils.showInputDialog(null,"Please enter a name for the Component"));
						// A closed prompt gives no name, and nothing is added.
						if (newComponent.getComponentName() == null) return;
						scan.addComponent(newComponent);
					} else {

						// A template with an int entry commented "Count" gives that entry the
						// comment "Type: int<br>\nCount"; with a null comment it is just "Type:
						// int<br>\n".
						ComponentTemplate temp = templates.getComponentTemplate(entryName);
						ConfigurationComponent component = new ConfigurationComponent(temp.getComponentName());
						Map map = temp.getEntryTemplates();
						Iterator iter = map.entrySet().iterator();

						while(iter.hasNext()) {
							Map.Entry entr = (Map.Entry)iter.next();
							EntryTemplate etmp = (EntryTemplate)entr.getValue();
							
							// Only mandatory entries are added to the new component
							if(etmp.isOptional()== false) { 
								String builtComment = 
									"Type: " +
									etmp.getType() +
									"<br>\n" +
									(etmp.getComment()!=null?
											etmp.getComment():"");
								ConfigurationEntry configEntry =
									new ConfigurationEntry(
											builtComment,
											etmp.getName(),
											etmp.getInitialAssignment()
									);
								component.addEntry(configEntry);
							}

						}
						
						scan.addComponent(component);
					}
					// Rebuild: clear the panel and the list, re-add everything from the scan, then
					// refresh the look.
					removeAll();
					initComponent();
					updateUI();
				}

            }

		});
        JButton removeComponentButton = new JButton("Remove Component");
		
		buttonPanel.add(addComponentButton);
		buttonPanel.add(removeComponentButton);

		removeComponentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The typed text is used directly as a key of the component map, and the panel is
				// rebuilt whether or not anything was removed.
				scan.getComponents().remove(JOptionPane.showInputDialog(null,"Enter name of entry to remove"));
				removeAll();
				initComponent();
				updateUI();
			}
		});

        addComponentButton.setFont(new Font("Dialog",Font.PLAIN,10));
        removeComponentButton.setFont(new Font("Dialog",Font.PLAIN,10));

		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.BOTH;
		// Insets are top, left, bottom, right in pixels.
		gc.insets = new Insets(6,18,0,12);
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		buttonPanel.setOpaque(false);
		add(buttonPanel,gc);




	}


	/**
	 * Returns the live list, which is emptied and refilled on each rebuild.
	 */
	public List getComponentPanels() {
		return componentPanels;
	}

	public static void main(String []args) {
		JFrame fr = new JFrame();
		
		fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JScrollPane pane = new JScrollPane();
		JPanel configPanel = new JPanel();
		
		
		
		configPanel.setLayout(new GridBagLayout());

		
		pane.setViewportView(configPanel);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		
		
		
		// The path is relative to the working directory; if parsing fails the trace is printed and
		// the panel is built from whatever scan the handler then holds.
		ConfigurationHandler fscan = new ConfigurationHandler("src/samplefile.config");
		try {
			fscan.parse();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ConfigurationFileScan scan = fscan.getScan();
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		
		configPanel.add(new ConfigurationFilePanel(scan),gc);
		
		fr.getContentPane().add(pane);
		fr.setSize(new Dimension(400,400));
		fr.setVisible(true);
		
		
	}
	
	/**
	 * Clearing componentPanels here keeps it from collecting panels from earlier builds.
	 */
	public void removeAll() {
		super.removeAll();
		componentPanels.clear();
	}

	/**
	 * @return the imp
	 */
	public ImportsPanel getImportsPanel() {
		return imp;
	}

}
