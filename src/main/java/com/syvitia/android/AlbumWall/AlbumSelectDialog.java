/*
 * Bottom-anchored dialog offering share, cancel and, when the constructor flag is set, delete for
 * an album. Choices are not returned to the caller: share and delete dismiss the dialog and send
 * an "album_setting" broadcast through AppContext whose bundle carries "share" or "delete" under
 * the same key. Callers should open it with showDialog rather than show so the window gets the
 * pull animation, bottom gravity and ignores outside touches.
 */
package com.syvitia.android.AlbumWall;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.teacher.R;

public class AlbumSelectDialog extends AlertDialog implements android.view.View.OnClickListener {
    private Context mComtext;
    private TextView tv_pop_delete, tv_pop_share, tv_pop_cannel;
    /**
     * Set only in the constructor and read in onCreate, which decides whether delete is offered.
     */
    private boolean misdelete = false;
    public AlbumSelectDialog(Context context ,boolean isdelete) {
        super(context);
        this.mComtext = context;
        misdelete = isdelete;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_album_select);
        tv_pop_delete = (TextView) findViewById(R.id.tv_pop_delete);
        tv_pop_share = (TextView) findViewById(R.id.tv_pop_share);
        tv_pop_cannel = (TextView) findViewById(R.id.tv_pop_cannel);
        tv_pop_share.setOnClickListener(this);
        tv_pop_cannel.setOnClickListener(this);
        // Delete gets its own listener only when shown, which is why the onClick switch has no
        // delete case; GONE keeps the hidden row from taking space.
        if (misdelete) {
            tv_pop_delete.setVisibility(View.VISIBLE);
            tv_pop_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("album_setting", "delete");
                    AppContext.getInstance().sendBroadcast("album_setting", 1048581, bundle);
                }
            });
        }else{
            tv_pop_delete.setVisibility(View.GONE);
        }

    }
    /**
     * Window animation, gravity and outside-touch behaviour are set before show(), so touching
     * outside never closes the dialog.
     */
    public void showDialog() {
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.AnimPull);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        mWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        show();
    }
    public void onClick(View v) {
        int id = v.getId();
        // Share sends the same action and code as delete, so receivers must read the bundle's
        // "album_setting" string to tell them apart; cancel only dismisses.
        switch (id) {
            case R.id.tv_pop_cannel:
                dismiss();
                break;
            case R.id.tv_pop_share:
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("album_setting", "share");
                AppContext.getInstance().sendBroadcast("album_setting", 1048581, bundle);
                break;
        }
    }
}
