/*
 * Enumerates which fields make up a title and in what order: each constant pairs a numeric code
 * with a comma-separated field list and a flag that is set exactly for the two-field lists.
 */
package kd.bos.mvc.form;

public enum TitleField {

	/**
	 * None
	 */
	def(0, "", false),

	/**
	 * 编号
	 */
	number(1, "number", false),

	/**
	 * 名称
	 */
	name(2, "name", false),

	/**
	 * 编号,名称 
	 */
	numberAndName(3, "number,name", true),

	/**
	 * 名称,编号 
	 */
	nameAndNumber(4, "name,number", true),

	/**
	 * 标题,编号 
	 */
	captionAndNumber(5, "caption,number", true),
	
	/**
	 * 标题,名称 
	 */
	captionAndName(6, "caption,name", true);

	
	private int value;
	private String fieldNames;
	private boolean needSplite;
	
	private TitleField(int value, String fieldNames, boolean needSplite) {
		this.value = value;
		this.fieldNames = fieldNames;
		this.needSplite = needSplite;
	}

	public int getValue() {
		return value;
	}

	public String getFieldNames() {
		return fieldNames;
	}

	public boolean isNeedSplite() {
		return needSplite;
	}
	
	/**
	 * Codes 1 to 6 map to their constants; 0 and any other value, negatives included, return def.
	 */
	public static TitleField getTitleField(int value) {
		
		switch (value) {
			
			case 1:
				return TitleField.number;
			case 2:
				return TitleField.name;
			case 3:
				return TitleField.numberAndName;
			case 4:
				return TitleField.nameAndNumber;
			case 5:
				return TitleField.captionAndNumber;
			case 6:
				return TitleField.captionAndName;
		}
		return TitleField.def;
	}
}
