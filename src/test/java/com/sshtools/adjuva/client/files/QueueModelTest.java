/*
 * Checks that QueueModel's tree follows the shared TransferServiceImpl queue. One test records
 * every tree model event of a three-file CopyToDir from being queued until the queue is cleared;
 * the other makes the model while the op still waits behind another. Both wait for opComplete
 * through a proxy listener, then run an empty invokeAndWait so that anything queued on the event
 * thread before it has run before the model is read. Listeners are removed and the model cleaned
 * up in finally.
 */
package com.sshtools.adjuva.client.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QueueModelTest {

	@Test
	void treeFollowsTheQueueThroughACopyToDir(@TempDir Path dir) throws Exception {
		Path src = java.nio.file.Files.createDirectories(dir.resolve("src"));
		Path dst = java.nio.file.Files.createDirectories(dir.resolve("dst"));
		// Files f0, f1 and f2 of 20000, 20001 and 20002 bytes, each filled with its own index, so
		// each copy can be told apart.
		for (int i = 0; i < 3; i++) {
			byte[] b = new byte[20000 + i];
			Arrays.fill(b, (byte) i);
			java.nio.file.Files.write(src.resolve("f" + i), b);
		}
		FileSystemManager vfs = VFS.getManager();
		FileObject from = vfs.resolveFile(src.toUri());
		TransferService service = TransferServiceImpl.getInstance();
		// A null transport, an empty first list and the three files as the second list; recursive,
		// without synchronize.
		CopyToDir op = new CopyToDir(service, null, new FileObjectTransferSource(from), Collections.emptyList(),
				Arrays.asList(from.getChildren()), vfs.resolveFile(dst.toUri()), true, false);

		// Events as (kind, path); an insert also notes the op's status then, or a wrong index
		List<List<Object>> events = new ArrayList<>();
		// The model exists before the op is queued, so it sees the group being inserted.
		QueueModel model = new QueueModel();
		JTree tree = new JTree(model);
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				events.add(List.of("changed", e.getTreePath()));
			}

			public void treeNodesInserted(TreeModelEvent e) {
				Object parent = e.getTreePath().getLastPathComponent();
				// The event's index must match where the model finds the child; the entry records
				// the op's status at that moment, or "wrong index".
				boolean index = model.getIndexOfChild(parent, e.getChildren()[0]) == e.getChildIndices()[0];
				events.add(List.of("inserted", e.getTreePath().pathByAddingChild(e.getChildren()[0]),
						index ? op.getStatus() : "wrong index"));
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				events.add(List.of("removed", e.getTreePath().pathByAddingChild(e.getChildren()[0])));
			}

			public void treeStructureChanged(TreeModelEvent e) {
				events.add(List.of("structure"));
			}
		});
		CountDownLatch done = new CountDownLatch(1);
		// Counts done on the op's opComplete and answers equals by identity, so removeListener can
		// find it; other calls return null.
		TransferListener last = (TransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransferListener.class }, (p, m, a) -> {
					if (m.getName().equals("opComplete") && a[0] == op) {
						done.countDown();
					}
					return m.getName().equals("equals") ? (Object) (p == a[0]) : null;
				});
		service.addListener(last);
		try {
			service.addOp(op);
			assertTrue(done.await(20, TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(() -> {
			});

			Object root = model.getRoot();
			QueueNode group = (QueueNode) model.getChild(root, model.getChildCount(root) - 1);
			assertEquals(op, group.getOp());
			assertEquals("Complete", TransferServiceImpl.createProgressForOp(group.getOp()).getText());
			List<Op> children = new ArrayList<>(op.getChildren());
			assertEquals(3, children.size());
			TreePath groupPath = new TreePath(new Object[] { root, group });
			// The first event is the group inserted while the op still waits.
			assertEquals(List.of("inserted", groupPath, Op.Status.waiting), events.get(0));
			for (int i = 0; i < 3; i++) {
				QueueNode leaf = (QueueNode) model.getChild(group, i);
				assertEquals(children.get(i), leaf.getOp());
				assertTrue(model.isLeaf(leaf));
				TreePath leafPath = groupPath.pathByAddingChild(leaf);
				// added when the group started, then initialising, progress (one per 1536 bytes), complete
				assertEquals(1, Collections.frequency(events, List.of("inserted", leafPath, Op.Status.running)));
				// 20000 bytes in 1536-byte steps is 13 full steps and a partial one, so 14
				// progress changes on top of initialising and complete.
				assertTrue(Collections.frequency(events, List.of("changed", leafPath)) > 13);
				assertEquals("Complete", ((Progress) model.getValueAt(leaf, 3)).getText());
				FileObject copy = children.get(i).getTarget();
				// The copy's bytes must equal its source's.
				assertArrayEquals(((FileObjectTransferSource) children.get(i).getSource()).getFile().getContent()
						.getByteArray(), copy.getContent().getByteArray());
			}
			SwingUtilities.invokeAndWait(() -> tree.expandPath(groupPath));
			// The root row, one row for each of the root's children, and the three expanded
			// leaves.
			assertEquals(model.getChildCount(root) + 4, tree.getRowCount());

			// After clear, the last event removes the group, and only the root and its remaining
			// children are left as rows.
			SwingUtilities.invokeAndWait(() -> service.clear());
			assertEquals(List.of("removed", groupPath), events.get(events.size() - 1));
			assertEquals(-1, model.getIndexOfChild(root, group));
			assertEquals(model.getChildCount(root) + 1, tree.getRowCount());
		} finally {
			service.removeListener(last);
			model.cleanUp();
		}
	}

	@Test
	void modelOpenedWhileAnOpWaitsFollowsItFromStartToClear(@TempDir Path dir) throws Exception {
		Path src = java.nio.file.Files.createDirectories(dir.resolve("src"));
		// Two source files, of 10 and 20 bytes.
		java.nio.file.Files.write(src.resolve("a"), new byte[10]);
		java.nio.file.Files.write(src.resolve("b"), new byte[20]);
		FileSystemManager vfs = VFS.getManager();
		FileObject from = vfs.resolveFile(src.toUri());
		TransferService service = TransferServiceImpl.getInstance();
		CopyFile first = new CopyFile(service, null, from.resolveFile("a"), vfs.resolveFile(dir.resolve("a").toUri()),
				null);
		CopyToDir op = new CopyToDir(service, null, new FileObjectTransferSource(from), Collections.emptyList(),
				Arrays.asList(from.getChildren()), vfs.resolveFile(java.nio.file.Files.createDirectories(dir.resolve("dst")).toUri()), true, false);
		// The first op holds the worker in opStarted, so op is still waiting when the model is made
		CountDownLatch go = new CountDownLatch(1), done = new CountDownLatch(1);
		TransferListener gate = (TransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransferListener.class }, (p, m, a) -> {
					if (m.getName().equals("opStarted") && a[0] == first) {
						go.await(20, TimeUnit.SECONDS);
					} else if (m.getName().equals("opComplete") && a[0] == op) {
						done.countDown();
					}
					return m.getName().equals("equals") ? (Object) (p == a[0]) : null;
				});
		service.addListener(gate);
		QueueModel model = null;
		try {
			// first is queued ahead of op, so op waits while the worker is held.
			service.addOp(first);
			service.addOp(op);
			// Built now, the model must already show the waiting op as the last child of the root.
			model = new QueueModel();
			Object root = model.getRoot();
			QueueNode group = (QueueNode) model.getChild(root, model.getChildCount(root) - 1);
			assertEquals(op, group.getOp());
			go.countDown();
			assertTrue(done.await(20, TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(() -> {
			});
			// Once op completes, the group holds one leaf for each of the two files.
			assertEquals(2, model.getChildCount(group));
			assertEquals("Complete", ((Progress) model.getValueAt(model.getChild(group, 1), 3)).getText());

			SwingUtilities.invokeAndWait(() -> service.clear());
			assertEquals(-1, model.getIndexOfChild(root, group));
		} finally {
			// Frees the worker if the test failed before it was released.
			go.countDown();
			service.removeListener(gate);
			if (model != null)
				model.cleanUp();
		}
	}
}
