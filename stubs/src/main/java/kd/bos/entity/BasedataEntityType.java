// Stand-in for the platform's BasedataEntityType: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/** The main entity of basedata: which fields hold the number and the name. */
public class BasedataEntityType extends BillEntityType {

	private static final long serialVersionUID = 1L;

	private String numberProperty;
	private String nameProperty;
	private List<String> basedataControllersProp = new ArrayList<>();

	public BasedataEntityType() {
	}

	public BasedataEntityType(String name) {
		super(name);
	}

	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	/** Class names of the basedata controllers. */
	public List<String> getBasedataControllersProp() {
		return basedataControllersProp;
	}
}
