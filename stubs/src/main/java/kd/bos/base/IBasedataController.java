// Stand-in for the platform's IBasedataController: plain; only the members this project calls.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/** A base-data control plugin: adds its filters to the base-data query of the event. */
public interface IBasedataController {
	void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event);
}
