/*
 * Implements the "share" shell command, which reports or toggles desktop sharing and lists enabled
 * file shares with launch URLs. The UI context is fetched once from the Adjuva singleton when the
 * command is constructed, so that singleton must already hold its context by then. Arguments are
 * read positionally after the command word, and the -d and -e options select the action for the
 * desktop resource.
 */
package com.sshtools.adjuva.client.commands;

import com.sshtools.adjuva.client.Adjuva;
import com.sshtools.adjuva.client.UiContext;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.server.PermissionDeniedException;
import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

public class Share extends ShellCommand {

	private UiContext context;

	public Share() {
		super("share", "Advjuva", "<desktop|files <share> [-a]|network> [-d|-e]", new Option("d", "disable", false, "Disable the resource"), new Option("e", "enable", false, "Enable the resource"),
				new Option("a", "all", false, "Show details"));
		setDescription("Request resources are shared or unshared");
		context = ((Adjuva) Adjuva.getInstance()).getContext();
	}

	@Override
	public void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException {

		// Element 0 is the command word itself, so a length of 1 means no resource was named; a
		// length of 0 does nothing.
		String[] argArr = args.getArgs();
		if (argArr.length == 1)
			throw new IllegalArgumentException("No resource. Provide one of 'desktop', 'files' or 'network'");

		if (argArr.length > 1) {
			String resource = argArr[1];
			if (resource.equalsIgnoreCase("desktop")) {

				// When both -e and -d are given, -e wins because it is checked first.
				if (args.hasOption('e')) {
					if (context.getDesktopSharingService().isEnabled())
						throw new IllegalStateException("Already enabled.");
					context.getDesktopSharingService().enable();
				} else if (args.hasOption('d')) {
					if (!context.getDesktopSharingService().isEnabled())
						throw new IllegalStateException("Already disabled.");
					context.getDesktopSharingService().disable();
				} else {
					process.getConsole().printStringNewline(context.getDesktopSharingService().isEnabled() ? "enabled:" + context.getDesktopSharingService().getSchemeName() : "disabled");
				}

			}

			else if (resource.equalsIgnoreCase("files") && argArr.length == 2 && context.getConfiguration().isFileSharingEnabled()) {

				// Discovered shares come first, then user shares; duplicates are not removed, so a
				// share in both lists prints twice.
				List<FileShare> discoveredShares = new ArrayList<>();
				discoveredShares.addAll(context.getShareDiscovery().getShares());
				discoveredShares.addAll(context.getConfiguration().getUserShares());

				for (FileShare f : discoveredShares) {
					if (context.getConfiguration().isShareEnabled(f)) {
						// URLEncoder uses form encoding, so a share named "My Docs" becomes
						// "My+Docs" in the URL.
						String launchUrl = "local-sftp://localhost/" + context.getConnectionManager().getCallback().getCallbackId() + "/"
								+ URLEncoder.encode(f.getName(), "UTF-8");
						process.getConsole().printStringNewline(f.getName() + ":" + launchUrl);
					}
				}

			}
		}

	}

}
