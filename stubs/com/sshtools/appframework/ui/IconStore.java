/*
 * Stand-in for the maker's application framework icon store (com.sshtools.appframework.ui.IconStore):
 * freedesktop-named icons loaded from Debian's gnome-icon-theme (icons/gnome/<N>x<N>/<context>/<name>.png
 * under the system data folders), a blank icon of the asked size when the theme or the name is absent.
 */
package com.sshtools.appframework.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class IconStore {

	private static IconStore instance;

	/** Size folders of the theme (e.g. 16 -> .../gnome/16x16), smallest first. */
	private final TreeMap<Integer, File> sizes = new TreeMap<>();
	private final Map<String, Icon> cache = new HashMap<>();

	public static synchronized IconStore getInstance() {
		if (instance == null)
			instance = new IconStore();
		return instance;
	}

	private IconStore() {
		String dirs = System.getenv("XDG_DATA_DIRS");
		for (String dir : (dirs == null || dirs.isEmpty() ? "/usr/local/share:/usr/share" : dirs).split(File.pathSeparator)) {
			File[] folders = new File(dir, "icons/gnome").listFiles();
			for (File f : folders == null ? new File[0] : folders) {
				if (f.getName().matches("\\d+x\\d+"))
					sizes.putIfAbsent(Integer.valueOf(f.getName().substring(0, f.getName().indexOf('x'))), f);
			}
		}
	}

	/** The named icon at size x size pixels; a blank one when the theme has no such name. */
	public Icon getIcon(String name, int size) {
		Icon icon = named(name, size);
		return icon == null ? new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)) : icon;
	}

	/** The theme's icon, or null when it has none; both are remembered. */
	private synchronized Icon named(String name, int size) {
		String key = name + "/" + size;
		if (!cache.containsKey(key))
			cache.put(key, find(name, size));
		return cache.get(key);
	}

	/**
	 * A folder icon for folders; for files the icon of the MIME type guessed from the name (or by the
	 * system's MIME look-up when useMagic is set and the file is local): type-subtype, else type-x-generic, else
	 * text-x-generic.
	 */
	public Icon getIconForFile(FileObject file, int size, boolean useMagic) throws FileSystemException {
		if (file.getType().hasChildren())
			return getIcon("folder", size);
		String mime = URLConnection.guessContentTypeFromName(file.getName().getBaseName());
		if (mime == null && useMagic && file.getName().getScheme().equals("file")) {
			try {
				mime = Files.probeContentType(new File(file.getName().getPath()).toPath());
			} catch (Exception e) {
			}
		}
		Icon icon = mime == null ? null : named(mime.replace('/', '-'), size);
		if (icon == null && mime != null)
			icon = named(mime.substring(0, mime.indexOf('/')) + "-x-generic", size);
		if (icon != null)
			return icon;
		return getIcon(file.getType() == FileType.IMAGINARY ? "dialog-error" : "text-x-generic", size);
	}

	/** Looks in every context of each size, nearest at or above the asked one first, then smaller ones; scales to fit. */
	private Icon find(String name, int size) {
		List<Integer> order = new ArrayList<>(sizes.tailMap(size).keySet());
		order.addAll(sizes.headMap(size, false).descendingKeySet());
		for (Integer at : order) {
			File[] contexts = sizes.get(at).listFiles();
			for (File context : contexts == null ? new File[0] : contexts) {
				File png = new File(context, name + ".png");
				if (png.isFile()) {
					ImageIcon icon = new ImageIcon(png.getPath());
					return at == size ? icon : new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
				}
			}
		}
		return null;
	}
}
