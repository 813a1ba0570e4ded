// Stand-in for the platform's GroupProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;

/** The group (tree) field of a list; its referenced type is the group basedata type. */
public class GroupProp extends BasedataProp {
	private static final long serialVersionUID = 1L;

	private boolean showTreeLower;
	private boolean custom;
	private boolean needRefreshTree;

	public boolean isShowTreeLower() {
		return showTreeLower;
	}

	public void setShowTreeLower(boolean showTreeLower) {
		this.showTreeLower = showTreeLower;
	}

	public boolean isCustom() {
		return custom;
	}

	public boolean isNeedRefreshTree() {
		return needRefreshTree;
	}

	public BasedataEntityType getEntityType() {
		return (BasedataEntityType) getComplexType();
	}
}
