package com.ixterel.zthx.driver.common.base

/**
 * 所有 Model 的基类; 请求经 Api 单例创建。
 */
open class BaseModel : IModel
