/*
 * Callback fired when a password change ends, receiving old and new passwords.
 */
package com.Calvibex.parentApp.myinterface;

public interface ChangePswListener {
    /**密码修改结束事件*/
    public void onChange(String oldPassword,String newPassword);
}
