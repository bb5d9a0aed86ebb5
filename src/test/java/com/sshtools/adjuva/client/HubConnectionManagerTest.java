/*
 * Drives HubConnectionManager on the customer's side, once through a real hub and once on its own.
 * The hub test connects a manager and opens a JSch SSH session to the customer, routed by
 * AssistSession's HubSocketFactory, to check the share command's error text and exit status. The
 * other test wires a manager by hand with a fixed list of discovered folders, then calls share
 * after each applied change and checks which paths are mounted. clean runs before and after each
 * test to stop the callback and hub and remove every child node of the preferences root.
 */
package com.sshtools.adjuva.client;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.sshtools.adjuva.client.filesharing.DefaultShareDiscovery;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.virtualsshd.callback.client.Callback;
import com.sshtools.virtualsshd.hub.Hub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubConnectionManagerTest {

	@TempDir
	Path dir;
	Hub hub;
	Callback callback;

	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		if (callback != null)
			callback.stopCallback();
		if (hub != null)
			hub.close();
		for (String n : PreferenceBasedConfiguration.ROOT.childrenNames())
			PreferenceBasedConfiguration.ROOT.node(n).removeNode();
	}

	/**
	 * Only the callback port is overridden; every other setting comes from the preferences store.
	 */
	PreferenceBasedConfiguration configuration(int port) {
		return new PreferenceBasedConfiguration() {
			@Override
			public int getCallbackPort() {
				return port;
			}
		};
	}

	/**
	 * Creates folder name holding name.txt and wraps it as a share called name, which the mount
	 * test then looks for as /name.
	 */
	FileShare share(String name) throws Exception {
		Path p = Files.createDirectories(dir.resolve(name));
		Files.writeString(p.resolve(name + ".txt"), name);
		return new FileShare(VFS.getManager().resolveFile(p.toUri().toString()), name, true);
	}

	/**
	 * Polls every 20 ms; the assertion inside the loop fails with "timed out" once 10 seconds have
	 * passed.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	/* The listing and SFTP over the same path are AssistSessionTest's; here the share command's error */
	@Test
	void shareWithoutAResourceFailsOverSshThroughTheHub() throws Exception {
		hub = new Hub(0);
		hub.start();
		PreferenceBasedConfiguration configuration = configuration(hub.getPort());
		// An attach would otherwise start desktop sharing (x11vnc, after killall x11vnc)
		configuration.setDesktopSharingEnabled(false);
		configuration.apply();
		HubConnectionManager manager = new Adjuva(configuration).getContext().getConnectionManager();
		callback = manager.getCallback();
		callback.setPassword("4321".toCharArray());
		manager.connect();
		await(callback::isConnected);

		String id = callback.getCallbackId();
		// The SSH user is the callback ID, and the socket factory is built with the same ID.
		Session session = new JSch().getSession(id, "127.0.0.1", hub.getPort());
		session.setPassword("4321");
		// The hub's host key is not known to JSch here, so checking is off.
		session.setConfig("StrictHostKeyChecking", "no");
		session.setSocketFactory(new AssistSession.HubSocketFactory(id));
		session.connect(10000);
		try {
			// share with no argument must print this usage line on the error stream and exit with
			// status 1.
			assertEquals("No resource. Provide one of 'desktop', 'files' or 'network'\n", exec(session, "share", 1));
		} finally {
			session.disconnect();
		}
	}

	/* Runs a command and returns its error output */
	String exec(Session session, String command, int status) throws Exception {
		ChannelExec exec = (ChannelExec) session.openChannel("exec");
		exec.setCommand(command);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		exec.setErrStream(err);
		// Standard output is read to its end so the command can finish; the exit status is read
		// only after the channel has closed.
		InputStream in = exec.getInputStream();
		exec.connect(10000);
		in.readAllBytes();
		await(exec::isClosed);
		assertEquals(status, exec.getExitStatus());
		return err.toString(StandardCharsets.UTF_8);
	}

	@Test
	void shareMountsAndUnmountsAsSettingsChange() throws Exception {
		FileShare found = share("Found"), mine = share("Mine");
		// No hub is started here; the test checks mounts only, so the port is not used.
		PreferenceBasedConfiguration configuration = configuration(4000);
		configuration.addUserShare(mine);
		configuration.apply();
		// Right after configure, both the discovered Found and the user share Mine must be
		// mounted, before any call to share.
		HubConnectionManager manager = manager(configuration, List.of(found));
		callback = manager.getCallback();
		assertTrue(callback.isMounted("/Found") && callback.isMounted("/Mine"));

		// Each change is applied and then share is called, which must mount or unmount to match
		// the new settings.
		configuration.setShareEnabled(found, false);
		configuration.apply();
		manager.share();
		assertFalse(callback.isMounted("/Found"));
		assertTrue(callback.isMounted("/Mine"));

		// Switching file sharing off must also unmount the user's own shares.
		configuration.setFileSharingEnabled(false);
		configuration.apply();
		manager.share();
		assertFalse(callback.isMounted("/Mine"));

		configuration.setFileSharingEnabled(true);
		configuration.setShareEnabled(found, true);
		configuration.apply();
		manager.share();
		assertTrue(callback.isMounted("/Found") && callback.isMounted("/Mine"));

		configuration.removeUserShare(mine);
		configuration.apply();
		manager.share();
		assertFalse(callback.isMounted("/Mine"));
	}

	/**
	 * Wires a UiContext by hand instead of through Adjuva, so discovery yields only the given
	 * list. The manager is set on the context before its configure runs.
	 */
	HubConnectionManager manager(Configuration configuration, List<FileShare> discovered) throws Exception {
		UiContext context = new UiContext();
		context.setConfiguration(configuration);
		context.setShareDiscovery(new DefaultShareDiscovery() {
			@Override
			public List<FileShare> getShares() {
				return discovered;
			}
		});
		HubConnectionManager manager = new HubConnectionManager();
		context.setConnectionManager(manager);
		manager.configure(context);
		return manager;
	}
}
