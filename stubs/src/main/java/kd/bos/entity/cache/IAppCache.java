// Stand-in for the platform's IAppCache: plain; only the members this project calls.
package kd.bos.entity.cache;

/** The shared cache of one application. */
public interface IAppCache {

	void put(String key, Object value);

	<T> T get(String key, Class<T> type);
}
