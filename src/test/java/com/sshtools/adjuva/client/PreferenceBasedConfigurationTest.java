/*
 * Checks that PreferenceBasedConfiguration only stages its changes: its own reads, fresh instances
 * and listeners see nothing until apply writes them all to the store and notifies the listeners
 * once. Also checks which standard folders the Linux discovery offers. clean removes every child
 * node of the preferences root before and after each test.
 */
package com.sshtools.adjuva.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.adjuva.client.filesharing.LinuxShareDiscovery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceBasedConfigurationTest {

	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		for (String n : PreferenceBasedConfiguration.ROOT.childrenNames())
			PreferenceBasedConfiguration.ROOT.node(n).removeNode();
	}

	@Test
	void stagedChangesReachTheStoreOnlyOnApply(@TempDir Path dir) throws Exception {
		PreferenceBasedConfiguration configuration = new PreferenceBasedConfiguration();
		AtomicInteger changes = new AtomicInteger();
		configuration.addListener(changes::incrementAndGet);
		FileShare share = new FileShare(VFS.getManager().resolveFile(dir.toUri().toString()), "Docs", true);

		configuration.addUserShare(share);
		configuration.setShareEnabled(share, false);
		configuration.setMonitorToShare(1);
		configuration.setDesktopSharingEnabled(false);
		configuration.setFileSharingEnabled(false);
		// The store is still empty, and the staging instance itself still reports the old values.
		assertEquals(List.of(), new PreferenceBasedConfiguration().getUserShares());
		assertTrue(configuration.isShareEnabled(share));
		// -1 is the monitor setting before anything is applied.
		assertEquals(-1, configuration.getMonitorToShare());
		assertTrue(configuration.isDesktopSharingEnabled() && configuration.isFileSharingEnabled());
		assertEquals(0, changes.get());

		configuration.apply();
		PreferenceBasedConfiguration stored = new PreferenceBasedConfiguration();
		assertEquals(List.of(share), stored.getUserShares());
		assertFalse(stored.isShareEnabled(share));
		assertEquals(1, stored.getMonitorToShare());
		assertFalse(stored.isDesktopSharingEnabled() || stored.isFileSharingEnabled());
		// Five staged changes produce a single listener call on apply.
		assertEquals(1, changes.get());

		configuration.removeUserShare(share);
		// stored was created before the removal and sees it only after apply.
		assertEquals(List.of(share), stored.getUserShares());
		configuration.apply();
		assertEquals(List.of(), stored.getUserShares());
	}

	/* The discovered standard folders that the Files tab and the hub connection offer */
	@Test
	void discoveryOffersOnlyFoldersThatExist(@TempDir Path home) throws Exception {
		Files.createDirectory(home.resolve("Documents"));
		String was = System.getProperty("user.home");
		// user.home points at a temporary folder holding only Documents, so discovery must offer
		// the home folder and Documents and skip the standard folders that are missing. The
		// property is restored in finally.
		System.setProperty("user.home", home.toString());
		try {
			assertEquals(List.of("Home Directory", "Documents"),
					new LinuxShareDiscovery().getShares().stream().map(FileShare::getName).toList());
		} finally {
			System.setProperty("user.home", was);
		}
	}
}
