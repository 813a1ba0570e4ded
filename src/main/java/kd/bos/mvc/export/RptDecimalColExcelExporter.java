/*
 * Exports numeric report columns as Excel numbers with a per-row decimal precision. formatValue
 * takes that precision from the row's currency for amount and price fields, from the row's unit
 * for quantity fields, from the field scale for other decimals read as BigDecimal, and 0
 * otherwise. It applies the precision to a NumberPrecision taken from the NumberFormatProvider or
 * built from the raw value. Values that fit a double go out as doubles with a cached number-format
 * style; longer ones go out as rounded plain text, and non-numeric values as their string.
 */
package kd.bos.mvc.export;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Excel导出环境下数字类型列导出器
 * 根据金额和数量字段重新设定小数精度
 */
class RptDecimalColExcelExporter extends RptColExcelExporter {
    /**
     * Upper-cased this becomes DEFAULT, which is no HorizontalAlignment constant, so styles built
     * with it get GENERAL alignment.
     */
    private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
    private static final Log log = LogFactory.getLog(RptDecimalColExcelExporter.class);
    /**
     * Compiled on the first isNumeric call and kept for this exporter.
     */
    private Pattern pattern;

    public RptDecimalColExcelExporter(IColumn column) {
        super(column);
    }

    private NumberPrecision getNumberPrecision(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        NumberPrecision numberPrecision = null;
        if (numberFormatProvider != null) {
            // Any exception from the provider is swallowed and leaves null, so formatValue then
            // builds a NumberPrecision from the raw value instead.
            try {
                numberPrecision = numberFormatProvider.getFormatPrecision(getReportColumn().getFieldProperty().getName(), rowData);
            } catch (Exception e) {
                //ignore
            }
        }
        return numberPrecision;
    }

