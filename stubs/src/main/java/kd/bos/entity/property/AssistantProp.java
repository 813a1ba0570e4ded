// Stand-in for the platform's AssistantProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
	private static final long serialVersionUID = 1L;
}
