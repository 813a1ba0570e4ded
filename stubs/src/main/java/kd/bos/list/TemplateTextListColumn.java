// Stand-in for the platform's TemplateTextListColumn: plain; only the members this project calls.
package kd.bos.list;

/** A list column whose text is built from a template over other fields. */
public class TemplateTextListColumn extends ListColumn {

	public TemplateTextListColumn() {
	}

	public TemplateTextListColumn(String key) {
		setKey(key);
	}
}
