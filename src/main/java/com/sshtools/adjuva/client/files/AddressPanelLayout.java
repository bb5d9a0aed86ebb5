/*
 * Lays out a single row in two kinds. Components added with the constraint "fixed" are always
 * placed and take their width first. Components added with a numeric index are placed only from
 * index first onward, and only while they fit. AddressPanel scrolls by moving first with left,
 * right and setFirst, and calls getLastVisibleIndex and willOverflow, which repeat the same width
 * count, to decide scrolling and arrow visibility.
 */
package com.sshtools.adjuva.client.files;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressPanelLayout implements LayoutManager {
	static final String FIXED = "fixed"; //$NON-NLS-1$
	/**
	 * Maps each component to its add-time constraint string; a missing or non-numeric constraint
	 * parses as index -1.
	 */
	private Map<Component, String> constraints = new HashMap<Component, String>();
	private int gap = 2;
	/**
	 * -1 means unset. Every parsed index is at least -1, so all indexed components qualify until
	 * first is changed.
	 */
	private int first = -1;

	public AddressPanelLayout() {
	}

	// The component argument is ignored
	public AddressPanelLayout(Component expandComponent) {
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void addLayoutComponent(String name, Component comp) {
		constraints.put(comp, name);
	}

	public void removeLayoutComponent(Component c) {
		constraints.remove(c);
	}

	/**
	 * Returns the container index of the last indexed component that fits, or 0 if none do. For
	 * example, with 100 available, widths 40, 40, 40 and a gap of 2, the running total reaches 124
	 * at the third, so the result is 1.
	 */
	public int getLastVisibleIndex(Container target) {
		synchronized (target.getTreeLock()) {
			int count = target.getComponentCount();
			int available = getAvailableWidth(target);
			List<Component> m = new ArrayList<Component>();
			// Starting at minus one gap means n components count only n-1 gaps.
			int taken = -gap;
			int h = 0;
			int lastVisible = 0;
			for (int i = 0; i < count; i++) {
				Component c = target.getComponent(i);
				if (c.isVisible()) {
					Dimension z = c.getPreferredSize();
					h = Math.max(z.height, h);
					String con = constraints.get(c);
					if (!FIXED.equals(con)) {
						if (parseIndex(con) >= first) {
							m.add(c);
							taken += z.width + gap;
							if (taken >= available) {
								return lastVisible;
							} else {
								lastVisible = i;
							}
						}
					}
				}
			}
			return lastVisible;
		}
	}

	/**
	 * Returns true as soon as the running width of indexed components from first onward, with the
	 * gaps between them, exceeds the available width.
	 */
	public boolean willOverflow(Container target) {
		synchronized (target.getTreeLock()) {
			int count = target.getComponentCount();
			int available = getAvailableWidth(target);
			List<Component> m = new ArrayList<Component>();
			int taken = -gap;
			int h = 0;
			for (int i = 0; i < count; i++) {
				Component c = target.getComponent(i);
				if (c.isVisible()) {
					Dimension z = c.getPreferredSize();
					h = Math.max(z.height, h);
					String con = constraints.get(c);
					if (!FIXED.equals(con)) {
						if (parseIndex(con) >= first) {
							m.add(c);
							taken += z.width + gap;
							// This comparison is strict, while getLastVisibleIndex stops at
							// equality. So a row that exactly fills the width reports no overflow,
							// yet its last component is not counted as visible.
							if (taken > available) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}

	}

	/**
	 * Gives the container width inside the insets, reduced for each fixed component by its
	 * preferred width less one gap.
	 */
	private int getAvailableWidth(Container target) {
		Insets insets = target.getInsets();
		Dimension s = target.getSize();
		int count = target.getComponentCount();
		int available = s.width - insets.left - insets.right;
		for (int i = 0; i < count; i++) {
			Component c = target.getComponent(i);
			String con = constraints.get(c);
			if (FIXED.equals(con)) {
				available -= c.getPreferredSize().width - gap;
			}
		}
		return available;
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int x = insets.left;
			int y = insets.top;
			int count = target.getComponentCount();
			int available = getAvailableWidth(target);
			List<Component> m = new ArrayList<Component>();
			int taken = -gap;
			int h = 0;
			for (int i = 0; i < count; i++) {
				Component c = target.getComponent(i);
				if (c.isVisible()) {
					Dimension z = c.getPreferredSize();
					h = Math.max(z.height, h);
					String con = constraints.get(c);
					if (!FIXED.equals(con)) {
						if (parseIndex(con) >= first) {
							m.add(c);
							taken += z.width + gap;
							// A component that pushes the total past the width is dropped again,
							// but later, narrower components may still fit and be kept.
							while (taken > available && m.size() > 0) {
								Component cx = m.remove(m.size() - 1);
								taken -= cx.getPreferredSize().width + gap;
							}
						}
					}
				}
			}

			// The second pass places fixed and kept components left to right in container order,
			// all at the tallest visible preferred height. Every other component gets zero-size
			// bounds.
			for (int i = 0; i < count; i++) {
				Component c = target.getComponent(i);
				Dimension z = c.getPreferredSize();
				String con = constraints.get(c);
				if ((c.isVisible() && FIXED.equals(con)) || m.contains(c)) {
					c.setBounds(x, y, z.width, h);
					x += z.width + gap;
				} else {
					c.setBounds(0, 0, 0, 0);
				}
			}
		}
	}

	int parseIndex(String constraint) {
		try {
			// A null constraint also ends up returning -1, because parseInt rejects null with
			// NumberFormatException.
			return Integer.parseInt(constraint);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/**
	 * Counts only visible fixed components, at their minimum size.
	 */
	public Dimension minimumLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int count = target.getComponentCount();
			Dimension d = new Dimension(insets.left, 0);
			Component c = null;
			Dimension s = null;
			int h = 0;
			for (int i = 0; i < count; i++) {
				c = target.getComponent(i);
				if (c.isVisible()) {
					s = c.getMinimumSize();
					String con = constraints.get(c);
					if (FIXED.equals(con)) {
						d.width += s.width + gap;
						d.height = Math.max(d.height, insets.top
								+ insets.bottom + s.height);
						h++;
					}
				}
			}
			if (h > 0) {
				d.width -= gap;
			}
			return d;
		}
	}

	/**
	 * Sums indexed components from first onward and all non-indexed ones, including fixed ones.
	 * One gap is removed whenever the container has any children.
	 */
	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int count = target.getComponentCount();
			Dimension d = new Dimension(insets.left, 0);
			Component c = null;
			Dimension s = null;
			for (int i = 0; i < count; i++) {
				c = target.getComponent(i);
				if (c.isVisible()) {
					String con = constraints.get(c);
					if (parseIndex(con) != -1) {
						if (parseIndex(con) >= first) {
							s = c.getPreferredSize();
							d.width += s.width + gap;
							d.height = Math.max(d.height, insets.top
									+ insets.bottom + s.height);
						}

					} else {
						s = c.getPreferredSize();
						d.width += s.width + gap;
						d.height = Math.max(d.height, insets.top + insets.bottom
								+ s.height);
					}
				}
			}
			if (count > 0) {
				d.width -= gap;
			}
			return d;
		}
	}

	public void left() {
		// Steps back one and never goes below 0; from -1 it lands on 0.
		first = Math.max(0, --first);
	}

	public void right() {
		// Steps forward one, capped at the number of registered components minus one.
		first = Math.min(constraints.size() - 1, ++first);
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getFirst() {
		return first;
	}
}
