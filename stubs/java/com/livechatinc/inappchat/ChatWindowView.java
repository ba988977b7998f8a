// Stand-in for LiveChat's chat window: a full-screen view with a line naming the licence, group and visitor; no chat service behind it.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatWindowView extends FrameLayout {
    private final TextView line;
    private ChatWindowConfiguration configuration;

    private ChatWindowView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        line = new TextView(context);
        line.setTextColor(Color.BLACK);
        addView(line);
        setVisibility(GONE);
    }

    public static ChatWindowView createAndAttachChatWindowInstance(Activity activity) {
        ChatWindowView view = new ChatWindowView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setUpWindow(ChatWindowConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Only writes the settings into the text line; the library's initialize loads the chat page
     * into a web view.
     */
    public void initialize() {
        line.setText("LiveChat " + configuration.licence + ", group " + configuration.group + ": "
                + configuration.visitorName + " <" + configuration.visitorEmail + ">");
    }

    public void showChatWindow() {
        setVisibility(VISIBLE);
    }
}
