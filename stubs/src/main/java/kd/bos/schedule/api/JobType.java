// Stand-in for the platform's JobType: plain; only the members this project calls.
package kd.bos.schedule.api;

public enum JobType {
	REALTIME
}
