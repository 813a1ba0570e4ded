// Stand-in for the platform's MaterielProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
