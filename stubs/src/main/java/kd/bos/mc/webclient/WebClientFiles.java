// Stand-in for the platform's WebClientFiles: plain; only the members this project calls.
package kd.bos.mc.webclient;

/** The web client files a tenant configured in the management centre. */
public class WebClientFiles {

	private String isv;

	public String getIsv() {
		return isv;
	}
}
