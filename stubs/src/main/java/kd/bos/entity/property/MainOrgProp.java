// Stand-in for the platform's MainOrgProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
	private static final long serialVersionUID = 1L;
}
