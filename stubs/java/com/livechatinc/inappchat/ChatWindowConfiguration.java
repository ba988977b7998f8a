// Stand-in for LiveChat's chat window settings: the licence, group and visitor that ChatWindowView shows.
package com.livechatinc.inappchat;

import java.util.Map;

public final class ChatWindowConfiguration {
    final String licence;
    final String group;
    final String visitorName;
    final String visitorEmail;

    /**
     * customParams is ignored here; LiveChat keeps them for the chat.
     */
    public ChatWindowConfiguration(String licence, String group, String visitorName, String visitorEmail,
                                   Map<String, String> customParams) {
        this.licence = licence;
        this.group = group;
        this.visitorName = visitorName;
        this.visitorEmail = visitorEmail;
    }
}
