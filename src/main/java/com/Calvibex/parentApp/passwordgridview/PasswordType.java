package com.Calvibex.parentApp.passwordgridview;

public enum  PasswordType {
    /**数字键盘*/
    NUMBER,
    /**文字键盘*/
    TEXT,
    /**文字键盘密码可见*/
    TEXTVISIBLE,
    /**网络键盘*/
    TEXTWEB

}
