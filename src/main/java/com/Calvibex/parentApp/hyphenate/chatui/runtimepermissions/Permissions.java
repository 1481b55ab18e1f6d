/*
 * Three outcomes of a permission check, visible only inside this package.
 */
package com.Calvibex.parentApp.hyphenate.chatui.runtimepermissions;

/**
 * 权限结果
 *
 */
enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
