/*
 * Marker interface for models, used only as BasePresenter's model type bound.
 */
package com.ixterel.zthx.driver.common.base

interface IModel
