// Stand-in for the platform's BaseDataColumnDependFieldSetListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a basedata filter column asks for the field it depends on. */
@FunctionalInterface
public interface BaseDataColumnDependFieldSetListener {

	void setDependField(BaseDataColumnDependFieldSetEvent evt);
}
