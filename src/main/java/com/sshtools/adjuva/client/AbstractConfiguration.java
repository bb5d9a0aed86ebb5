/*
 * Base for configurations that keeps the UiContext passed to configure and a list of listeners,
 * which apply notifies in the order they were added.
 */
package com.sshtools.adjuva.client;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConfiguration implements Configuration {
	
	private UiContext uiContext;
	private List<Listener> listeners = new ArrayList<Listener>();
	
	protected UiContext getContext() {
		return uiContext;
	}

	@Override
	public void configure(UiContext uiContext) {
		this.uiContext = uiContext;
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Call after changing settings; each registered listener's configurationChanged runs on the
	 * calling thread.
	 */
	public void apply() {
		for(Listener l : listeners)
			l.configurationChanged();
	}
}
