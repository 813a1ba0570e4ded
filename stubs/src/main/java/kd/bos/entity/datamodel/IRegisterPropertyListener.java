// Stand-in for the platform's IRegisterPropertyListener: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterPropertyArgs;

/** Adds properties (flexible dimensions) to a list's entity type before it is queried. */
public interface IRegisterPropertyListener {

	void registerProperty(RegisterPropertyArgs args);
}
