// Stand-in for the platform's InteTimeZone: plain; only the members this project calls.
package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/** A time zone of the internationalisation service; no organisation is given one here. */
public class InteTimeZone {

	public enum TransType {
		OrgTimeZone
	}

	private static final Map<Long, InteTimeZone> ORG_TIME_ZONES = new ConcurrentHashMap<>();

	private final TimeZone timeZone;

	public InteTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** The organisation's time zone (null when none was set). */
	public static InteTimeZone getOrgTimeZone(Long orgId) {
		return orgId == null ? null : ORG_TIME_ZONES.get(orgId);
	}

	public String getTimeZoneDesc() {
		return timeZone.getID();
	}

	/** The date in this time zone as yyyy-MM-dd HH:mm:ss. */
	public String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
