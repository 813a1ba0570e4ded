// Stand-in for the platform's ListShowZeroType: plain; only the members this project calls.
package kd.bos.entity.list.option;

/** The kinds of number fields whose zero display can be switched off (option "showzerotype"). */
public enum ListShowZeroType {
	DECIMALFIELD("decimalfield"),
	PRICEFIELD("pricefield"),
	QTYFIELD("qtyfield"),
	AMOUNTFIELD("amountfield"),
	BASEUNITQTYFIELD("baseunitqtyfield");

	private final String type;

	ListShowZeroType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
