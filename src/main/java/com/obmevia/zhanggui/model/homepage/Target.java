/*
 * Plain holder of three public strings: label, style and target.
 */
package com.obmevia.zhanggui.model.homepage;

public class Target {

	public String label;
	public String style;
	public String target;
}
