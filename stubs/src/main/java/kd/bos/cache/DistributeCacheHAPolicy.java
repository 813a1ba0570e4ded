// Stand-in for the platform's DistributeCacheHAPolicy: plain; only the members this project calls.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

	private final boolean highAvailable;
	private final boolean consistent;

	public DistributeCacheHAPolicy(boolean highAvailable, boolean consistent) {
		this.highAvailable = highAvailable;
		this.consistent = consistent;
	}

	@Override
	public String toString() {
		return "DistributeCacheHAPolicy[" + highAvailable + "," + consistent + "]";
	}
}
