// Stand-in for the platform's BillLayoutSchemeAssignEntity: plain; only the members this project calls.
package kd.bos.entity.bill;

import java.io.Serializable;

/** A layout scheme assigned to a bill. */
public class BillLayoutSchemeAssignEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	public BillLayoutSchemeAssignEntity() {
	}

	public BillLayoutSchemeAssignEntity(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
