/*
 * Empty marker interface with no methods, so implementing it adds no obligations.
 */
package com.obmevia.zhanggui.mvp_frame.model;

public interface IModel {}
