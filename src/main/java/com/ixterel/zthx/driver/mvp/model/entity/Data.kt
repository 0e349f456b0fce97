/*
 * Plain data holder of nullable string fields that all default to null, so it can be built with no
 * arguments or only partly filled.
 */
package com.ixterel.zthx.driver.mvp.model.entity

data class Data(var id: String? = null,
                var name: String? = null,
                var invId: String? = null,
                var invCode: String? = null,
                var invName: String? = null,
                var pkOrg: String? = null,
                var orgName: String? = null,
                var serverUrl: String? = null)