    @Override
    protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
        ReportColumn reportCol = getReportColumn();
        boolean noDisplayScaleZero = reportCol.isNoDisplayScaleZero();
        NumberPrecision numberPrecision = getNumberPrecision(rowData, numberFormatProvider);
        // The raw value is read straight from the row by field key rather than taken from
        // readValue's result; it is replaced below only for array or formula values.
        Object srcValue = rowData.get(reportCol.getFieldKey());
        DynamicProperty fieldProperty = reportCol.getFieldProperty();
        int precision = 0;
        // Precision stays 0 unless the field is an amount, a quantity, or its raw value is a
        // BigDecimal; the last two cases cast the property to DecimalProp.
        if (fieldProperty instanceof AmountProp) {
            AmountProp amountProp = (AmountProp) reportCol.getFieldProperty();
            precision = this.getAmountPrecision(rowData, amountProp);
        } else if (fieldProperty instanceof QtyProp || srcValue instanceof BigDecimal) {
            DecimalProp decimalProp = (DecimalProp) reportCol.getFieldProperty();
            precision = this.getDecimalPrecision(rowData, decimalProp);
        }
        if (value != null) {
            if (value instanceof Object[]) {
                Object[] val = (Object[]) value;
                // For array values the second element carries the number to export.
                srcValue = val[1];
            } else if (fieldProperty instanceof FormulaProp) {
                srcValue = value;
            }
            // A null value, or a zero printed with a negative exponent such as 0E-8, is treated as
            // BigDecimal 0.
            if (srcValue == null || srcValue.toString().startsWith("0E-")) {
                srcValue = (new BigDecimal(0));
            }
            try {
                if (numberPrecision == null) {
                    BigDecimal bd = new BigDecimal(srcValue.toString());
                    numberPrecision = new NumberPrecision(bd);
                }
                // The precision computed above overrides whatever precision the NumberPrecision
                // carried.
                numberPrecision.setPrecision(precision);

                // BigDecimals are checked in plain notation, so 1E+3 is tested as "1000".
                String plainString = srcValue instanceof BigDecimal? ((BigDecimal) srcValue).toPlainString() : srcValue.toString();
                if (!isNumeric(plainString)) {
                    //非数字, 不需要按照小数处理, 直接用原值
                    value = srcValue.toString();
                } else {
                    // More than 16 significant digits would lose precision as a double, so the
                    // rounded plain string is exported.
                    if (isDecimalTooBig(numberPrecision.getResult().setScale(precision, RoundingMode.HALF_UP).toPlainString())) {
                        // Rounded HALF_UP and written as text: 12345678901234567.891 at precision
                        // 2 becomes "12345678901234567.89". The cell style is not changed in this
                        // branch.
                        value = numberPrecision.getResult().setScale(precision, RoundingMode.HALF_UP).toPlainString();
                    } else {
                        value = numberPrecision.getResult().doubleValue();
                        if (noDisplayScaleZero) {
                            // Trailing zeros are trimmed from the display format: 12.500 at
                            // precision 3 strips to scale 1, so one decimal shows; 100.00 strips
                            // to 1E+2 with scale -2, which getDecimalStyle treats as no decimals.
                            int scale = numberPrecision.getResult().setScale(numberPrecision.getPrecision(), RoundingMode.HALF_UP).stripTrailingZeros().scale();
                            numberPrecision.setPrecision(scale);
                        }

                        // Formula columns, matched on field type ignoring case, get the
                        // General-format style with indexOldStyle 1; all others get a
                        // number-format style for the precision with indexOldStyle 2.
                        boolean isFormulaField = "formula".equalsIgnoreCase(reportCol.getFieldType());
                        if(isFormulaField){
                            this.cellStyle = getFormulaStyle(CELLSTYLE_ALIGN_DEFAULT);
                            this.indexOldStyle = 1;
                        }else{
                            this.cellStyle = getDecimalStyle(numberPrecision.getPrecision(), CELLSTYLE_ALIGN_DEFAULT);
                            this.indexOldStyle = 2;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or rounding falls back to the raw value's text.
                value = srcValue.toString();
            }
        } else {
            // A null value is exported as null with the common style and indexOldStyle 3.
            this.indexOldStyle = 3;
            this.cellStyle = getCommonStyle();
        }
        return value;
    }

    /**
     * Accepts an optional minus sign followed by digits; exponent text such as 1.0E10 does not
     * match, so such values are exported as text.
     */
    private boolean isNumeric(String str) {
        if (pattern == null) {
            pattern = Pattern.compile("-?[0-9]+.?[0-9]*");
        }
        return pattern.matcher(str).matches();
    }

    /**
     * Finds the index of the last character that matters: trailing zeros after a point are
     * ignored, a leading minus is taken off, and the point itself counts. "123456789012345.6"
     * gives j=16 and is too big; "-1234.5000" gives j=5 and is not.
     */
    private boolean isDecimalTooBig(String decimalStr) {
        int i = decimalStr.lastIndexOf('.');
        int j = decimalStr.length() - 1;
        if (i >= 0) {
            while (j > i && decimalStr.charAt(j) == '0') {
                --j;
            }
        }
        if (decimalStr.startsWith("-")) {
            --j;
        }
        return j > 15;
    }

    /**
     * The default comes from the main currency format (key pp for prices, ap otherwise) and
     * replaces the field's own scale. When the field has a control property, the row's currency
     * overrides that default with its priceprecision or amtprecision value.
     */
    private int getAmountPrecision(DynamicObject dr, AmountProp prop) {
        String precisionField = "amtprecision";
        if (prop instanceof PriceProp) {
            precisionField = "priceprecision";
        }

        int minimumFractionDigits = prop.getScale();
        if (prop instanceof PriceProp) {
            minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
        } else {
            minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
        }

        if (prop.getControlPropName() != null) {
            IDataEntityType dt = prop.getParent();
            DynamicObject currency = null;
            // The currency is looked up by the path that matches where the field sits. For a field
            // in sub-entry sub of entry ent with control property currency, the code tries
            // ent.sub.currency, then ent.currency, then currency, each one after an OrmException
            // on the path before.
            if (dt instanceof SubEntryType) {
                try {
                    currency = (DynamicObject)dr.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
                } catch (OrmException e) {
                    try {
                        currency = (DynamicObject)dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
                    } catch (OrmException e2) {
                        currency = (DynamicObject)dr.get(prop.getControlPropName());
                    }
                }
            } else if (dt instanceof EntryType) {
                try {
                    currency = (DynamicObject)dr.get(dt.getName() + "." + prop.getControlPropName());
                } catch (OrmException e) {
                    currency = (DynamicObject)dr.get(prop.getControlPropName());
                }
            } else {
                // If a header field's currency can't be read, the default precision stays.
                try {
                    currency = (DynamicObject)dr.get(prop.getControlPropName());
                } catch (KDException e) {
                    currency = null;
                }
            }

            if (currency != null) {
                try {
                    // If reading the precision throws KDException, the error is logged and the
                    // default is kept.
                    minimumFractionDigits = currency.getInt(precisionField);
                } catch (KDException e) {
                    log.error(e);
                }
            }
        }

        return minimumFractionDigits;
    }

    /**
     * Quantity fields with a control property take the precision of the unit found in the row,
     * using the same path fallbacks as getAmountPrecision; any other decimal field keeps its own
     * scale.
     */
    private int getDecimalPrecision(DynamicObject dr, DecimalProp prop) {
        int minimumFractionDigits = prop.getScale();
        if (prop.getControlPropName() != null && prop instanceof QtyProp) {
            IDataEntityType dt = prop.getParent();
            DynamicObject unit = null;
            if (dt instanceof SubEntryType) {
                try {
                    unit = (DynamicObject)dr.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
                } catch (OrmException e) {
                    try {
                        unit = (DynamicObject)dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
                    } catch (OrmException e2) {
                        unit = (DynamicObject)dr.get(prop.getControlPropName());
                    }
                }
            } else if (dt instanceof EntryType) {
                try {
                    unit = (DynamicObject)dr.get(dt.getName() + "." + prop.getControlPropName());
                } catch (OrmException e) {
                    unit = (DynamicObject)dr.get(prop.getControlPropName());
                }
            } else {
                try {
                    unit = (DynamicObject)dr.get(prop.getControlPropName());
                } catch (OrmException e) {
                    unit = null;
                }
            }

            if (unit != null) {
                try {
                    minimumFractionDigits = unit.getInt("precision");
                } catch (KDException e) {
                    log.error(e);
                }
            }
        }

        return minimumFractionDigits;
    }
}
