// Stand-in for the platform's DynamicTextListField: plain; only the members this project calls.
package kd.bos.entity.datamodel;

/** A list field whose text is made from a template over other fields. */
public class DynamicTextListField extends ListField {

	private static final long serialVersionUID = 1L;

	public DynamicTextListField() {
	}

	public DynamicTextListField(String key) {
		super(key);
	}
}
