/*
 * Runs a hub on a free port, a customer side built through Adjuva that shares one folder and
 * connects to that hub, and an AssistSession that reaches the customer through it, all within one
 * JVM. The hub and customer are set up once and shared by all tests. Each test gets a fresh
 * AssistSession that connects before it and disconnects after it. Teardown waits until the
 * customer's callback is back at CONNECTED, so the next test starts from the same state.
 */
package com.sshtools.adjuva.client;

import static com.sshtools.adjuva.client.AssistSession.State.ATTACHED;
import static com.sshtools.adjuva.client.AssistSession.State.ATTACHING;
import static com.sshtools.adjuva.client.AssistSession.State.CONNECTED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.virtualsshd.callback.client.Callback;
import com.sshtools.virtualsshd.hub.Hub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hub stand-in, the share side (Adjuva's HubConnectionManager and its callback) and an
 * AssistSession, all in this JVM.
 */
class AssistSessionTest {
	/**
	 * Static, so the Docs folder is created once for the whole class.
	 */
	@TempDir
	static Path dir;
	static Hub hub;
	static PreferenceBasedConfiguration configuration;
	static UiContext context;
	static Callback callback;
	static FileShare docs;
	/**
	 * JUnit builds a new test object per test method, so each test has its own session; connect
	 * configures it.
	 */
	AssistSession assist = new AssistSession();

	@BeforeAll
	static void share() throws Exception {
		// Port 0 lets the hub take any free port; the configuration below reads it back with
		// getPort, so the customer's callback dials this hub.
		hub = new Hub(0);
		hub.start();
		configuration = new PreferenceBasedConfiguration() {
			@Override
			public int getCallbackPort() {
				return hub.getPort();
			}
		};
		context = new Adjuva(configuration).getContext();
		// Docs holds only a.txt, which sharesFollowTheCustomerAndAreReadOverTheSession expects as
		// the first child.
		Path folder = Files.createDirectory(dir.resolve("Docs"));
		Files.writeString(folder.resolve("a.txt"), "a");
		docs = new FileShare(VFS.getManager().toFileObject(folder.toFile()), "AssistTestDocs", true);
		configuration.addUserShare(docs);
		// With desktop sharing off, an attach offers no desktop, so getDesktopShareURI is null in
		// the attach test; unshare switches it back on.
		configuration.setDesktopSharingEnabled(false);
		configuration.apply();
		// share runs before connect, so the Docs share is in place before the callback reaches the
		// hub.
		context.getConnectionManager().share();
		context.getConnectionManager().connect();
		callback = context.getConnectionManager().getCallback();
		// SharePanel's part: a password to give the assistant
		callback.setPassword("2468".toCharArray());
		waitFor(callback::isConnected);
	}

	@AfterAll
	static void unshare() {
		// Reverts the stored settings changed in share, since the configuration is backed by the
		// preferences store rather than this object alone.
		configuration.removeUserShare(docs);
		configuration.setDesktopSharingEnabled(true);
		configuration.apply();
		callback.stopCallback();
		hub.close();
	}

	@BeforeEach
	void connect() throws Exception {
		assist.configure(context);
		waitFor(assist::isConnected);
	}

	@AfterEach
	void disconnect() throws Exception {
		assist.disconnect();
		// The next test attaches again, which needs the customer's callback free and back at
		// CONNECTED.
		waitFor(() -> callback.getState() == Callback.CallbackState.CONNECTED);
	}

	@Test
	void attachesAndDetachesTellingListenersOffTheEventThread() throws Exception {
		List<Object> told = new CopyOnWriteArrayList<>();
		// A listener run on the Swing event thread records "EDT" instead of the state, so the
		// expected list also proves that no notification came on that thread.
		assist.addListener((o, n) -> told.add(SwingUtilities.isEventDispatchThread() ? "EDT" : n));
		String id = callback.getClientIdentifier();
		assertTrue(assist.getIfCustomerIdExists(id));
		assist.attach(id, callback.getPassword());
		assertEquals(ATTACHED, assist.getState());
		assertEquals(id, assist.getClientIdentifier());
		waitFor(callback::isAttached);
		assertNull(assist.getDesktopShareURI());
		// detach is called from the event thread here, yet the listeners must still be told off
		// it.
		SwingUtilities.invokeAndWait(assist::detach);
		assertEquals(CONNECTED, assist.getState());
		assertNull(assist.getClientIdentifier());
		// Notifications may arrive after detach returns, so the test waits for all three:
		// ATTACHING and ATTACHED from attach, CONNECTED from detach.
		waitFor(() -> told.size() == 3);
		assertEquals(List.of(ATTACHING, ATTACHED, CONNECTED), told);
	}

	@Test
	void wrongPasswordFailsAndStaysConnected() throws Exception {
		String id = callback.getClientIdentifier();
		// A refused password must throw and leave the session connected but not attached to any
		// customer.
		assertThrows(IOException.class, () -> assist.attach(id, "abcd".toCharArray()));
		assertEquals(CONNECTED, assist.getState());
		assertNull(assist.getClientIdentifier());
	}

	@Test
	void unknownIdIsNotFoundAndCannotBeAttached() throws Exception {
		assertFalse(assist.getIfCustomerIdExists("nobody"));
		assertThrows(IOException.class, () -> assist.attach("nobody", "1234".toCharArray()));
		assertEquals(CONNECTED, assist.getState());
	}

	@Test
	void sharesFollowTheCustomerAndAreReadOverTheSession() throws Exception {
		assist.attach(callback.getClientIdentifier(), callback.getPassword());
		FileShare share = assist.getShares().stream().filter(s -> s.getName().equals(docs.getName()))
				.findFirst().orElseThrow();
		assertEquals("a.txt", share.getFileObject().getChildren()[0].getName().getBaseName());
		// Disabling Docs and applying must drop it from the assistant's list. finally re-enables
		// it because the configuration is shared with later tests.
		configuration.setShareEnabled(docs, false);
		configuration.apply();
		try {
			assertFalse(assist.getShares().contains(share));
		} finally {
			configuration.setShareEnabled(docs, true);
			configuration.apply();
		}
	}

	@Test
	void customerStoppingEndsTheAttachment() throws Exception {
		assist.attach(callback.getClientIdentifier(), callback.getPassword());
		// Stopping the customer's callback must end the attachment on the assistant's side. The
		// callback is restarted so later tests find the customer on the hub.
		callback.stopCallback();
		waitFor(() -> !assist.isAttached());
		callback.startCallback();
		waitFor(callback::isConnected);
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more so a timeout fails
	 * the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
