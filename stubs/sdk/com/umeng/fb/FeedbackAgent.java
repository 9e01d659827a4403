// Stand-in for the Umeng feedback SDK (com.umeng.fb), which can't be had here: its replies live on Umeng's servers.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/** Opens the feedback screen, a plain one that sends nothing. */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
