package com.elreNia.base;

/**
 * The saved look of one home-screen widget: the style class name, the widget id, four colours,
 * the background opacity in percent (0 to 100) and the font scale. toString gives the record that
 * util/FileUtil stores, the eight fields joined by '#' in constructor order, which
 * FileUtil.readWidgetConfiguration parses back into the same WidgetUnit.
 */
public class WidgetUnit {

	private String className;
	private int widgetId;
	private int mainAccentuateColor;
	private int accentuateColor;
	private int standardColor;
	private int backgroundColor;
	private int transparency;
	private float fontSize;

	public WidgetUnit(String className, int widgetId, int mainAccentuateColor, int accentuateColor,
			int standardColor, int backgroundColor, int transparency, float fontSize) {
		this.className = className;
		this.widgetId = widgetId;
		this.mainAccentuateColor = mainAccentuateColor;
		this.accentuateColor = accentuateColor;
		this.standardColor = standardColor;
		this.backgroundColor = backgroundColor;
		this.transparency = transparency;
		this.fontSize = fontSize;
	}

	/**
	 * The simple name of the style class (IWidgetLayout.getClassName) that draws this widget.
	 */
	public String getClassName() {
		return className;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public int getMainAccentuateColor() {
		return mainAccentuateColor;
	}

	public int getAccentuateColor() {
		return accentuateColor;
	}

	public int getStandardColor() {
		return standardColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTransparency() {
		return transparency;
	}

	public float getFontSize() {
		return fontSize;
	}

	@Override
	public String toString() {
		return new StringBuilder(className).append('#').append(widgetId)
				.append('#').append(mainAccentuateColor)
				.append('#').append(accentuateColor)
				.append('#').append(standardColor)
				.append('#').append(backgroundColor)
				.append('#').append(transparency)
				.append('#').append(fontSize).toString();
	}
}
