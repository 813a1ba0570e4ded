/*
 * Builds the row type for a report grid by cloning a source DynamicObjectType and making sure each
 * ReportColumn is backed by a property on the clone. createReportType clones the type and then
 * makes two passes over the columns. The first pass resolves each column's field key against the
 * source type, or creates a new property from the column's field type. The second pass binds
 * columns that name another base-data property. Both passes may mark organisation-related columns
 * through setRefOrg, and the columns are changed in place, so callers see the bound properties on
 * the same ReportColumn objects they passed in.
 */
package kd.bos.mvc.report;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.MulComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TextReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportPropUtil {


    /**
     * Properties are added to the clone, not to itemType; a CloneNotSupportedException is rethrown
     * as a system-error KDException.
     */
    public static DynamicObjectType createReportType(DynamicObjectType itemType, List<ReportColumn> columns) {
        try {
            DynamicObjectType newType = (DynamicObjectType) itemType.clone();
            registerMissingProperty(newType, itemType, columns);
            return newType;

        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.systemError, e);

        }
    }


    /**
     * All columns are resolved first so that the second loop, which looks up refBasedataProp names
     * on the new type, can find properties that the first loop created only for other columns.
     */
    private static void registerMissingProperty(DynamicObjectType itemType, final DynamicObjectType srcType,
                                                List<ReportColumn> columns) {
        for (ReportColumn col : columns) {
            registerMissingProperty(itemType, srcType, col);
        }
        for (ReportColumn col : columns) {
            regMissRefBasedataProp(itemType, srcType, col);
        }

    }

    /**
     * Lookup order: a property of the source type under the column's field key wins, and only when
     * none is found (or the key is null) is a property created on the new type. Any exception is
     * wrapped in a system-error KDException.
     */
    private static void registerMissingProperty(DynamicObjectType itemType, final DynamicObjectType srcType, ReportColumn column) {
        try {
            ReportColumn col = column;
            DynamicProperty prop = null;
            if (col.getFieldKey() != null) {
                prop = srcType.getProperty(col.getFieldKey());
            }
            if (prop == null) {
                prop = createProperty(itemType, col);
            }
            // createProperty returns null for a column with no field type or an unknown one; the
            // column then keeps its current field property.
            if (prop != null) {
                col.setFieldProperty(prop);
            }
            // Also runs when prop is null, and in that case no flag is set.
            setRefOrg(prop, column);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /**
     * An OrgProp sets the flag and copies its org functions. A single or multi base-data property
     * sets only the flag, and only when its base entity is "bos_org". A null or any other property
     * leaves the column unchanged.
     */
    private static void setRefOrg(DynamicProperty prop, ReportColumn column) {
        if (prop instanceof OrgProp) {
            column.setRefOrg(true);
            column.setOrgFuncs(((OrgProp) prop).getOrgFunc());
        } else {
            String controlKey = null;
            if (prop instanceof BasedataProp) {
                BasedataProp baseProp = (BasedataProp) prop;
                controlKey = baseProp.getBaseEntityId();
            } else if (prop instanceof MulBasedataProp) {
                MulBasedataProp mulBaseProp = (MulBasedataProp) prop;
                controlKey = mulBaseProp.getBaseEntityId();
            }
            if ("bos_org".equals(controlKey)) {
                column.setRefOrg(true);
            }
        }
    }

    /**
     * refBasedataProp is a property name on the new type. The found property becomes the column's
     * field property only if the first pass gave it none, but the organisation check always uses
     * the referenced property, even when it is null.
     */
    private static void regMissRefBasedataProp(DynamicObjectType type, final DynamicObjectType srcType, ReportColumn column) {
        try {
            ReportColumn col = column;
            if (col.getRefBasedataProp() != null) {
                DynamicProperty prop = type.getProperty(col.getRefBasedataProp());
                if ((prop != null) && (col.getFieldProperty() == null)) {
                    col.setFieldProperty(prop);
                }
                setRefOrg(prop, column);
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /**
     * Returns null when the column has no field type or an unrecognised one. A field property
     * already set on the column is reused instead of building a new one. Either way, the property
     * is renamed and added only when the type has nothing under its current name; otherwise it is
     * returned as is, without being added.
     */
    private static DynamicProperty createProperty(DynamicObjectType type, ReportColumn col) {
        if (col.getFieldType() == null) {
            return null;
        }

        Object fieldProperty = col.getFieldProperty();
        DynamicProperty prop = null;

        if (fieldProperty == null) {
            // "boolean" and "checkbox" share BooleanProp, and "picture" is held as a plain
            // TextProp; any type not listed leaves prop null.
            switch (col.getFieldType()) {
                case "integer":
                    prop = new IntegerProp();
                    break;
                case "bigint":
                    prop = new BigIntProp();
                    break;
                case "text":
                    prop = new TextProp();
                    if (col instanceof TextReportColumn) {
                        TextReportColumn textReportColumn = (TextReportColumn) col;
                        ((TextProp) prop).setPassword(textReportColumn.isPassword());
                    }
                    break;
                case "decimal":
                    DecimalProp decimalProp = new DecimalProp();
                    decimalProp.setScale(col.getScale());
                    prop = decimalProp;
                    break;
                case "amount":
                    AmountProp amountProp = new AmountProp();
                    // Amount and price take the column's currency field name as their control
                    // property, while quantity below takes the measure-unit field.
                    amountProp.setControlPropName(col.getCurrencyField());
                    prop = amountProp;
                    break;
                case "price":
                    PriceProp priceProp = new PriceProp();
                    priceProp.setControlPropName(col.getCurrencyField());
                    prop = priceProp;
                    break;
                case "qty":
                    QtyProp qtyProp = new QtyProp();
                    qtyProp.setControlPropName(col.getMeasureUnitField());
                    prop = qtyProp;
                    break;
                case "combofield":
                    ComboProp p = new ComboProp();
                    // A multi-select combo column swaps in MulComboProp; combo items are copied
                    // only when the column is a ComboReportColumn.
                    if (col instanceof MulComboReportColumn) {
                        p = new MulComboProp();
                    }
                    if (col instanceof ComboReportColumn) {
                        ComboReportColumn comboColumn = (ComboReportColumn) col;
                        p.setComboItems(comboColumn.getComboItems());
                    }
                    prop = p;
                    break;
                case "boolean":
                case "checkbox":
                    prop = new BooleanProp();
                    break;
                case "date":
                    prop = new DateProp();
                    break;
                case "assistant":
                    AssistantProp assistantProp = new AssistantProp();
                    initBasedataProp(assistantProp, col);
                    prop = assistantProp;
                    break;
                case "basedata":
                    // units and currencies get their specialised basedata property types
                    BasedataProp bdp = new BasedataProp();
                    // The entity id match ignores case; any other entity id keeps a plain
                    // BasedataProp.
                    if ("bd_measureunits".equalsIgnoreCase(col.getEntityId())) {
                        bdp = new UnitProp();
                    } else if ("bd_currency".equalsIgnoreCase(col.getEntityId())) {
                        bdp = new CurrencyProp();
                    }
                    initBasedataProp(bdp, col);
                    prop = bdp;
                    break;
                case "unit":
                    UnitProp unitProp = new UnitProp();
                    initBasedataProp(unitProp, col);
                    prop = unitProp;
                    break;
                case "currency":
                    CurrencyProp currencyProp = new CurrencyProp();
                    // The default is set before initBasedataProp, which loads entity metadata by
                    // this id, and it is written back onto the column itself.
                    if (StringUtils.isBlank(col.getEntityId())) {
                        col.setEntityId("bd_currency");
                    }
                    initBasedataProp(currencyProp, col);
                    prop = currencyProp;
                    break;
                case "flex":
                    FlexProp flexp = new FlexProp();
                    initBasedataProp(flexp, col);
                    prop = flexp;
                    break;
                case "formula":
                    FormulaProp pf = new FormulaProp();
                    pf.setFormula(col.getFormula());
                    prop = pf;
                    break;
                case "picture":
                    prop = new TextProp();
                    break;
            }
        } else {
            // A reused property skips all type-specific setup in the switch.
            prop = (DynamicProperty) fieldProperty;
        }

        if ((prop != null) && (type.getProperty(prop.getName()) == null)) {
            // A date index is prefixed to the field key: dateIndex 3 and field key "amt" give
            // "3_amt". Without a date index the name is just the field key.
            String name = col.getDateIndex() != null ? (col.getDateIndex() + "_" + col.getFieldKey()) : col.getFieldKey();
            prop.setName(name);
            type.addProperty(prop);

            // Re-reads the property through the type, so the column holds the instance the type
            // returns under the new name.
            prop = type.getProperty(prop.getName());
            col.setFieldProperty(prop);

            if (prop instanceof BasedataProp) {
                DynamicProperty refIdProp = (DynamicProperty) ((BasedataProp) prop).getRefIdProp();
                // The id property is renamed after the final name. For field key "material" with
                // dateIndex 2, initBasedataProp named it "material_Id", and here it becomes
                // "2_material_Id". It is then added and re-read just like the main property.
                refIdProp.setName(prop.getName() + "_Id");
                type.addProperty(refIdProp);
                ((BasedataProp) prop).setRefIdProp(
                        type.getProperty(refIdProp.getName()));
            }
        }
        return prop;
    }

    /**
     * Configures a base-data style property. The metadata for the column's entity id becomes its
     * complex type, and a separate id property named after the field key plus "_Id" is attached.
     * The entity id must resolve to metadata, because its primary key is read with no null check.
     */
    private static void initBasedataProp(BasedataProp p, ReportColumn col) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(col.getEntityId());

        p.setComplexType(entityType);
        p.setBaseEntityId(col.getEntityId());
        p.setRefIdPropName(col.getFieldKey() + "_Id");

        PKFieldProp idProp = null;
        // A LongProp primary key gives a LongProp id; any other key type gives a VarcharProp.
        if ((entityType.getPrimaryKey() instanceof LongProp)) {
            idProp = new LongProp();
        } else {
            idProp = new VarcharProp();
        }
        idProp.setName(col.getFieldKey() + "_Id");
        p.setRefIdProp(idProp);
        p.setDisplayProp(col.getDisplayProp());
    }
}
