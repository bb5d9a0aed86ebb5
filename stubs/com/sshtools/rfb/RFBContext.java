/* Stand-in for the maker's VNC viewer library: viewer settings. Pixel format 1 is 8 bit (BGR233), 4 is
 * 16 bit (RGB565), anything else 32 bit true colour. The plain viewer asks for raw encoding whatever
 * is preferred, and does not scale. */
package com.sshtools.rfb;

public class RFBContext {

	private int preferredEncoding;
	private int pixelFormat;
	private int scaleMode;

	public void setPreferredEncoding(int preferredEncoding) {
		this.preferredEncoding = preferredEncoding;
	}

	public void setPixelFormat(int pixelFormat) {
		this.pixelFormat = pixelFormat;
	}

	public int getPixelFormat() {
		return pixelFormat;
	}

	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}
}
