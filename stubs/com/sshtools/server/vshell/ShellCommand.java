/*
 * Stand-in for the maker's virtual shell command: a named command with commons-cli options that the
 * callback's exec runs. The command line is parsed against getOptions(); getArgs()[0] is the
 * command's own name.
 */
package com.sshtools.server.vshell;

import com.sshtools.server.PermissionDeniedException;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class ShellCommand {

	private final String commandName;
	private final Options options = new Options();
	private String description;

	public ShellCommand(String commandName, String subsystem, String signature, Option... options) {
		this.commandName = commandName;
		for (Option o : options)
			this.options.addOption(o);
	}

	public abstract void run(CommandLine args, VirtualProcess process) throws IOException, PermissionDeniedException;

	public String getCommandName() {
		return commandName;
	}

	public Options getOptions() {
		return options;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
