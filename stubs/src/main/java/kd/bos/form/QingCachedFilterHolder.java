// Stand-in for the platform's QingCachedFilterHolder: plain; only the members this project calls.
package kd.bos.form;

public class QingCachedFilterHolder {
	private final QingCachedFilterValues qingCachedFilterValues;

	public QingCachedFilterHolder(QingCachedFilterValues qingCachedFilterValues) {
		this.qingCachedFilterValues = qingCachedFilterValues;
	}

	public QingCachedFilterValues getQingCachedFilterValues() {
		return qingCachedFilterValues;
	}
}
