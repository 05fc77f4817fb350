/*
 * Runs a keyword news search and pages through the results in a list. Pressing Enter in the search
 * box marks the list for replacement, resets the paging offset and calls doSearch, which reads the
 * keyword and hands it, with the offset, to getDatas. getDatas starts a SearchAsyncTask when the
 * network is up. The task's onPostExecute moves offset forward, merges the returned items into the
 * shared beans list and points the adapter at it. When the list asks for more, loadmore repeats
 * getDatas with the stored keyword and the current offset, so new items are appended rather than
 * replacing the old ones.
 */
package cn.privatix.jwydt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.privatix.jwydt.NewsDetailActivity;
import cn.privatix.jwydt.R;
import cn.privatix.jwydt.adapter.NewsListViewAdapter;
import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.bean.UserBean;
import cn.privatix.jwydt.sqlite.NewsDBManager;
import cn.privatix.jwydt.view.SearchListView;

import com.shoudu.cms.Content;
import com.shoudu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements SearchListView.ILoadMore {

    private View mView;
    private ProgressBar progressbar;
    private EditText searchEditText;
    private SearchListView listView;
    private NewsListViewAdapter adapter;
    private TextView searchTextView;
    private TextView mClearTextView;
    /**
     * Set true by each Enter-key search so the next result replaces beans instead of appending to
     * it; onPostExecute sets it back to false after clearing.
     */
    private Boolean beansclear;
    /**
     * Keyword of the last search started with Enter; loadmore reuses it, so paging keeps the same
     * query even after the box is edited.
     */
    private String keyword;

    /**
     * Offset sent with the next request; it is reset to 0 for a new search and advanced from each
     * response's nextoffset or count.
     */
    private int offset = 0;

    /**
     * Taken from getContext() at the end of initView; getDatas needs it for the network check and
     * the toast, so getDatas must not run before the view is built.
     */
    Context context;
    int totalItemCount;
    int lastVisiableItem;

    /**
     * Results gathered across pages; the adapter is handed this same list, so it is changed in
     * place.
     */
    private List<NewsBean> beans = new ArrayList<NewsBean>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.search_fragment,container,false);
        initView();
        return mView;
    }

    /**
     * The label argument is not used; every call returns a new fragment with no arguments.
     */
    public static SearchFragment newInstance(CharSequence label){
        return new SearchFragment();
    }

    private String tag = "";

    private void initView(){
        searchEditText = (EditText) mView.findViewById(R.id.search_edittext);

        listView = (SearchListView) mView.findViewById(R.id.searchListView);
        // Registers this fragment so the list calls loadmore when it needs the next page.
        listView.setmILoadMore(this);

        progressbar = (ProgressBar) mView.findViewById(R.id.search_loading_progressbar);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press fires once; other
                // keys return false and reach the box as usual.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    progressbar.setVisibility(View.VISIBLE );
                    // The flag and the offset are set before doSearch so that the first page of
                    // the new query replaces the old results.
                    beansclear = true;
                    offset = 0;
                    hideKeyboard(getActivity());
                    v.clearFocus();
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(mTextWatcher);

        mClearTextView = (TextView) mView.findViewById(R.id.clear);

        mClearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which resets offset and hides the
                // list.
                searchEditText.setText(null);
                v.setVisibility(View.INVISIBLE);
            }
        });

        context = getContext();
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // This local keyword shadows the field; the field changes only when a search is
            // started.
            String keyword = searchEditText.getText().toString();

            // Non-empty text shows the clear button. Emptied text resets offset and hides the
            // result list, while the clear button is hidden only by its own click handler.
            if (keyword != null && !keyword.equals("")) {
                mClearTextView.setVisibility(View.VISIBLE);
            } else {
                offset = 0;
                listView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void hideKeyboard(Activity activity) {
        //隐藏键盘
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
    }

    private void doSearch() {
        keyword = searchEditText.getText().toString();
        // An empty keyword sends no request and hides the spinner again.
        if(keyword != null && !keyword.equals("")){
            // offset is forced to 0 here as well, so a search started this way always begins at
            // the first page.
            offset = 0 ;
            getDatas(keyword,offset);
        }else{
            progressbar.setVisibility(View.GONE);
        }
        // The listener is set again on each search; it reads the news id and title from the
        // clicked row's ViewHolder tag and passes them as the newsid and title extras to the
        // detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsListViewAdapter.ViewHolder vh = (NewsListViewAdapter.ViewHolder) view.getTag();
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newsid", vh.newsid.getText());
                intent.putExtra("title", vh.title.getText());
                startActivity(intent);
            }
        });
    }

    /**
     * Without a network connection no task starts: the spinner is hidden and a short no-network
     * toast is shown. The offset goes to the task as a string, after the keyword.
     */
    public void getDatas(String keyword,int offset) {

        if(NetworkUtils.isNetworkConnected(context)){
            new SearchAsyncTask(context).execute(keyword,String.valueOf(offset));
        }else{
        progressbar.setVisibility(View.GONE);
        Toast.makeText(context,R.string.nonet,Toast.LENGTH_SHORT).show();
        }
    }

    public class SearchAsyncTask extends AsyncTask<String, Void, Map> {
        Context context;
        UserBean bean;
        public SearchAsyncTask(Context context){

            this.context = context;
        }

        @Override
        protected Map doInBackground(String... params) {
            // params[0] is the keyword, sent under tag, and params[1] is the offset string;
            // BeantUtils.genData turns the reply into the map that onPostExecute reads.
            Map map = new HashMap<String, String>();
            map.put("offset", String.valueOf(params[1]));
            map.put("tag",params[0]);

            String json = Content.search(map);
            Map result = BeantUtils.genData(json);

            return result;
        }

        @Override
        protected void onPostExecute(Map result) {
            // A result that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            // A null result ends the list's loading state and hides the footer and the spinner,
            // leaving beans and offset unchanged.
            if(result == null){
                listView.setLoading(false);
                listView.getFooter().setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
            }else{
                int nextoffset = 0;
                int count = Integer.valueOf((String)result.get("count"));
                if(result != null){
                    nextoffset = Integer.valueOf((String)result.get("nextoffset"));
                    Log.i("info","--before "+nextoffset);
                }

                // A nextoffset of 0 means advance by count: from offset 20 with count "10" the
                // offset becomes 30. Any other nextoffset, say "30", is used directly.
                if(nextoffset == 0){
                    offset += count;
                }else{
                    offset = nextoffset;
                }


                List<NewsBean> list = (List<NewsBean>) result.get("items");
                // beansclear is set only by the Enter handler, so the first page of a new search
                // replaces the old results while loadmore pages are appended.
                if(beansclear)
                {
                    beans.clear();
                    beansclear = false;
                }

                beans.addAll(list);
                progressbar.setVisibility(View.GONE);

                // An empty list at offset 10 counts as no match. For example, a new search whose
                // reply has nextoffset "10" and no items resets offset to 0, empties the adapter,
                // hides the list and shows a toast.
                if(beans.size() == 0 && offset == 10)
                {
                    offset =0;
                    if(adapter != null){
                        adapter.setBeans(null);
                        adapter.notifyDataSetChanged();
                    }
                    listView.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(),R.string.no_match_datas,Toast.LENGTH_SHORT).show();
                }
                if(beans.size() != 0){
                    // The first non-empty result creates the adapter over beans; later ones clear
                    // the adapter, hand beans back to it and refresh, so the list redraws with the
                    // merged items.
                    if(adapter == null){
                        listView.setVisibility(View.VISIBLE );
                        adapter = new NewsListViewAdapter(getContext(), beans);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.setBeans(null);
                        adapter.notifyDataSetChanged();

                        listView.setVisibility(View.VISIBLE );
                        adapter.setBeans(beans);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The loading state and the footer are reset after every non-null result, just as
                // on the null path.
                listView.setLoading(false);
                listView.getFooter().setVisibility(View.GONE);

            }
        }
    }

    /**
     * Writes each given bean to the local news database, with one addSafity call per bean.
     */
    public void saveToDb(List<NewsBean> beans) {//保存到数据库

        NewsDBManager nb = new NewsDBManager(context);
        for(NewsBean bean : beans){
            nb.addSafity(bean);
        }
    }

    @Override
    public void loadmore() {
        getDatas(keyword, offset);
    }
}
