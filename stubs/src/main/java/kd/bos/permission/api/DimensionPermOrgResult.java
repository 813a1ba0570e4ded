// Stand-in for the platform's DimensionPermOrgResult: plain; only the members this project calls.
package kd.bos.permission.api;

/** The organisations a user holds a permission in, along the main and the assist dimension. */
public class DimensionPermOrgResult {

	private final HasPermOrgResult mainDimension;
	private final HasPermOrgResult assistDimension;

	public DimensionPermOrgResult(HasPermOrgResult mainDimension, HasPermOrgResult assistDimension) {
		this.mainDimension = mainDimension;
		this.assistDimension = assistDimension;
	}

	public HasPermOrgResult getMainDimension() {
		return mainDimension;
	}

	public HasPermOrgResult getAssistDimension() {
		return assistDimension;
	}
}
