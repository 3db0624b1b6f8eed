/*
 * Group search screen. A keyword is taken first from the launching intent's "searchtext" extra and
 * later from SearchView submissions. It is posted with a page number and a page size of 20, and
 * the decoded Group array fills a pull-to-refresh list. The pageno field holds the paging state: a
 * new query or a pull-down resets it to 0, a pull-up keeps it, and each successful reply both
 * picks replace or append and advances it. Tapping a row opens GroupDetailActivity with that
 * group's id and name.
 */
package com.zalneren.chuanyue.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

//搜索群页面
public class SearchGroupActivity extends BaseActivity {
    private SearchView sv_searchgroup;
    private PullToRefreshListView lv_search;
    private QuickAdapter<Group> searchAdapter;
    private TextView tv_back;
    /**
     * Next page to request. It grows by one only on a successful reply, so after a failed request
     * the next pull-up asks for the same page again.
     */
    private int pageno = 0;
    private String keyword = "";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search_group);
        // The keyword is seeded from the same extra that setSearchView writes into the box, so the
        // first automatic search matches the visible text.
        keyword = getIntent().getStringExtra("searchtext");
    }

    @Override
    public void initView() {
        sv_searchgroup = (SearchView) findViewById(R.id.sv_searchgroup);
        setSearchView();

        tv_back = (TextView) findViewById(R.id.back);
        lv_search = (PullToRefreshListView) findViewById(R.id.lv_search);

        // Each row shows one Group's name, member count, introduction and logo URL.
        searchAdapter = new QuickAdapter<Group>(mContext, R.layout.item_group_listview) {
            @Override
            protected void convert(BaseAdapterHelper helper, Group item) {
                helper.setText(R.id.tv_groupname, item.getGroupname());
                helper.setText(R.id.tv_group_user_count, item.getMembercount());
                helper.setText(R.id.tv_group_introduction, item.getIntroduction());
                helper.setImageUrl(R.id.img_header_icon, item.getGrouplogo());
            }
        };

        lv_search.setAdapter(searchAdapter);

        // The first search runs at once with pageno 0, before the query and refresh listeners
        // below are attached.
        requestSearchData();

        sv_searchgroup.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String text) {
                // A submitted query restarts paging, so its reply replaces the list instead of
                // being appended to old results. Returning false lets SearchView also carry out
                // its default handling.
                keyword = text;
                pageno = 0;
                requestSearchData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                return false;
            }
        });

        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 0, and that reply replaces every row.
                pageno = 0;
                requestSearchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page pageno points at. For example, after two successful
                // loads pageno is 2, and that reply is appended.
                requestSearchData();

            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent intent = new Intent(mContext, GroupDetailActivity.class);
                // Click positions count the pull-to-refresh header row, so position - 1 is the
                // adapter index: the first group arrives as position 1.
                intent.putExtra("groupid", searchAdapter.getItem(position - 1).getGroupid());
                intent.putExtra("groupname", searchAdapter.getItem(position - 1).getGroupname());
                startActivity(intent);

            }
        });
    }

    @Override
    public void setListener() {
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
        }
    }

    @SuppressLint("NewApi")
    private void setSearchView() {
        // SearchView keeps its text field as an internal child, so the field's framework id is
        // resolved by resource name to reach it and restyle it.
        int id = sv_searchgroup.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) sv_searchgroup.findViewById(id);
        textView.setTextColor(Color.parseColor("#C7C7C7"));
        textView.setBackground(getResources().getDrawable(R.drawable.bg_no_border));
        EditText mEdit = (EditText) sv_searchgroup.findViewById(id);

        if (mEdit != null) {
            mEdit.setHintTextColor(Color.parseColor("#C7C7C7"));// To change hint text color
            mEdit.setTextColor(Color.parseColor("#C7C7C7"));// To change text color

            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mEdit.setBackground(getResources().getDrawable(R.drawable.bg_no_border));

            mEdit.setText(getIntent().getStringExtra("searchtext"));
        }

    }

    private void requestSearchData() {


        RequestParams params = new RequestParams();
        params.put("session_id", ChuanYueUtil.getSessionId(mContext));
        params.put("key", Consts.HTTP_KEY);
        params.put("keyword", keyword);// 搜索关键字
        // Pages are counted from 0, with a fixed 20 groups per request.
        params.put("pageno", pageno);
        params.put("pagesize", 20);

        LogHelper.i("searchgroup", "keyword=" + keyword + ", pageno=" + pageno);

        AsyncHttpHelper.httpPost(URLConstants.URL_GROUP_SEARCH_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                Type type = new TypeToken<CyResponse<Group[]>>() {
                }.getType();
                CyResponse<Group[]> cyResponse = JsonUtils.json2bean(arg2, type);
                if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
                    // pageno is read when the reply arrives, not when the request was sent. Page 0
                    // replaces all rows and any later page is appended. A reply that fails to
                    // decode or carries another code leaves both the list and pageno unchanged.
                    if (pageno == 0) {
                        searchAdapter.replaceAll(new ArrayList<Group>(Arrays.asList(cyResponse.getData())));
                    } else {
                        searchAdapter.addAll(new ArrayList<Group>(Arrays.asList(cyResponse.getData())));
                    }
                    pageno++;
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // 请求错误
                lv_search.onRefreshComplete();
            }

            @Override
            public void onFinish() {

                // onFinish runs after both success and failure, so the refresh indicator is
                // cleared either way.
                lv_search.onRefreshComplete();
                super.onFinish();
            }
        });
    }
}
