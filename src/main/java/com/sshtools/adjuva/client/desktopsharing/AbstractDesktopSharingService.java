/*
 * Holds the listener list common to desktop sharing services, leaving enable, disable and status
 * to subclasses. The list allows duplicates, and removal drops a single occurrence.
 */
package com.sshtools.adjuva.client.desktopsharing;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDesktopSharingService implements DesktopSharingService {

    private List<DesktopSharingService.Listener> listeners = new ArrayList<>();

    public void addListener(DesktopSharingService.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(DesktopSharingService.Listener listener) {
        listeners.remove(listener);
    }
}
