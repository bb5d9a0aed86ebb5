/*
 * Stand-in for the maker's desktop notification manager (com.maverick.di.PoptartManager): a small undecorated
 * window in the bottom right corner of the screen that goes away by itself after a few seconds; a click on it
 * runs the given action and closes it. Newer notifications stack above older ones.
 */
package com.maverick.di;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class PoptartManager {

	static final int SHOW_MILLIS = 5000;
	private static PoptartManager instance;
	private final List<JWindow> showing = new ArrayList<>();

	public static synchronized PoptartManager getInstance() {
		if (instance == null)
			instance = new PoptartManager();
		return instance;
	}

	/** Call on the event thread; action may be null. */
	public void popup(String text, Icon icon, final ActionListener action) {
		final JWindow window = new JWindow();
		window.setAlwaysOnTop(true);
		JLabel label = new JLabel(text, icon, JLabel.LEFT);
		label.setIconTextGap(8);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		window.getContentPane().add(label);
		window.pack();

		final Timer timer = new Timer(SHOW_MILLIS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(window);
			}
		});
		timer.setRepeats(false);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				timer.stop();
				close(window);
				if (action != null)
					action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, text));
			}
		});

		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screen = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		int y = screen.y + screen.height - insets.bottom;
		for (JWindow w : showing)
			y = Math.min(y, w.getY());
		window.setLocation(screen.x + screen.width - insets.right - window.getWidth() - 4, y - window.getHeight() - 4);
		showing.add(window);
		window.setVisible(true);
		timer.start();
	}

	private void close(JWindow window) {
		showing.remove(window);
		window.dispose();
	}
}
