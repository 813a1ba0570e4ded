// Stand-in for the platform's ISVService: plain; only the members this project calls.
package kd.bos.isv;

import kd.bos.entity.ISVInfo;

/** The developer (ISV) of this installation: none is registered. */
public class ISVService {

	private ISVService() {
	}

	public static ISVInfo getISVInfo() {
		return null;
	}
}
