/*
 * Stand-in for the maker's status element: one part of a session's status bar. The project only
 * collects them, so it has no members here.
 */
package com.sshtools.virtualsession.status;

public interface StatusElement {
}
