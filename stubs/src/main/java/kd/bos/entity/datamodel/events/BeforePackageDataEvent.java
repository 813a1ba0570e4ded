// Stand-in for the platform's BeforePackageDataEvent: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The page of list rows about to be packaged for the client. */
public class BeforePackageDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
		super(source);
	}
}
