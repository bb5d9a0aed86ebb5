/*
 * Root panel that shows one task mode at a time, either an AssistPanel or a SharePanel, and hands
 * it the shared UiContext. configure picks the starting mode from the command line. switchTo swaps
 * modes by deconfiguring the old panel and configuring the new one. setAvailableActions and
 * deconfigure pass through to whichever mode is current.
 */
package com.sshtools.adjuva.client;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.api.ui.SshToolsApplicationPanel;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdjuvaPanel extends SshToolsApplicationPanel implements
		UiContext.UiContextComponent {
	static final Log LOG = LogFactory.getLog(AdjuvaPanel.class);

	private AbstractTaskPanel currentPanel;
	private UiContext context;

	public JToolBar getToolBar() {
		return null;
	}

	public boolean canClose() {
		return true;
	}

	public boolean close() {
		return true;
	}

	public Collection<AppAction> getAdditionalActions() {
		return Collections.emptyList();
	}

	public Collection<ActionMenu> getAdditionalActionMenus() {
		return Collections.emptyList();
	}

	public Icon getIcon() {
		return IconStore.getInstance().getIcon("folder-open", 32);
	}

	@Override
	public void configure(UiContext context) throws Exception {
		this.context = context;

		// A single cell that fills and grows both ways, with no insets, so the current mode takes
		// up the whole panel.
		setLayout(new MigLayout("insets 0", "[fill, grow]", "[fill, grow]"));

		if (Adjuva.getInstance().getCommandLine().hasOption('A'))
			switchToAssist();
		else
			switchToShare();
	}

	/**
	 * Needs configure to have run first, since only switchTo sets currentPanel.
	 */
	public void setAvailableActions() {
		currentPanel.setAvailableActions();
	}

	@Override
	public void deconfigure() throws Exception {
		currentPanel.deconfigure();
	}

	public void switchToAssist() {
		switchTo(new AssistPanel(this));
	}

	public void switchToShare() {
		switchTo(new SharePanel(this));
	}

	public void switchTo(AbstractTaskPanel taskPanel) {
		// Layout is invalidated before the swap and validated afterwards, so the new child is laid
		// out and repainted.
		invalidate();
		if (currentPanel != null)
			remove(currentPanel);
		try {
			if (currentPanel != null) {
				try {
					currentPanel.deconfigure();
				} catch (Exception e) {
					LOG.error("Failed to deconfigure old mode.", e);
				}
			}
			currentPanel = null;
			currentPanel = taskPanel;
			// A failure here is logged, not thrown, and the new panel is then not added to the
			// layout.
			currentPanel.configure(context);

			add(currentPanel);
		} catch (Exception e) {
			LOG.error("Failed to configure new mode.", e);
		}
		validate();
		repaint();
	}

}
