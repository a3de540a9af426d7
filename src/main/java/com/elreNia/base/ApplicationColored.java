package com.elreNia.base;

/**
 * Pairs an application with an int colour. Both can be replaced after construction.
 */
public class ApplicationColored {

	
	Application app;
	int color;
	/**
	 * @return the app
	 */
	public Application getApp() {
		return app;
	}
	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}
	/**
	 * @param app the app to set
	 */
	public void setApp(Application app) {
		this.app = app;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(int color) {
		this.color = color;
	}
	public ApplicationColored(Application app, int color){
		this.app = app;
		this.color = color;
	}
	
		
	
}
