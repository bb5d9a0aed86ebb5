/*
 * Stand-in for the maker's virtual session manager listener. The project only keeps these in a
 * list, so it has no members here.
 */
package com.sshtools.virtualsession;

import java.util.EventListener;

public interface VirtualSessionManagerListener extends EventListener {
}
