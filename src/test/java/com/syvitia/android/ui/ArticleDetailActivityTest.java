/*
 * Loads an article list from the stub server through the app's own HTTP manager and parses it with
 * Gson into IssueHandler. It takes the first article and opens ArticleDetailActivity with it. The
 * test then checks the page address, fetches that address itself to confirm the content, and
 * closes the loading dialog by reporting the page as finished. Last, it uses two share options in
 * turn, each ending in the toast the screen shows when sharing cannot complete.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Article;
import com.syvitia.android.net.handler.IssueHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.SharedOptionDialog;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** Reading a parenting-news article in the web view and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsAndSharesAnArticle() throws Exception {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The request's only parameter is last_id, set to 0.
        params.put("last_id", "0");
        // The first group in the response's data, then the first article in that group.
        Article article = new Gson().fromJson(AppContext.getInstance().mHomeNetManager
                .sendHttpGetRequest("/api/v1704t/cp", params), IssueHandler.class).data.get(0).data.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_content_url", article);
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        assertEquals("育儿资讯", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        // the page loads in the web view; the loading dialog closes when it has finished
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The web view is taken as the first child of main_content, since it is not looked up by
        // id.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.main_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/files/cp/9103.html", shadowOf(page).getLastLoadedUrl());
        // the server answers that address with the article's page
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("<h1>" + article.getTitle() + "</h1>"));
        // Robolectric's web view loads nothing, so the client's onPageFinished is called by hand;
        // this is what closes the loading dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(loading.isShowing());

        activity.findViewById(R.id.iv_share).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Tapping share opens the screen's own SharedOptionDialog.
        assertTrue(options instanceof SharedOptionDialog);
        options.findViewById(R.id.tv_shared_weixin).performClick();
        // The toast comes after the share attempt, so the test waits for it instead of asserting
        // at once.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "没有安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Share is tapped again, and the second option is taken from the latest dialog.
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shared_QQ).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "分享失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
