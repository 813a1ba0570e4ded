// Stand-in for the platform's MobLocation: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

/** A mobile user's location as saved in the user's settings. */
public class MobLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String cityId;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
