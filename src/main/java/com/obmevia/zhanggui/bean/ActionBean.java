package com.obmevia.zhanggui.bean;

/**
 * An SMS template class or a template (TemplateActivity). For templates template_class_id holds the
 * template id; for history entries className holds the time.
 */
public class ActionBean {

	private String className;
	private String template_class_id;
	private String reserved;
	private String content;
	private String icon;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTemplate_class_id() {
		return template_class_id;
	}

	public void setTemplate_class_id(String template_class_id) {
		this.template_class_id = template_class_id;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
