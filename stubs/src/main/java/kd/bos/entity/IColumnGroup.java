// Stand-in for the platform's IColumnGroup: plain; only the members this project calls.
package kd.bos.entity;

import java.util.List;

/** A group of grid columns. */
public interface IColumnGroup<T extends IBaseColumn> extends IBaseColumn {

	List<T> getChildren();
}
