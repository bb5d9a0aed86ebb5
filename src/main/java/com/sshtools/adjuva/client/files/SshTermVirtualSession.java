/*
 * Declares what the application needs from a terminal virtual session beyond the base
 * VirtualSession: its resource profile and icons, recording to a file or stream, viewport sizing
 * and scroll bar, printing, registered actions and action menus, status elements, and checks made
 * before closing or saving. Actions and action menus each come as a register, deregister and
 * list-getter trio.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.status.StatusElement;

import java.awt.Dimension;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public interface SshTermVirtualSession extends VirtualSession {
	public ResourceProfile getProfile();

	public void close();

	public Icon getIcon();

	public Icon getLargeIcon();

	public File getRecordingFile();

	public void setRecordingFile(File recordingFile);

	public OutputStream getRecordingOutputStream();

	public Dimension getPreferredViewportSize();

	/**
	 * Recording takes any output stream; getRecordingOutputStream and getRecordingFile expose the
	 * stream and the file separately, and stopRecording can fail with an IOException.
	 */
	public void startRecording(OutputStream out);

	public void stopRecording() throws IOException;

	public File getConnectionFile();

	public void setConnectionFile(File connectionFile);

	public void setScrollBarVisible(boolean isScrollBarVisible);

	public boolean isScrollBarVisible();

	public boolean isPrintingSupported();

	/**
	 * @return the printable for this session
	 */
	public Printable getPrintable();

	public void registerAction(AppAction a);

	public void deregisterAction(AppAction a);

	public List<AppAction> getActions();

	public void registerActionMenu(ActionMenu a);

	public void deregisterActionMenu(ActionMenu a);

	public List<ActionMenu> getActionMenus();

	public void setAvailableActions();

	public Collection<StatusElement> getStatusElements();

	public Collection<AppAction> getFullScreenActions();

	public void registerKeyboardActions(Collection<AppAction> actions);

	public boolean canClose();

	public MessagePanel getMessagePanel();
	
	public boolean allowPropertyChange();
	
	public boolean isCloseAllowed();
	
	/**
	 * Takes the profile to save and a tab key and returns a String; no other method here takes a
	 * tab key.
	 */
	public String prepareSave(ResourceProfile profile, String tabKey);
}
