// Stand-in for the platform's IMobileView: plain; only the members this project calls.
package kd.bos.form;

import java.util.List;
import java.util.Map;

public interface IMobileView {
	void setLocation(Map<String, String> location);

	/** Receives the client's time zone; a view without time-zone handling ignores it. */
	default void setTimeZone(Map<String, String> map) {
	}

	void upload(List<Object> files);

	void afterMobilePageClose();

	/** Refreshes the page's data; a view without refresh handling does nothing. */
	default void refreshData() {
	}
}
