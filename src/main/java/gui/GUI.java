/*
 * Builds and shows a Swing window for browsing patterns, with a menu bar at the top, a search
 * control panel on the trailing side and a PatternBrowserGUI in the center. main creates the
 * object and calls launch, which sizes the frame and then calls addComponents to build the three
 * parts in that order. Menu actions pass chosen files to the browser. The search listeners keep
 * the typed query in qName, ask the browser for matching names and show them as a popup of
 * suggestions.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

public class GUI {
	protected JFrame rootFrame;
	protected int maxWidth;
	protected int maxHeight;
	protected final int minWidth=800;
	protected final int minHeight=600;
	
	protected PatternBrowserGUI pb;
	protected Menu menu;
	protected ControlPanel panel;
	
	/**
	 * Query built up keystroke by keystroke; the search box text itself is read only when Enter is
	 * typed.
	 */
	protected String qName="";
	
	private void launch(){			
		rootFrame = new JFrame("PatternBrowser");
		rootFrame.setBackground(Color.WHITE);
		// determine screen width and height
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screen = tk.getScreenSize();
		maxWidth = Math.max(0, screen.width);
		maxHeight =Math.max(0, screen.height);
		
		// The preferred size is the whole screen, so pack opens the frame at screen size.
		rootFrame.setPreferredSize(new Dimension(maxWidth,maxHeight));
		System.out.println("setting globals " + maxWidth + " " + maxHeight);

		rootFrame.setMinimumSize(new Dimension(minWidth,minHeight));
		rootFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);		
		rootFrame.setResizable(true);
		
		// This second call replaces the 800x600 minimum above, so the frame can shrink to 600x600.
		rootFrame.setMinimumSize(new Dimension(600,600));
		rootFrame.setLayout(new BorderLayout());
		
		// Components are added before pack so the layout is sized from them, and before setVisible
		// so the window appears complete.
		addComponents();
		
		rootFrame.pack();
		rootFrame.setVisible(true);
		
	}
	
	protected void addComponents(){
		addMenu();
		addControlPanel();
		// The browser is created last, but the menu and search listeners read pb only when an
		// event fires, by which time it is set.
		addPatternBrowser();
	}
	
	protected void addMenu(){
		menu = new Menu();
		menu.addOpenListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = menu.chooseFileToOpen();
				if(f == null)
					return;
				// setAnalyses takes an array, so the single chosen file is wrapped in a
				// one-element array.
				File[] files = new File[1];
				files[0] = f;
				pb.setAnalyses(files);
			}
		});
		
		menu.addDataListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = menu.chooseFileToOpen();
				if(f == null)
					return;
				pb.overlayData(f);
			}
		});
		
		menu.addQuitListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		rootFrame.getContentPane().add(menu.getMenuBar(),BorderLayout.PAGE_START);
	}
	
	protected void addControlPanel()
	{
		panel = new ControlPanel();		
		
		panel.addSearchMouseListener( 
				new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						if (e.isPopupTrigger()) {
							panel.getSearchOptionsMenu().show(e.getComponent(), e.getX(), e.getY());
						}
						// Any press in the search box clears both the box and the tracked query,
						// so a new search starts from empty.
						panel.clearSearch();
						qName = "";
						
					}
			
					public void mouseReleased(MouseEvent e) {
						if (e.isPopupTrigger()) {
							panel.getSearchOptionsMenu().show(e.getComponent(), e.getX(), e.getY());
						}
					}				
				}
		);
		
		panel.addKeySearchListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if(c == KeyEvent.VK_ENTER) {
					// Enter uses the box's full text rather than qName, so characters other than
					// letters and digits, which qName skips, are included; an empty query does
					// nothing.
					qName = panel.getQuery();
					
					if(qName.equals(""))
						return;
					panel.getSearchOptionsMenu().setVisible(false);
					pb.selectRegion(qName);
					return;
				}
				else if((Character.isLetter(c)) || (Character.isDigit(c))) {
					qName += e.getKeyChar();
				}			
			
				if(!qName.equals("")){
					System.out.println("searching for '" + qName + "'");
					List<String> names = pb.getPossibleNames(qName);
					if(names != null){
						panel.getSearchOptionsMenu().setVisible(false);
						
						for(String name : names)
							System.out.println(name);
						
						// With 25 matches, only the first 20 are shown, followed by a "more..."
						// entry.
						if(names.size() > 20){
							names = names.subList(0,20);
							names.add("more...");
						}
						panel.clearSearchOptions();
						for(String name : names){
							panel.addSearchOption(name,
									new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											System.out.println("inside menu item listener");
											JMenuItem source = (JMenuItem)(e.getSource());
											// Choosing a suggestion copies its text into both
											// qName and the box; a "more..." entry is treated the
											// same way.
											qName = source.getText();
											panel.getSearchBox().setText(qName);
											panel.getSearchOptionsMenu().setVisible(false);
										}
									});
						
						}
					
						JTextField searchBox = panel.getSearchBox();
						panel.getSearchOptionsMenu().show(searchBox, searchBox.getX(), searchBox.getY() + searchBox.getHeight()); 		
						panel.getSearchOptionsMenu().setVisible(true);
				
					}
					else{
						System.out.println("no names");
						panel.getSearchOptionsMenu().setVisible(false);
						
					}			
				}		
				
			
			}
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) { 
					if(!qName.equals("")){
						// Backspace trims qName by one character; on an empty query it hides the
						// suggestions instead.
						qName = (String)qName.subSequence(0, qName.length()-1);
						System.out.println("adjusting qName: " + qName);
					}
					else{
						panel.clearSearchOptions();
						panel.getSearchOptionsMenu().setVisible(false);
					}
				} 
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { 					
					panel.clearSearchOptions();
					panel.getSearchOptionsMenu().setVisible(false);
				} 
				else if (e.getKeyCode() == KeyEvent.VK_ENTER) { 					
				} 
				else if (e.getKeyCode() == KeyEvent.VK_DELETE) { 					
				} 
				
				
			}
			public void keyReleased(KeyEvent e) {
			}
			
		});

		rootFrame.getContentPane().add(
			panel.getControlPanel(),
			BorderLayout.AFTER_LINE_ENDS);
				
	}
	
	protected void addPatternBrowser(){
		pb = new PatternBrowserGUI(maxWidth, maxHeight);
		
		pb.init();
		
		rootFrame.getContentPane().add(pb,BorderLayout.CENTER);
		rootFrame.pack();
	
	}
	
	public static void main(String[] args){
		GUI g = new GUI();
		g.launch();
		
	}
}
