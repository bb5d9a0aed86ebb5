package com.sshtools.adjuva.client.userfs;

import com.sshtools.adjuva.client.UiContext;

/**
 * This is a component that manages the UI wide file system.
 * <p>
 * The implementation appropriate to the current platform is obtained from
 * {@link UserFileSystemFactory}.
 * 
 */
public interface UserFileSystem extends UiContext.UiContextComponent {
}
