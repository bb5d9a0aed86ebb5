/*
 * Runs the file browser on screen over a FileShare of a temporary folder and drives it as a user
 * would, through its buttons, menus, dialogs and built mouse, key and drop events. Each test
 * checks both the listing and the files on disk. open seeds a.txt, B.txt and sub/c.txt, shows an
 * AssistFileShares window for a plain AssistSession and waits for the listing; close disposes
 * every window. Swing access goes through edt, which runs a task on the event thread and returns
 * its result. answer and choose watch from another thread for the next dialog or file chooser, so
 * a test arms them before the click that opens one.
 */
package com.sshtools.adjuva.client.files;

import static java.nio.file.Files.createDirectories;
import static java.nio.file.Files.exists;
import static java.nio.file.Files.readString;
import static java.nio.file.Files.writeString;
import static org.junit.jupiter.api.Assertions.*;

import com.sshtools.adjuva.client.AssistFileShares;
import com.sshtools.adjuva.client.AssistSession;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.ui.swing.list.JListMutable;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.*;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The browser's jobs, through AssistFileShares over a share of a local folder (the "file" provider). */
class FileBrowserTest {
	/**
	 * The folder the browser shows; tests check files here directly.
	 */
	@TempDir
	Path share;
	/**
	 * The user's own side, for uploads from it and downloads into it.
	 */
	@TempDir
	Path local;
	AssistFileShares frame;
	FilesPanel browser;

	@BeforeEach
	void open() throws Exception {
		writeString(share.resolve("a.txt"), "alpha alpha");
		writeString(share.resolve("B.txt"), "bravo");
		writeString(createDirectories(share.resolve("sub")).resolve("c.txt"), "charlie");
		Preferences prefs = Preferences.userRoot().node("files-test");
		// Turns on the typed address entry that the navigation test finds as a FileNameTextField.
		prefs.putBoolean("fileTranser.textLocationEntry", true);
		FileShare fs = new FileShare(VFS.getManager().resolveFile(share.toUri()), "Docs", true);
		run(() -> {
			frame = new AssistFileShares(new AssistSession(), fs, prefs);
			frame.setVisible(true);
		});
		// Called from the test thread after the window is shown.
		frame.connect();
		browser = find(FilesPanel.class, p -> true);
		// Folders come first, then files by name ignoring case, so a.txt sorts before B.txt.
		waitFor(() -> names().equals("[sub, a.txt, B.txt]"));
	}

	@AfterEach
	void close() {
		edt(() -> List.of(Window.getWindows())).forEach(Window::dispose);
	}

