/*
 * Stand-in for the freedesktop icon look-up service type (org.freedesktop.icons.IconService): only named as the
 * return type of FixedConfiguration.getIconService(), which gives none; icons come from IconStore.
 */
package org.freedesktop.icons;

public interface IconService {
}
