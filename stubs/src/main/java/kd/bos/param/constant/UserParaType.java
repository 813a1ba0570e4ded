// Stand-in for the platform's UserParaType: plain; only the members this project calls.
package kd.bos.param.constant;

public enum UserParaType {
	GRID
}
