// Stand-in for the platform's BeforePackageDataListener: plain; only the members this project calls.
package kd.bos.entity.list.events;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;

/** Called with a page of list rows before they are packaged for the client. */
public interface BeforePackageDataListener {

	void beforePackageData(BeforePackageDataEvent e);
}
