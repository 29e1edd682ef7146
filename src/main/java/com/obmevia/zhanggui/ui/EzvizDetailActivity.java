/*
 * Declares an empty class with no fields or methods.
 */
package com.obmevia.zhanggui.ui;

public class EzvizDetailActivity
{
}
