/*
 * Builds a menu bar with one File menu holding Open, Data and Quit, whose actions callers supply
 * through the listener methods. It also asks for an analysis directory with a directory-only
 * chooser that is kept between calls.
 */
package gui;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the PatternBrowser window:
 * Open (an analysis), Data (overlay another analysis) and Quit.
 */
public class Menu {

	protected JMenuBar menuBar;
	protected JMenu fileMenu;
	protected JMenuItem openItem;
	protected JMenuItem dataItem;
	protected JMenuItem quitItem;

	/**
	 * The chooser is created on first use and then reused, so each later dialog opens where the
	 * previous one was left.
	 */
	protected JFileChooser chooser;

	public Menu() {

		menuBar = new JMenuBar();
		fileMenu = new JMenu("File");

		openItem = new JMenuItem("Open");
		openItem.setToolTipText("Open an analysis directory");
		dataItem = new JMenuItem("Data");
		dataItem.setToolTipText("Overlay another analysis directory");
		quitItem = new JMenuItem("Quit");

		fileMenu.add(openItem);
		fileMenu.add(dataItem);
		fileMenu.addSeparator();
		fileMenu.add(quitItem);
		menuBar.add(fileMenu);

	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public void addOpenListener(ActionListener l) {
		openItem.addActionListener(l);
	}

	public void addDataListener(ActionListener l) {
		dataItem.addActionListener(l);
	}

	public void addQuitListener(ActionListener l) {
		quitItem.addActionListener(l);
	}

	/**
	 * asks for an analysis directory (analysis/<name>)
	 * @return the directory chosen, or null when cancelled
	 */
	public File chooseFileToOpen() {

		if (chooser == null) {
			// The first dialog starts in the process's working directory.
			chooser = new JFileChooser(new File("."));
			chooser.setDialogTitle("Choose an analysis directory");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
		}

		// The dialog is parented to the window that holds the menu bar; if the bar is not yet in a
		// window, the parent is null and Swing centres the dialog on screen.
		int returnVal = chooser.showOpenDialog(menuBar.getTopLevelAncestor());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		// Cancelling, closing the dialog or an error in the dialog all return null.
		return null;

	}
}
