// Stand-in for the platform's UploadOption: plain; only the members this project calls.
package kd.bos.upload;

import java.util.List;

/** Options of a file upload dialog. */
public class UploadOption {

	private boolean multiple;
	private String title;
	private List<String> suffix;
	private long limitSize;
	private int limitCount;
	private String url;

	public boolean isMultiple() {
		return multiple;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getSuffix() {
		return suffix;
	}

	public long getLimitSize() {
		return limitSize;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public String getUrl() {
		return url;
	}
}
