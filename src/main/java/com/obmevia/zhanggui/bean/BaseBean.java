/*
 * Empty Serializable type with no fields.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
