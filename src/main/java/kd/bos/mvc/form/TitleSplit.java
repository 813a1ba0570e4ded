/*
 * Lists the separators placed between title fields, each keyed by a numeric code.
 */
package kd.bos.mvc.form;

public enum TitleSplit {

	/**
	 * 逗号
	 */
	comma(0, ","),

	/**
	 * 下划线
	 */
	underline(1, "_"),

	/**
	 * 斜杠
	 */
	slash(2, "/"),

	/**
	 * 空格 
	 */
	space(3, " "),

	/**
	 * 括号 
	 */
	bracket(4, "(%s)");

	private int value;

	private String split;

	private TitleSplit(int value, String split) {
		this.value = value;
		this.split = split;
	}

	public int getValue() {
		return value;
	}

	public String getSplit() {
		return split;
	}

	/**
	 * Code 0 and any unknown code give the comma. Code 4 gives "(%s)", a format pattern with a
	 * placeholder rather than a plain separator.
	 */
	public static String getTitleFieldSplit(int value) {
		switch (value) {
		case 1:
			return underline.getSplit();
		case 2:
			return slash.getSplit();
		case 3:
			return space.getSplit();
		case 4:
			return bracket.getSplit();
		default:
			return comma.getSplit();
		}
	}
}
