/*
 * Linux variant chosen by the factory; it inherits the default's no-op configure and deconfigure.
 */
package com.sshtools.adjuva.client.userfs;

public class LinuxUserFileSystem extends DefaultUserFileSystem {

}
