// Stand-in for the platform's IPageCache: plain; only the members this project calls.
package kd.bos.form;

import java.util.Map;

/** The string key/value store of one page. */
public interface IPageCache {
	String get(String key);

	/** A null value clears the key. */
	void put(String key, String value);

	void put(Map<String, String> values);

	void remove(String key);

	void saveChanges();

	void suspendCommit();

	void resumeCommit();

	void expireAfter(int seconds);

	void putBigObject(String key, String value);

	String getBigObject(String key);

	void removeBigObject(String key);
}
