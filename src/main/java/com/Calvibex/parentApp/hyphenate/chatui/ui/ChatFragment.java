package com.Calvibex.parentApp.hyphenate.chatui.ui;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 环信聊天界面的内容（参数 userId 等由 ChatActivity 传入）
 */
public class ChatFragment extends EaseChatFragment {
}
