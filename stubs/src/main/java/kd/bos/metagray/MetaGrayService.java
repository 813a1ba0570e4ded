// Stand-in for the platform's MetaGrayService: plain; only the members this project calls.
package kd.bos.metagray;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.gray.MetaGrayInfo;

/** Gray metadata: none is configured. */
public class MetaGrayService {

	public List<MetaGrayInfo> getGrayInfoByGroup(String appGroup) {
		return new ArrayList<>();
	}
}