	@Test
	void navigatesByDoubleClickHistoryUpHomeRefreshAndTheAddressBar() throws Exception {
		String root = cwd();
		FileNameTextField address = find(FileNameTextField.class, x -> true); // the restored text entry
		// A two-click event on the selected sub row opens that folder.
		dispatch(select("sub"), new MouseEvent(table(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		waitFor(() -> cwd().equals("sub"));
		// Back returns to the root, Forward goes into sub again, and Parent Directory goes up to
		// the root.
		for (String[] step : new String[][] { { "Back", root }, { "Forward", "sub" }, { "Parent Directory", root } }) {
			click(step[0]);
			waitFor(() -> cwd().equals(step[1]));
		}
		type(address, share.resolve("sub").toString());
		waitFor(() -> cwd().equals("sub"));
		click("Home Directory");
		waitFor(() -> cwd().equals(root));
		// Armed before the bad path is typed; it presses OK on the error dialog and returns that
		// dialog's text.
		CompletableFuture<String> error = answer("OK", w -> {});
		type(address, share.resolve("nothing here").toString());
		assertTrue(error.get(10, TimeUnit.SECONDS).contains("Failed to change directory"));
		// made.txt is written behind the browser's back, so it appears only after Refresh.
		writeString(share.resolve("made.txt"), "");
		click("Refresh");
		waitFor(() -> names().contains("made.txt"));
		// Switches the address bar so that an action named sub is offered; clicking it enters that
		// folder.
		click("Location Entry");
		click("sub"); // the path button
		waitFor(() -> cwd().equals("sub"));
	}

	@Test
	void newFolderRenameAndDeleteUpdateTheListingByThemselves() throws Exception {
		// Armed before New folder; it types the name into the dialog's first text field before
		// pressing OK.
		answer("OK", w -> find(w, JTextField.class, x -> true).setText("new one"));
		click("New folder");
		waitFor(() -> names().equals("[new one, sub, a.txt, B.txt]"));
		// In one event-thread task, rename opens the table's cell editor, the text is replaced,
		// and stopCellEditing commits it.
		edt(() -> {
			select("a.txt");
			browser.rename();
			((JTextField) table().getEditorComponent()).setText("renamed.txt");
			return table().getCellEditor().stopCellEditing();
		});
		// The renamed file now sorts after B.txt.
		waitFor(() -> names().equals("[new one, sub, B.txt, renamed.txt]"));
		answer("Yes", w -> {});
		edt(() -> select("renamed.txt"));
		click("Delete");
		waitFor(() -> names().equals("[new one, sub, B.txt]"));
		answer("Yes", w -> {});
		// Two entries are deleted with a single confirmation.
		edt(() -> select("new one", "B.txt"));
		click("Delete");
		waitFor(() -> names().equals("[sub]"));
		assertFalse(exists(share.resolve("B.txt")) || exists(share.resolve("new one")));
	}

	@Test
	void uploadsAndDownloadsFilesAndFoldersShowingTheTransfersDialog() throws Exception {
		writeString(local.resolve("up.txt"), "uploaded");
		// Arms the file chooser watcher before Upload opens the chooser.
		choose(local.resolve("up.txt").toFile());
		click("Upload");
		waitFor(() -> names().contains("up.txt"));
		assertEquals("uploaded", readString(share.resolve("up.txt")));
		// The upload must show a TransfersDialog owned by the browser's window.
		assertNotNull(find(TransfersDialog.class, d -> d.getOwner() == frame));
		Path down = createDirectories(local.resolve("down"));
		choose(down.toFile());
		edt(() -> select("a.txt", "B.txt"));
		// download is posted and not awaited, so the test thread stays free while the chooser it
		// opens is answered by the watcher.
		SwingUtilities.invokeLater(browser::download);
		waitFor(() -> exists(down.resolve("B.txt")) && readString(down.resolve("a.txt")).equals("alpha alpha"));
		choose(down.toFile()); // Synchronize into the folder, then close its warning instead of answering
		answer("Synchronize", w -> {});
		// Waits for the synchronize warning and closes it through a WINDOW_CLOSING event instead
		// of pressing a button.
		CompletableFuture<Void> closed = CompletableFuture.runAsync(() -> {
			waitFor(() -> find(JDialog.class, d -> "Confirm Synchronize Operation".equals(d.getTitle())) != null);
			JDialog d = find(JDialog.class, x -> "Confirm Synchronize Operation".equals(x.getTitle()));
			dispatch(d, new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		});
		edt(() -> select("sub"));
		SwingUtilities.invokeLater(browser::download);
		closed.get(10, TimeUnit.SECONDS);
		choose(down.toFile());
		answer("Recurse Copy", w -> {});
		edt(() -> select("sub"));
		SwingUtilities.invokeLater(browser::download);
		waitFor(() -> readString(down.resolve("sub/c.txt")).equals("charlie"));
		// a.txt, downloaded earlier, must still be in down after the closed warning and the
		// recursive copy.
		assertTrue(exists(down.resolve("a.txt")));
	}

	@Test
	void iconsAndNamesViewsListRenameInPlaceAndForgetTheSelectionOnReload() throws Exception {
		// A file name with HTML markup must be shown as literal text in every view, not rendered.
		writeString(share.resolve("<html><b>bold.txt"), "");
		click("Refresh");
		waitFor(() -> names().contains("<html>"));
		assertEquals("<html><b>bold.txt", edt(() -> shown("<html><b>bold.txt")));
		click("View");
		click("Icons");
		waitFor(() -> browser.getView() instanceof FilesIconsView && names().equals("[sub, <html><b>bold.txt, a.txt, B.txt]"));
		assertEquals("<html><b>bold.txt", edt(() -> shown("<html><b>bold.txt")));
		// The view action's button must report the icons view as current.
		assertEquals(FileView.ViewType.icons, edt(() -> ((AbstractViewAction) find(AbstractButton.class,
				b -> b.getAction() instanceof AbstractViewAction).getAction()).getView()));
		edt(() -> {
			select("a.txt");
			browser.rename();
			// The icons view edits names in a JTextArea and commits through its list cell editor.
			find(browser, JTextArea.class, x -> true).setText("icon.txt");
			return ((JListMutable) browser.getView().getComponent()).getListCellEditor().stopCellEditing();
		});
		waitFor(() -> names().equals("[sub, <html><b>bold.txt, B.txt, icon.txt]"));
		edt(() -> select("B.txt"));
		click("Refresh");
		// Reloading must clear the selection made on B.txt.
		waitFor(() -> browser.getView().getSelectionCount() == 0);
		click("View");
		click("Names");
		waitFor(() -> browser.getView() instanceof FilesNamesView && names().equals("[sub, <html><b>bold.txt, B.txt, icon.txt]"));
		assertEquals("<html><b>bold.txt", edt(() -> shown("<html><b>bold.txt")));
	}

	@Test
	void shiftUpAndDownTakeBackOneRowOfTheSelection() throws Exception {
		click("View");
		click("Names");
		waitFor(() -> browser.getView() instanceof FilesNamesView);
		FilesNamesView view = (FilesNamesView) browser.getView();
		JList<?> list = (JList<?>) view.getComponent();
		// The names view lays out cells in rows, so this is the number of items per row.
		int cells = edt(() -> list.getWidth() / list.getFixedCellWidth());
		// Adds three rows' worth of files, named f followed by a letter, to the three seeded
		// entries.
		for (int i = 0; i < 3 * cells; i++)
			writeString(share.resolve("f" + (char) ('a' + i)), "");
		click("Refresh");
		waitFor(() -> list.getModel().getSize() == 3 * cells + 3);
		// From the first item down two rows and up one: the first two rows stay selected
		assertEquals(cells, edt(() -> {
			list.setSelectedIndex(0);
			view.down(true);
			view.down(true);
			view.up(true);
			return list.getMaxSelectionIndex();
		}));
		// From the last item up two rows and down one: the last two rows stay selected
		int last = 3 * cells + 2;
		// With 4 per row and last at 14, two ups reach 6 and one down moves back to 10, which is
		// last minus cells.
		assertEquals(last - cells, edt(() -> {
			list.setSelectedIndex(last);
			view.up(true);
			view.up(true);
			view.down(true);
			return list.getMinSelectionIndex();
		}));
	}

	@Test
	void aFilesWindowIsNotConnectedOnceDisconnected() throws Exception {
		// The window is built on the event thread, with no owner.
		FilesWindow window = edt(() -> new FilesWindow(null, Preferences.userRoot().node("files-test")));
		window.connect();
		window.disconnect();
		assertFalse(window.isConnected());
	}

	@Test
	void headerClicksSortAndTypingSelectsAFile() throws Exception {
		Component header = table().getTableHeader();
		// Column 1's header: the first click sorts names in descending order, the second in
		// ascending order, and sub stays first both times.
		Rectangle size = edt(() -> table().getTableHeader().getHeaderRect(1));
		for (String order : new String[] { "[sub, B.txt, a.txt]", "[sub, a.txt, B.txt]" }) {
			dispatch(header, new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, (int) size.getCenterX(),
					(int) size.getCenterY(), 1, false));
			waitFor(() -> names().equals(order));
		}
		// Typing B must select B.txt, the first entry starting with that letter.
		dispatch(table(), new KeyEvent(table(), KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, 'B'));
		waitFor(() -> browser.getSelectedFile().getName().getBaseName().equals("B.txt"));
	}

	@Test
	void contextMenuOffersTheActionsAndShowsProperties() throws Exception {
		Rectangle row = edt(() -> table().getCellRect(1, 0, true));
		// A right-click marked as a popup trigger on row 1, which is a.txt, since row 0 is sub.
		dispatch(table(), new MouseEvent(table(), MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, row.x + 5,
				row.y + 5, 1, true, MouseEvent.BUTTON3));
		for (String item : new String[] { "Upload", "Download", "Delete", "Rename" })
			waitFor(() -> find(JMenuItem.class, b -> item.equals(b.getText())) != null);
		assertEquals("a.txt", edt(() -> browser.getSelectedFile().getName().getBaseName()));
		CompletableFuture<String> shown = answer("Close", w -> {});
		click("Properties");
		String text = shown.get(10, TimeUnit.SECONDS);
		// "alpha alpha" is 11 bytes; the rw checks the permissions shown in the properties dialog.
		assertTrue(text.contains("a.txt") && text.contains("11 bytes") && text.contains("rw"), text);
	}

	@Test
	void filesDroppedOnTheListingAreUploaded() throws Exception {
		// What TestDragJFrame's drag hands on (file.txt of the working folder), dropped through the
		// table's own drop target; a drop event is built here since Xvfb's drag and drop is unreliable
		Transferable dragged = new TestDragJFrame.FileListContentsTransferable(new Object[0]);
		DropTarget target = edt(table()::getDropTarget);
		// The event hands over the prepared transferable, so the table's drop handler uploads its
		// file.
		run(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return dragged;
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return dragged.isDataFlavorSupported(flavor);
			}
		}));
		waitFor(() -> names().contains("file.txt") && exists(share.resolve("file.txt")));
	}

