// Stand-in for the platform's UploadEvent: plain; only the members this project calls.
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/** Files uploaded from a mobile page. */
public class UploadEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final List<Object> urls;

	public UploadEvent(Object source, List<Object> urls) {
		super(source);
		this.urls = urls == null ? new ArrayList<>() : urls;
	}

	public List<Object> getUrls() {
		return urls;
	}
}
