/*
 * Edits a constructor cell of a table: the cell shows a button, and pressing it reads the selected
 * row's Type and Value columns, resolves the class name, and asks SuperClassManager for its
 * subclasses. Each subclass's public constructors are listed in a tree inside a modal dialog, and
 * selecting leaves writes a "new ..." expression into the text area. getCellEditorValue returns
 * that text when Okay stops editing. For array types several leaves can be chosen and are joined
 * into an array initialiser; when no subclasses are known a plain input prompt replaces the
 * dialog.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.mellenor.projects.lamplighter.configuration.scan.ComponentTableModel;

/**
 * The editor for constructors.
 *
 */
public class ConstructorCellEditor extends AbstractCellEditor
implements TableCellEditor, ActionListener {
	JButton button;
	JDialog dialog;
	/**
	 * The last expression built from the tree, or the text typed into the fallback prompt.
	 */
	String currentConstructorData;
	/**
	 * Emptied and refilled on each button press, so the tree lists only the current type's
	 * classes.
	 */
	DefaultMutableTreeNode root = new DefaultMutableTreeNode("Constructors");

	JTree jtree1 = new JTree(root);
	String superClass;
	private boolean isArray;
	/**
	 * Action command of the cell button; the tree is built and the dialog shown only for this
	 * command.
	 */
	protected static final String DEFAULT = "default";

	/**
	 * Holds the value the table receives; the user may also edit it by hand.
	 */
	JTextArea tf = new JTextArea();
	/**
	 * Table whose selected row supplies the type and current value on each button press.
	 */
	JTable link;

	public void setSuperClassName(String className) {
		superClass = className;
	}
	public ConstructorCellEditor(String superClass, boolean isArray, JTable link) {
		this.link = link;

		// Set up some icons for our Constructor tree...
		try {
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

			// Images are looked up relative to this class's package; any failure is printed and
			// the default renderer stays.
			renderer.setLeafIcon(new ImageIcon(getClass().getResource("images/blue-glass.jpg")));
			renderer.setClosedIcon(new ImageIcon(getClass().getResource("images/red-glass.jpg")));
			renderer.setOpenIcon(new ImageIcon(getClass().getResource("images/green-glass.jpg")));
			jtree1.setCellRenderer(renderer);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		this.isArray = isArray;
		button = new JButton();
		button.setActionCommand(DEFAULT);
		button.addActionListener(this);
		button.setBorderPainted(false);

		// A modal dialog with no owner frame, built once and reused for every edit.
		dialog = new JDialog((Frame)null,true);


		this.superClass = superClass;
		jtree1.addTreeSelectionListener(new TreeListener());

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gc;
		gc =new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new Insets(12,12,12,12);
		gc.weightx = 1.0;


		JLabel jl = new JLabel("Choose a constructor");
		jl.setFont(new Font("Dialog",Font.PLAIN,12));

		panel.add(jl,gc);
		gc =new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new Insets(12,12,12,12);
		gc.weightx = 1.0;
		gc.weighty = 1.0;


		gc.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(jtree1),gc);
		JPanel bottomPanel = new JPanel();

		if(isArray == true) {
			jtree1.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		}
		bottomPanel.setLayout(new BorderLayout());
		JPanel textPanel = new JPanel();

		TitledBorder tb = BorderFactory.createTitledBorder("Constructor");
		tb.setTitleFont(new Font("Dialog",Font.PLAIN,10));
		textPanel.setLayout(new BorderLayout());
		textPanel.setBorder(tb);
		tf.setRows(3);
		textPanel.add(new JScrollPane(tf),BorderLayout.CENTER);

		bottomPanel.add(textPanel,BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okayButton = new JButton("Okay");

		// Disposing closes the modal dialog, and stopping the edit makes the table take the text
		// area's contents.
		okayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
				fireEditingStopped();

			}
		});
		okayButton.setFont(new Font("Dialog",Font.PLAIN,10));

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
				fireEditingCanceled();
			}
		});

		cancelButton.setFont(new Font("Dialog",Font.PLAIN,10));
		buttonPanel.add(okayButton);
		buttonPanel.add(cancelButton);

		bottomPanel.add(buttonPanel,BorderLayout.SOUTH);
		bottomPanel.setBorder(BorderFactory.createEtchedBorder());


		gc =new GridBagConstraints();
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.ipady = 50;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(0,12,12,12);
		panel.add(bottomPanel,gc);



		currentConstructorData = "";

		dialog.getContentPane().add(panel);
		dialog.addWindowListener(new WindowAdapter() {
			// Closing the window counts as cancel, so the cell keeps its old value.
			public void windowClosing(WindowEvent we) {
				super.windowClosing(we);
				fireEditingCanceled();
			}
		});
		dialog.setSize(400,500);

	}

	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {

		// The same button is the editor for every cell, whatever its value; clicking it runs
		// actionPerformed.
		return button;
	}

	public Object getCellEditorValue() {
		return tf.getText();
	}

	public void actionPerformed(ActionEvent e) {
		// The Type column of the selected row holds the type name and the Value column its current
		// initial value. Both are read as Strings.
		int row = link.getSelectedRow();
		String className = (String)link.getValueAt(row,ComponentTableModel.TYPE);
		String currentInitValue = (String)link.getValueAt(row,ComponentTableModel.VALUE);
		System.out.println("Setting superclass to "+className);
		// A dotted name is taken as fully qualified. For example, "java.util.List[]" sets the
		// superclass to "java.util.List" and turns array mode on.
		if(className.indexOf(".") != -1) {
			// An array type offers the constructors of its element class, as the short names do.
			setSuperClassName(className.endsWith("[]") ? className.substring(0, className.length() - 2) : className);
			setCurrentValue(currentInitValue);
			if(className.endsWith("[]")){
				setArray(true);
			} else  setArray(false);
		} else {
			// A name without a dot is passed to SuperClassManager to get its fully qualified form.
			setSuperClassName(((new SuperClassManager()).getFQN(className)));
			setCurrentValue(currentInitValue);
			if(className.endsWith("[]")){
				setArray(true);
			} else  setArray(false);

		}
		if (DEFAULT.equals(e.getActionCommand()) ) {
			root.removeAllChildren();
			SuperClassManager cc = new SuperClassManager();
			String[] subClasses = cc.getSubClassesFor(superClass);

			// With no known subclasses the user types the parameters directly. Closing the prompt
			// (a null reply) cancels the edit instead of storing it.
			if(subClasses == null) {
				String data = GuiUtils.showInputDialog(null,"Please enter the default initialisation parameters","Initialisation",currentInitValue);
				System.out.println(data);
				if(data == null) {
					fireEditingCanceled();
					return;
				} else {
					currentConstructorData = data;
					tf.setText(data);
					fireEditingStopped();
					return;
				}
			}

			// Each constructor is written as "Name(type arg0, type arg1)". For example, a
			// constructor taking String and int in class a.B gives "a.B(java.lang.String arg0, int
			// arg1)".
			for(int i=0; i<subClasses.length;i++) {
				DefaultMutableTreeNode classNode = new DefaultMutableTreeNode(subClasses[i]);
				try {
					Class cl = Class.forName(subClasses[i]);
					System.out.println("Getting constructors for "+superClass);
					Constructor[] constructors = cl.getConstructors();
					for(int j=0; j<constructors.length;j++) {
						StringBuffer constdec = new StringBuffer(subClasses[i]+"(");
						Constructor c = constructors[j];
						Class[] params = c.getParameterTypes();
						for(int k=0; k<params.length;k++) {
							if(params[k].isArray()) {
								// The source form, e.g. "int[]" or "java.lang.String[][]".
								constdec.append(params[k].getTypeName()+" "+"arg"+k);

							} else {
								constdec.append(params[k].getName()+" "+"arg"+k);

							}
							if(k != params.length-1) {
								constdec.append(", ");
							}

						}
						constdec.append(")");
						String dat = constdec.toString();
						// Strips any "[L" and ";" that JVM-style array class names would leave in
						// the text.
						dat = dat.replaceAll("\\[L","");
						dat = dat.replaceAll(";","");

						DefaultMutableTreeNode constNode = new DefaultMutableTreeNode(dat);
						classNode.add(constNode);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A class that cannot be loaded offers no constructors, so it is not listed.
					continue;
				}

				// The class node is added only after all its constructors are listed; updateUI
				// redraws the tree.
				root.add(classNode);
				jtree1.updateUI();
			}
			// Expanding row 0, the root, shows the class nodes.
			jtree1.expandRow(0);
			dialog.setModal(true);
			// setVisible blocks here until Okay or Cancel disposes the modal dialog.
			dialog.setVisible(true);

		}
	}

	class TreeListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			JTree tr = (JTree)e.getSource();
			TreePath[] paths = tr.getSelectionPaths();
			// With the last node deselected nothing is selected, which gives an empty initialiser.
			if (paths == null) paths = new TreePath[0];

			// Builds "new T[] {new A(...), new B(...)}" from the selected leaves, where T is the
			// resolved class name. Class nodes are skipped but can still leave a trailing
			// separator, which the next check trims. With no selection the result is "new T[] {}".
			if(isArray) {
				StringBuffer arrayBuff = new StringBuffer();
				arrayBuff.append("new "+superClass+"[] {");
				for(int i= 0; i<paths.length; i++) {
					System.out.println(paths[i]);

					DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
					if(node.isLeaf() == true) {
						arrayBuff.append("new "+node.getUserObject());
						if(i<paths.length-1)
							arrayBuff.append(", ");
					}
				}
				if(arrayBuff.substring(arrayBuff.length()-2).equals(", ")) {
					arrayBuff.delete(arrayBuff.length()-2,arrayBuff.length());
				}
				arrayBuff.append("}");
				currentConstructorData = arrayBuff.toString();
			} else {
				// Uses the path that just changed; if it is a class node rather than a
				// constructor, the previous expression is kept.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				if(node.isLeaf() == true) {
					String dat = (String)node.getUserObject();
					dat = dat.replaceAll("\\[L","");
					dat = dat.replaceAll(";","");

					currentConstructorData = "new "+dat;
				}
			}
			// Overwrites anything typed into the text area with the latest expression.
			tf.setText(currentConstructorData);
			tf.updateUI();

		}

	}

	/**
	 * @return Returns the isArray.
	 */
	public boolean isArray() {
		return isArray;
	}

	/**
	 * @param isArray The isArray to set.
	 */
	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	/**
	 * Puts the cell's existing value in the text area, so pressing Okay without choosing anything
	 * keeps it.
	 */
	public void setCurrentValue(String value) {
		System.out.println("Setting value: "+value);
		tf.setText(value);
	}

}