	// Helpers, each Swing call on the event thread

	FilesTable table() {
		// Valid only while the details view is showing, whose component is a FilesTable.
		return (FilesTable) browser.getView().getComponent();
	}

	String cwd() {
		return edt(() -> browser.getModel().getCurrentDirectory().getName().getBaseName());
	}

	/**
	 * Lists base names in the model's row order, as List.toString, for exact comparison.
	 */
	String names() {
		return edt(() -> {
			List<String> n = new ArrayList<>();
			for (int i = 0; i < browser.getModel().getRowCount(); i++)
				n.add(browser.getModel().getFileAt(i).getName().getBaseName());
			return n.toString();
		});
	}

	/** The text a user sees in the view's cell of the named file. */
	String shown(String name) throws Exception {
		// Assumes the name is listed; otherwise getFileAt is asked for a row past the end.
		int i = 0;
		while (!browser.getModel().getFileAt(i).getName().getBaseName().equals(name))
			i++;
		JComponent view = browser.getView().getComponent();
		// Builds the renderer for the details table's first column, or the list renderer for the
		// icons and names views.
		Component c = view instanceof JTable ? ((JTable) view).prepareRenderer(((JTable) view).getCellRenderer(i, 0), i, 0)
				: ((JList<Object>) view).getCellRenderer().getListCellRendererComponent((JList<Object>) view,
						browser.getModel().getFileAt(i), i, false, false);
		// If a label renders as HTML, the plain text of its document is returned, so
		// "<html><b>bold.txt" would come back as bold.txt; otherwise it is the first non-empty
		// label text.
		for (Component k : c instanceof JLabel ? new Component[] { c } : ((Container) c).getComponents()) {
			View v = (View) ((JComponent) k).getClientProperty(BasicHTML.propertyKey);
			if (v != null)
				return v.getDocument().getText(0, v.getDocument().getLength()).trim();
			if (!((JLabel) k).getText().isEmpty())
				return ((JLabel) k).getText();
		}
		return null;
	}

