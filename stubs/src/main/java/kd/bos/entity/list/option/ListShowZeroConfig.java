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

	public boolean isDecimalFieldIsShowZero() {
		return decimalFieldIsShowZero;
	}

	public void setDecimalFieldIsShowZero(boolean decimalFieldIsShowZero) {
		this.decimalFieldIsShowZero = decimalFieldIsShowZero;
	}

	public boolean isPriceFieldIsShowZero() {
		return priceFieldIsShowZero;
	}

	public void setPriceFieldIsShowZero(boolean priceFieldIsShowZero) {
		this.priceFieldIsShowZero = priceFieldIsShowZero;
	}

	public boolean isQtyFieldIsShowZero() {
		return qtyFieldIsShowZero;
	}

	public void setQtyFieldIsShowZero(boolean qtyFieldIsShowZero) {
		this.qtyFieldIsShowZero = qtyFieldIsShowZero;
	}

	public boolean isAmountFieldIsShowZero() {
		return amountFieldIsShowZero;
	}

	public void setAmountFieldIsShowZero(boolean amountFieldIsShowZero) {
		this.amountFieldIsShowZero = amountFieldIsShowZero;
	}

	public boolean isBaseUnitQtyFieldIsShowZero() {
		return baseUnitQtyFieldIsShowZero;
	}

	public void setBaseUnitQtyFieldIsShowZero(boolean baseUnitQtyFieldIsShowZero) {
		this.baseUnitQtyFieldIsShowZero = baseUnitQtyFieldIsShowZero;
	}

	public boolean isShowZeroSystem() {
		return showZeroSystem;
	}

	public void setShowZeroSystem(boolean showZeroSystem) {
		this.showZeroSystem = showZeroSystem;
	}
}
