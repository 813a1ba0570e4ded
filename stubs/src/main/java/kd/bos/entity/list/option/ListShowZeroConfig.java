// Stand-in for the platform's ListShowZeroConfig: plain; only the members this project calls.
package kd.bos.entity.list.option;

import java.io.Serializable;

/** Whether each kind of number field shows a zero value; all show zero by default. */
public class ListShowZeroConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean decimalFieldIsShowZero = true;
	private boolean priceFieldIsShowZero = true;
	private boolean qtyFieldIsShowZero = true;
	private boolean amountFieldIsShowZero = true;
	private boolean baseUnitQtyFieldIsShowZero = true;
	private boolean showZeroSystem;

	public void setDecimalFieldIsShowZero(boolean decimalFieldIsShowZero) {
		this.decimalFieldIsShowZero = decimalFieldIsShowZero;
	}

	public void setPriceFieldIsShowZero(boolean priceFieldIsShowZero) {
		this.priceFieldIsShowZero = priceFieldIsShowZero;
	}

	public void setQtyFieldIsShowZero(boolean qtyFieldIsShowZero) {
		this.qtyFieldIsShowZero = qtyFieldIsShowZero;
	}

	public void setAmountFieldIsShowZero(boolean amountFieldIsShowZero) {
		this.amountFieldIsShowZero = amountFieldIsShowZero;
	}

	public void setBaseUnitQtyFieldIsShowZero(boolean baseUnitQtyFieldIsShowZero) {
		this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
	}

	public void setShowZeroSystem(boolean showZeroSystem) {
		this.showZeroSystem = showZeroSystem;
	}
}