	/** Selects the named files and gives the view's component. */
	JComponent select(String... names) {
		// Clears first, so the selection ends up exactly the named files.
		browser.getView().clearSelection();
		for (String name : names)
			for (int i = 0; i < browser.getModel().getRowCount(); i++) {
				FileObject f = browser.getModel().getFileAt(i);
				if (f.getName().getBaseName().equals(name))
					browser.getView().select(f);
			}
		return browser.getView().getComponent();
	}

	void click(String action) {
		// Matches buttons and menu items by their action's NAME, not by the text they show.
		Predicate<AbstractButton> p = b -> b.getAction() != null && action.equals(b.getAction().getValue(Action.NAME));
		waitFor(() -> find(AbstractButton.class, p) != null);
		// Posted rather than awaited, so an action that opens a dialog does not hold the test
		// thread.
		SwingUtilities.invokeLater(find(AbstractButton.class, p)::doClick);
	}

	static void dispatch(Component c, AWTEvent e) {
		run(() -> c.dispatchEvent(e));
	}

	static void type(JTextField field, String text) {
		run(() -> {
			field.setText(text);
			field.postActionEvent();
		});
	}

	static void run(Runnable r) {
		edt(Executors.callable(r));
	}

	/** Picks the files in the next file chooser. */
	static void choose(File... files) {
		// Runs on a pool thread; it waits for any showing file chooser, selects the files and
		// approves them.
		CompletableFuture.runAsync(() -> {
			waitFor(() -> find(JFileChooser.class, x -> true) != null);
			run(() -> {
				JFileChooser c = find(JFileChooser.class, x -> true);
				c.setSelectedFiles(files);
				c.approveSelection();
			});
		});
	}

