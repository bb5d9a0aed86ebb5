/* Stand-in for the maker's VNC viewer library: an encoding (the plain viewer only uses raw, so no
 * change is ever reported). */
package com.sshtools.rfb;

public interface RFBEncoding {
}
