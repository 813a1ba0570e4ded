// Stand-in for the platform's DomainModelType: plain; only the members this project calls.
package kd.bos.metadata.domainmodel;

public class DomainModelType {

	private DomainModelType() {
	}

	/** A dynamic (entity-less) form model designs a Page; every other model an EntityObject. */
	public static PageType getPageTypeByModelType(String modelType) {
		return "DynamicFormModel".equals(modelType) ? PageType.Page : PageType.EntityObject;
	}
}