	/** Presses the button of the next dialog that has it, once fill has run; gives the dialog's texts. */
	static CompletableFuture<String> answer(String button, Consumer<Container> fill) {
		// Only buttons inside a JDialog match, so a button of the main window with the same text
		// is never pressed.
		Predicate<AbstractButton> p = b -> button.equals(b.getText())
				&& SwingUtilities.getWindowAncestor(b) instanceof JDialog;
		return CompletableFuture.supplyAsync(() -> {
			waitFor(() -> find(AbstractButton.class, p) != null);
			return edt(() -> {
				AbstractButton b = find(AbstractButton.class, p);
				Window w = SwingUtilities.getWindowAncestor(b);
				fill.accept(w);
				StringBuilder text = new StringBuilder();
				// append returns the builder, which is never null, so the test is false for every
				// label; the search therefore visits all showing labels and collects their text.
				find(w, JLabel.class, l -> text.append(l.getText()).append('\n') == null);
				b.doClick();
				return text.toString();
			});
		});
	}

	static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		return edt(() -> {
			for (Window w : Window.getWindows()) {
				// Hidden windows are skipped; the first match in window order is returned.
				T t = w.isShowing() ? find(w, type, test) : null;
				if (t != null)
					return t;
			}
			return null;
		});
	}

	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		// Checks the component before its children, depth first, and only showing components can
		// match.
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
			return type.cast(c);
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T t = find(k, type, test);
			if (t != null)
				return t;
		}
		return null;
	}

	static <T> T edt(Callable<T> c) {
		FutureTask<T> task = new FutureTask<>(c);
		try {
			// Runs the task directly when already on the event thread, since invokeAndWait throws
			// an Error when called from it.
			if (SwingUtilities.isEventDispatchThread())
				task.run();
			else
				SwingUtilities.invokeAndWait(task);
			return task.get();
		} catch (Exception e) {
			// Wraps any failure, including one thrown by the task itself, as unchecked.
			throw new IllegalStateException(e);
		}
	}

	static void waitFor(Callable<Boolean> condition) {
		// Parks 50 ms between tries for up to 10 seconds; an exception counts as not ready yet,
		// for example reading a file that has not arrived.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; LockSupport
				.parkNanos(50000000)) {
			try {
				if (condition.call())
					return;
			} catch (Exception e) {
				// not yet
			}
		}
		fail("Timed out");
	}
}
