/*
 * Searches questions by keyword and pages through the results in a pull-to-refresh list. The
 * search button is enabled only while the field holds non-whitespace text; pressing it saves the
 * key, resets the page number to 0, sends a search request and empties the list. Results do not
 * come back from the request call but arrive later as a "qa_search" broadcast carrying a
 * QaHandler, whose action type tells a first search from a next page. mCurrentPageNumber counts
 * the pages loaded, so each pull from the end asks for the next one.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.net.handler.QaHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.QaDetailActivity;
import com.syvitia.android.ui.adapter.QaFragmentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.TreeMap;

public class QaSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView mQaContentLv;
    private QaFragmentAdapter mAdapter;
    private EditText mSearchKeyEt;
    private Button mSearchBtn;
    private View searchLayout;
    private JzDefaultPageUtils mDefaultPageUtils;
    /**
     * Number of result pages loaded so far; it is sent as "p", so after the first page (value 1) a
     * pull asks for p=1.
     */
    private int mCurrentPageNumber = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_qa;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
        mQaContentLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_qa_content);

        searchLayout = viewcontainer.findViewById(R.id.jz_ll_search);
        mSearchKeyEt = (EditText) viewcontainer.findViewById(R.id.jz_et_search_key);
        mSearchBtn = (Button) viewcontainer.findViewById(R.id.jz_bt_search);
        mSearchBtn.setEnabled(false);
        mSearchBtn.setOnClickListener(this);
        searchLayout.setVisibility(View.VISIBLE);
        mSearchKeyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input keeps the button disabled, though onClick later uses the
                // raw, untrimmed text.
                if (s.toString().trim().length() > 0) {
                    mSearchBtn.setEnabled(true);
                } else {
                    mSearchBtn.setEnabled(false);
                }
            }
        });
        initListView();
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The pan mode keeps the search field on screen when the soft keyboard opens, rather than
        // resizing the layout.
        mCurrentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A null type is passed because search results are not tied to the newest or mine tab.
        mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, null);
        mQaContentLv.setAdapter(mAdapter);
    }


    /**
     * Keyword of the last search; it stays empty until the button is pressed, which turns pulls
     * into no-ops.
     */
    private String key = "";

    private void initListView() {
        mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // With no search done yet there is nothing to page, so the pull indicator is
                // simply closed.
                if (!TextUtils.isEmpty(key)) {
                    getQaBySearchKey(key, true);
                } else {
                    mQaContentLv.onRefreshComplete();
                }
            }

        };
        mQaContentLv.setOnRefreshListener(onRefreshListener);
        mQaContentLv.setOnItemClickListener(this);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("qa_search");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // The default pages are hidden for any broadcast before the result is examined.
        mDefaultPageUtils.goneALl();
        if ("qa_search".equalsIgnoreCase(action)) {
            mQaContentLv.onRefreshComplete();
            if (bundle != null) {
                QaHandler handler = (QaHandler) bundle.get("qa_search");
                if (handler != null && handler.code == 0) {
                    if (handler.data != null && handler.data.size() > 0) {
                        mDefaultPageUtils.goneALl();
                        mAdapter.appendQas(handler.data);
                        mAdapter.notifyDataSetChanged();
                        // A first search sets the count to 1 and a next page adds one, for example
                        // 1 then 2 after one successful pull; empty or failed results leave it
                        // unchanged.
                        if (type == Config.RequestAction.QA_SEARCH) {
                            mCurrentPageNumber = 1;
                        } else if (type == Config.RequestAction.QA_SEARCH_NEXTPAGE) {
                            mCurrentPageNumber++;
                        }
                    } else if (mAdapter.datas.size() == 0) {
                        mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_question);
                    } else {
                        mDefaultPageUtils.showNoNetWork();
                    }
                } else {
                    mDefaultPageUtils.showNoNetWork();
                }

            }
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one ahead of adapter indices, as in QaFragment.
        Qa qa = (Qa) mAdapter.getItem(position - 1);
        Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
        intent.putExtra("qa_id", qa.getQa_post_id().intValue());
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jz_bt_search) {
            key = mSearchKeyEt.getEditableText().toString();
            // a new search starts from the first page
            mCurrentPageNumber = 0;
            getQaBySearchKey(key, false);
            // The old results are removed so the new search's pages are appended to an empty list.
            mAdapter.datas.clear();
            mAdapter.notifyDataSetChanged();
            mDefaultPageUtils.showProgressBar();
        }
    }

    /**
     * Sends the keyword and current page number; the action code only marks whether the reply,
     * delivered by broadcast, is a first page or a further one.
     */
    public void getQaBySearchKey(String searchKey, boolean requestNextPage) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("q", searchKey);
        params.put("p", mCurrentPageNumber + "");
        if (requestNextPage) {
            AppContext.getInstance().mNetManager.sendGetRequest("/api/v1704t/qa/search", params, Config.RequestAction.QA_SEARCH_NEXTPAGE);
        } else {
            AppContext.getInstance().mNetManager.sendGetRequest("/api/v1704t/qa/search", params, Config.RequestAction.QA_SEARCH);
        }

    }
}
