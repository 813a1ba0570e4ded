// Stand-in for the platform's ExceedShardingQueryLimit: plain; only the members this project calls.
package kd.bos.xdb;

/** A scope that may lift the sharding query limit; there is no sharding, so it only keeps the flag. */
public class ExceedShardingQueryLimit implements AutoCloseable {
	private boolean skipExceedLimit;

	public static ExceedShardingQueryLimit create() {
		return new ExceedShardingQueryLimit();
	}

	public void setSkipExceedLimit(boolean skipExceedLimit) {
		this.skipExceedLimit = skipExceedLimit;
	}

	@Override
	public void close() {
	}
}
