// Stand-in for the QQ open SDK (com.tencent.tauth), which can't be had here: no QQ app is installed.
package com.tencent.tauth;

/** The outcome of a QQ or Qzone share. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
