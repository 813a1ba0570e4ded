// Stand-in for the platform's IBaseColumn: plain; only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** A column or a column group of a grid. */
public interface IBaseColumn {

	LocaleString getCaption();
}
