// Stand-in for the platform's ListShowParameter: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;

/** What a list page is opened with: the bill form listed, lookup/multi-select mode, filters and preselected rows. */
public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean lookUp;
	private boolean multiSelect;
	private boolean mustInput;
	private boolean showApproved;
	private boolean showUsed;
	private boolean showFrequent;
	private boolean f7ClickByFilter;
	private boolean isolationOrg;
	private Long useOrgId;
	private String archiveKey;
	private String filterSchemeId;
	private String linkQueryDescription;
	private List<Object> linkQueryPkIdCollection = new ArrayList<>();
	private ListFilterParameter listFilterParameter = new ListFilterParameter();
	private ListFilterParameter treeFilterParameter = new ListFilterParameter();
	private ListSelectedRowCollection listSelectedRowCollection;
	private String selectedRowCondition;
	private ListUserOption listUserOption;
	private boolean showFilter = true;
	private boolean showQuickFilter = true;

	public ListShowParameter() {
	}

	public String getBillFormId() {
		return billFormId;
	}

	/** Without a form id of its own, the page opens the list form registered for the bill. */
	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
		if (getFormId() == null) {
			setFormId(FormMetadataCache.getListFormId(billFormId));
		}
	}

	/** Opened to pick rows for a parent page (F7). */
	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/** Shows only approved rows. */
	public boolean isShowApproved() {
		return showApproved;
	}


	/** Shows only rows in use. */
	public boolean isShowUsed() {
		return showUsed;
	}


	public boolean isShowFrequent() {
		return showFrequent;
	}


	public boolean isF7ClickByFilter() {
		return f7ClickByFilter;
	}


	/** Rows are restricted to the user's main organisations. */
	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	public Long getUseOrgId() {
		return useOrgId;
	}


	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	public String getFilterSchemeId() {
		return filterSchemeId;
	}


	public String getLinkQueryDescription() {
		return linkQueryDescription;
	}

	public void setLinkQueryDescription(String linkQueryDescription) {
		this.linkQueryDescription = linkQueryDescription;
	}

	/** The pks of a linked query (rows opened from another bill). */
	public List<Object> getLinkQueryPkIdCollection() {
		return linkQueryPkIdCollection;
	}


	public void addLinkQueryPkId(Object pkId) {
		if (linkQueryPkIdCollection == null) {
			linkQueryPkIdCollection = new ArrayList<>();
		}
		linkQueryPkIdCollection.add(pkId);
	}


	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}


	public void setShowQuickFilter(boolean showQuickFilter) {
		this.showQuickFilter = showQuickFilter;
	}

	public ListFilterParameter getListFilterParameter() {
		if (listFilterParameter == null) {
			listFilterParameter = new ListFilterParameter();
		}
		return listFilterParameter;
	}

	public void setListFilterParameter(ListFilterParameter listFilterParameter) {
		this.listFilterParameter = listFilterParameter;
	}

	public ListFilterParameter getTreeFilterParameter() {
		if (treeFilterParameter == null) {
			treeFilterParameter = new ListFilterParameter();
		}
		return treeFilterParameter;
	}

	public void setTreeFilterParameter(ListFilterParameter treeFilterParameter) {
		this.treeFilterParameter = treeFilterParameter;
	}

	/** Rows to show as selected when the list opens; null when none. */
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}


	public String getSelectedRowCondition() {
		return selectedRowCondition;
	}

	public void setSelectedRowCondition(String selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}
}
