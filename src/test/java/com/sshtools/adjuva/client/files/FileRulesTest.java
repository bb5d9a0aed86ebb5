/*
 * Each test gets a new temporary folder and a transport connected to it, and builds files there
 * through file(), which hands them back as file objects of that transport. The tests check the
 * back and forward history, the folder-first sorting comparator, CopyToDir and CopyFile runs on
 * the shared TransferServiceImpl instance, and cancelling by transport on a separate service. In
 * that last test a listener proxy holds the worker inside opStarted, so the op under test stays
 * running while cancels are tried.
 */
package com.sshtools.adjuva.client.files;

import static java.nio.file.Files.createDirectories;
import static java.nio.file.Files.exists;
import static java.nio.file.Files.readString;
import static java.nio.file.Files.writeString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.ui.swing.SortCriteria;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the file browser's jobs rest on, over the local "file" provider. */
class FileRulesTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;
	AbstractFileTransferTransport transport;

	@BeforeEach
	void connect() throws Exception {
		// A transport over the temporary folder that asks for no authentication, adds nothing to
		// the file system manager and gives null file system options.
		transport = new AbstractFileTransferTransport() {
			public URI getURI() {
				return dir.toUri();
			}

			public void configureFileSystemManager(DefaultFileSystemManager vfsMgr) {
			}

			public boolean requiresAuthentication() {
				return false;
			}

			public FileSystemOptions createFileSystemOptions() {
				return null;
			}
		};
		transport.init();
		transport.connect(dir.toUri().toString());
	}

	/**
	 * A null text makes the path a folder, otherwise a file holding that text; parent folders are
	 * made first, so nested paths such as "src/f/deep/two" work.
	 */
	FileObject file(String path, String text) throws Exception {
		Path p = dir.resolve(path);
		createDirectories(p.getParent());
		if (text != null)
			writeString(p, text);
		else
			createDirectories(p);
		return transport.toFileObject(p.toFile());
	}

	@Test
	void historyGoesBackAndForwardWithoutRepeats() throws Exception {
		History h = new History();
		FileObject a = file("a", null), b = file("b", null);
		assertFalse(h.isBack() || h.isForward());
		// a is added twice, yet back() gives b and then a, after which isBack() is false, so the
		// repeat is kept once.
		h.addBack(a);
		h.addBack(a);
		h.addBack(b);
		assertEquals(b, h.back());
		h.addForwards(b);
		assertEquals(a, h.back());
		assertFalse(h.isBack());
		assertEquals(b, h.forward());
		assertFalse(h.isForward());
	}

	@Test
	void comparatorPutsFoldersFirstThenOrdersByNameOrAttributeEitherWay() throws Exception {
		// b.txt is 5 bytes, C.txt 1 and d.txt 3; Z and a are folders.
		List<FileObject> files = Arrays.asList(file("b.txt", "12345"), file("Z", null), file("C.txt", "1"),
				file("a", null), file("d.txt", "123"));
		SortCriteria c = new SortCriteria();
		// By default, folders come first and names ignore case: a, Z, then b.txt, C.txt, d.txt.
		assertEquals("[a, Z, b.txt, C.txt, d.txt]", sorted(files, c));
		c.setCaseSensitive(true);
		// With case counted, capitals sort first: Z before a and C.txt before b.txt.
		assertEquals("[Z, a, C.txt, b.txt, d.txt]", sorted(files, c));
		c.setSortType(1); // attribute 0, the size
		// By size, C.txt (1) comes before d.txt (3) and b.txt (5); the folders still lead.
		assertEquals("[Z, a, C.txt, d.txt, b.txt]", sorted(files, c));
		c.setSortType(0);
		c.setSortDirection(2);
		c.setFoldersFirst(false);
		// Name order still counts case, now descending with folders mixed in: d, b, a, Z, C.
		assertEquals("[d.txt, b.txt, a, Z, C.txt]", sorted(files, c));
	}

	String sorted(List<FileObject> files, SortCriteria c) {
		return files.stream().sorted(new SortingFileComparator(c, transport)).map(f -> f.getName().getBaseName())
				.collect(Collectors.toList()).toString();
	}

	/**
	 * Three runs of CopyToDir: recursive, flat, and with synchronize set.
	 */
	@Test
	void copyToDirRecursesCopiesFlatOrEmptiesTheTargetFirst() throws Exception {
		FileObject folder = file("src/f", null);
		file("src/f/one", "1");
		file("src/f/deep/two", "2");
		FileObject target = file("dst", null);
		file("dst/old", "old");

		// Recursive copy reaches dst/f/deep/two and keeps the old file already in dst.
		run(folder, target, true, false);
		assertEquals("2", readString(dir.resolve("dst/f/deep/two")));
		assertTrue(exists(dir.resolve("dst/old")));

		// A flat copy takes only the direct files of f, so the deep folder is not made.
		run(folder, file("flat", null), false, false);
		assertEquals("1", readString(dir.resolve("flat/f/one")));
		assertFalse(exists(dir.resolve("flat/f/deep")));

		// With synchronize, the old file in dst is gone after the copy.
		run(folder, target, true, true);
		assertFalse(exists(dir.resolve("dst/old")));
		assertEquals("1", readString(dir.resolve("dst/f/one")));
	}

	/**
	 * The folder is both the source and the single entry of the first list; runOp runs the op on
	 * this thread, and a failure shows the op's error.
	 */
	void run(FileObject folder, FileObject target, boolean recursive, boolean synchronize) throws Exception {
		CopyToDir op = new CopyToDir(TransferServiceImpl.getInstance(), transport, new FileObjectTransferSource(folder),
				List.of(folder), List.of(), target, recursive, synchronize);
		TransferServiceImpl.getInstance().runOp(op);
		assertEquals(Op.Status.complete, op.getStatus(), String.valueOf(op.getError()));
	}

	@Test
	void copyFileCopiesTheBytesButNeverOntoItself() throws Exception {
		FileObject from = file("from", "some bytes"), to = file("out/to", "");
		CopyFile op = new CopyFile(TransferServiceImpl.getInstance(), null, from, to, transport);
		// run() copies on this thread; afterwards progress must equal the length.
		op.run();
		assertEquals("some bytes", readString(dir.resolve("out/to")));
		assertEquals(op.getLength(), op.getProgress());
		// Copying a file onto itself fails already when the op is made.
		assertThrows(FileSystemException.class, () -> new CopyFile(TransferServiceImpl.getInstance(), null, from,
				from, transport));
	}

	@Test
	void cancelAllForATransportLeavesOtherTransportsAndFinishedOps() throws Exception {
		// A new service, so the cancels below reach only these two ops.
		TransferServiceImpl service = new TransferServiceImpl();
		FileObject from = file("from", "some bytes");
		CopyFile finished = new CopyFile(service, null, from, file("finished", ""), transport);
		CopyFile running = new CopyFile(service, null, from, file("running", ""), transport);
		// The worker is held in opStarted of the second op, so it stays running
		CountDownLatch started = new CountDownLatch(1), go = new CountDownLatch(1);
		// Only for the second op's opStarted does the proxy count down and then wait up to 20
		// seconds; every other call returns null.
		service.addListener((TransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransferListener.class }, (p, m, a) -> {
					if (m.getName().equals("opStarted") && a[0] == running) {
						started.countDown();
						go.await(20, TimeUnit.SECONDS);
					}
					return null;
				}));
		try {
			service.addOp(finished);
			service.addOp(running);
			assertTrue(started.await(20, TimeUnit.SECONDS));
			// This transport's equals is identity and all its other methods return null, so it
			// equals no other transport.
			FileTransferTransport other = (FileTransferTransport) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { FileTransferTransport.class }, (p, m, a) -> m.getName().equals("equals") ? p == a[0] : null);
			// A cancel for another transport leaves the running op alone.
			service.cancelAll(other);
			assertEquals(Op.Status.running, running.getStatus());
			// The test's own transport cancels the running op, while the finished op stays
			// complete.
			service.cancelAll(transport);
			assertEquals(Op.Status.cancelled, running.getStatus());
			assertEquals(Op.Status.complete, finished.getStatus());
		} finally {
			// Frees the held worker even when an assertion fails.
			go.countDown();
		}
	}
}
