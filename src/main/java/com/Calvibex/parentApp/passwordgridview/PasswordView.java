/*
 * Package-private contract for a password entry widget: set, read and clear text, pick keyboard
 * type, toggle visibility, and register a change listener.
 */
package com.Calvibex.parentApp.passwordgridview;

 interface PasswordView {

    void setPassword(String password);

    void clearPassword();

    String getPassWord();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

    void setPasswordVisibility(boolean visible);

    void setPasswordType(PasswordType passwordType);

    void togglePasswordVisibility();
}
