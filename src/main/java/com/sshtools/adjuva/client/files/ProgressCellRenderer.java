package com.sshtools.adjuva.client.files;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that paints a progress bar for a Progress value.
 */
public class ProgressCellRenderer extends JComponent implements TableCellRenderer {

	private static final long serialVersionUID = -2919822916651291473L;

	/** Amount of progress to display */
	private int value;

	/** String to display in the progress bar */
	private String string;

	/** 'Completed' bar color */
	private Color progressBackground;

	/** Average bytes per second */
	private float bytesPerSecond;

	/** Time the transmission was started. Used to determine average bytes/sec. */
	private long startedTime;

	/**
	 * Creates a new instance of ProgressCellRenderer.
	 */
	public ProgressCellRenderer() {
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// deriveFont(10f) sets the size and deriveFont(Font.PLAIN) sets the style.
		setFont(UIManager.getFont("Table.font").deriveFont(10f).deriveFont(Font.PLAIN));
		setOpaque(true);
	}

	public void started() {
		startedTime = System.currentTimeMillis();
	}

	/**
	 * Returns the preferred size for this renderer
	 * 
	 * @return the preferred size for this renderer.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(104, 20);
	}

	/**
	 * Paint the progress bar.
	 * 
	 * @param graphics the <code>Graphics</code> object used for painting.
	 */
	@Override
	public void paintComponent(Graphics graphics) {
		// Default for when no Progress has been rendered yet, or when the Progress supplied a null
		// background.
		if (progressBackground == null)
			progressBackground = getBackground().darker();
		
		Graphics2D g = (Graphics2D) graphics;
		Dimension size = getSize();

		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

		Rectangle bounds = getBounds();

		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, bounds.width, bounds.height);
		}

		// With no border the insets default to zero. With the 1-pixel empty border from the
		// constructor, a 104x20 cell paints a 102x18 bar area.
		Insets i = getBorder() == null ? new Insets(0, 0, 0, 0) : getBorder().getBorderInsets(this);

		bounds.x = i.left;
		bounds.y = i.top;
		bounds.width = bounds.width - i.left - i.right;
		bounds.height = bounds.height - i.top - i.bottom;

		// Draw the completed bar.
		g.setColor(progressBackground);

		// Font size tracks the inner bar height, e.g. 18 - 4 = 14 points.
		g.setFont(new Font(g.getFont().getName(), Font.PLAIN, bounds.height - 4));

		// 1. Get the float amount between 0-1 that we want to fill.
		float scale = value / 100f;

		// 2. Multiply the float amount with our width
		int cwidth = (int) (bounds.width * scale);

		// 3. Create gradient
		GradientPaint gradient = new GradientPaint(bounds.x, bounds.y, g.getColor().darker().darker(), cwidth, bounds.y,
				g.getColor(), true);

		g.setPaint(gradient);

		// 4. Fill the bar with the % of filled area
		g.fillRect(bounds.x, bounds.y, cwidth, bounds.height);

		g.setPaint(null);

		// 5. Draw the border of the filled area
		g.setColor(progressBackground.darker());
		g.drawRect(bounds.x, bounds.y, cwidth, bounds.height);

		// Measured in the font the text is drawn in.
		FontMetrics fm = g.getFontMetrics();
		int swidth = string == null ? 0 : fm.stringWidth(string);

		g.setColor(getForeground().darker());
		
		if (string != null) {
			try {
				// Centred horizontally in the inner area, with the baseline half the maximum
				// ascent below the vertical centre.
				g.drawString(string, (bounds.width - swidth) / 2 + bounds.x,
						(bounds.height / 2) + (fm.getMaxAscent() / 2) + bounds.y);
			} catch (NullPointerException npe) {
			}
		}
	}

	/**
	 * Sets the Progress object whose progress we'd like to display
	 * 
	 * @param progress Progress object whose progress will be displayed
	 */
	public void setProgress(Progress progress) {
        // Reuses the table path with no table, so progress must not be null; its colours, value
        // and text are applied here.
        getTableCellRendererComponent(null, progress, false, false, 0, 0);
        
        long now = System.currentTimeMillis();
        
        // Measured from started(), which must be called before the first update of a transfer.
        long taken = now - startedTime;
        
        // taken is divided as a long before conversion, so 2500 ms gives 2.0 seconds.
        float seconds = (taken / 1000);
        
        // Within the first second there is no rate yet.
        bytesPerSecond = seconds == 0 ? 0 : progress.getTransferred() / seconds;
        
        repaint();
	}

	/**
	 * Returns the average bytes per second over the transmission
	 * 
	 * @return average bytes per second
	 */
	public float getBytesPerSecond() {
		return bytesPerSecond;
	}

	/**
	 * Returns this component, configured for the given Progress value, as the
	 * renderer
	 * 
	 * @return this renderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Progress progress = (Progress) value;

		// The cell background follows the table selection colours, while the bar and text colours
		// come from the Progress.
		if (isSelected) {
			setBackground(UIManager.getColor("Table.selectionBackground"));
		} else {
			setBackground(UIManager.getColor("Table.background"));
		}
		
		progressBackground = progress.getBackground();
		setForeground(progress.getForeground());

		this.value = progress.getProgress();
		this.string = progress.getText();
		
		return this;
	}
}
