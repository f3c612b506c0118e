/*
 * Pairs an app id with a role name as read-only values.
 */
package com.galdarix.smart.manufacture.entity

/**
 * Open, so subclasses may extend it.
 */
open class Role(
    //app名称id
    val appId: String,
    //角色名称
    val role: String
)
