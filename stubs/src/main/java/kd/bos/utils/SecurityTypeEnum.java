// Stand-in for the platform's SecurityTypeEnum: plain; only the members this project calls.
package kd.bos.utils;

public enum SecurityTypeEnum {
	OVERPERMISSION
}
