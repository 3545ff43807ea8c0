/*
 * Builds a Swing side panel: a labelled text field stacked vertically in a padded box at the top
 * of a BorderLayout panel, plus a pop-up menu of names. The panel holds no search logic. Callers
 * attach key and mouse listeners to the box, fill the pop-up with one action listener per name,
 * and show it themselves.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * The panel on the right of the PatternBrowser window:
 * a search box for region names, with a pop-up list of matching names.
 */
public class ControlPanel {

	protected JPanel controlPanel;
	protected JLabel searchLabel;
	protected JTextField searchBox;
	protected JPopupMenu searchOptions;

	public ControlPanel() {

		searchLabel = new JLabel("Search region name:");
		searchBox = new JTextField(15);
		searchBox.setToolTipText("Type a region name, then press Enter");
		// Fixing the maximum size at the preferred size stops BoxLayout from stretching the field
		// to the panel's full width.
		searchBox.setMaximumSize(searchBox.getPreferredSize());
		// BoxLayout aligns children by their X alignment, so the label and the box need the same
		// value to line up.
		searchLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		searchBox.setAlignmentX(JTextField.LEFT_ALIGNMENT);

		/*
		 * THE LIST OF NAMES MUST NOT TAKE THE FOCUS FROM THE SEARCH BOX
		 */
		searchOptions = new JPopupMenu();
		searchOptions.setFocusable(false);

		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.PAGE_AXIS));
		searchPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		searchPanel.add(searchLabel);
		searchPanel.add(searchBox);

		controlPanel = new JPanel(new BorderLayout());
		// PAGE_START keeps the search block at the top instead of stretching it to fill the panel.
		controlPanel.add(searchPanel, BorderLayout.PAGE_START);

	}

	public JPanel getControlPanel() {
		return controlPanel;
	}

	public JTextField getSearchBox() {
		return searchBox;
	}

	public String getQuery() {
		return searchBox.getText();
	}

	public void clearSearch() {
		searchBox.setText("");
	}

	public JPopupMenu getSearchOptionsMenu() {
		return searchOptions;
	}

	public void addSearchOption(String name, ActionListener l) {
		// Each name gets its own item carrying listener l; nothing is shown here, and the caller
		// displays the menu obtained from getSearchOptionsMenu.
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(l);
		searchOptions.add(item);
	}

	public void clearSearchOptions() {
		// removeAll drops the items together with their listeners; without this call, names from
		// an earlier search stay in the list.
		searchOptions.removeAll();
	}

	public void addSearchMouseListener(MouseListener l) {
		searchBox.addMouseListener(l);
	}

	public void addKeySearchListener(KeyListener l) {
		searchBox.addKeyListener(l);
	}
}
