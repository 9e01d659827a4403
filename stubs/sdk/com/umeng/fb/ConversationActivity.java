// Stand-in for the Umeng feedback SDK (com.umeng.fb), which can't be had here: its replies live on Umeng's servers.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The feedback screen: a plain page saying that feedback can't be sent from here. */
public class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText("意见反馈\n\n反馈服务不可用，请拨打客服电话。");
        setContentView(text);
    }
}
