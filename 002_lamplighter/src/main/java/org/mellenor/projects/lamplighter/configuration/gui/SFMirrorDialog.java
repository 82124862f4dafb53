package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one of the mirror links of a SourceForge download page, listed by mirror
 * name. The first mirror stays chosen unless another is picked.
 */
public class SFMirrorDialog extends JDialog {
	private Vector links = new Vector();
	private JList list;

	/**
	 * Each mirror is the matched link, e.g. HREF="/proj/file.zip?use_mirror=name">.
	 */
	public SFMirrorDialog(Set mirrors) {
		setTitle("Choose a download mirror");
		Vector names = new Vector();
		for (Iterator iter = mirrors.iterator(); iter.hasNext();) {
			String link = ((String) iter.next()).replaceAll("^(HREF|href)=\"?|\"?>$", "");
			links.add(link);
			names.add(link.substring(link.indexOf("use_mirror=") + "use_mirror=".length()));
		}
		list = new JList(names);
		list.setFont(new Font("Dialog", Font.PLAIN, 12));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		JButton okayButton = new JButton("Okay");
		okayButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		okayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JLabel label = new JLabel("Download from:");
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okayButton);
		getContentPane().setLayout(new BorderLayout(6, 6));
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * The link of the chosen mirror, e.g. /proj/file.zip?use_mirror=name.
	 */
	public String getChosenMirror() {
		return (String) links.get(Math.max(list.getSelectedIndex(), 0));
	}
}
