/*
 * Search screen: it fetches hot-search keywords from the server into a grid, and opens a
 * TitleListSearchFragment with an empty ring list when a keyword is tapped or typed text is
 * submitted. hottagKeys links the two paths, because the HTTP callback replaces it with the same
 * list the grid adapter shows, so a grid position indexes the matching keyword. The edit field
 * uses a text watcher to show a clear icon only while it has text. A touch listener clears the
 * text when a finger lifts near the field's right end. The back and search buttons and the grid
 * hide the soft keyboard before switching fragments.
 */
package com.ixdetro.ring.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.libary.activity.AbstractFragmentActivity;
import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.http.JsonHttpResponseHandler;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.adapt.TagSearchGridAdapt;
import com.ixdetro.ring.analysis.SendUtil;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.C;
import com.ixdetro.ring.util.JsonResolve;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 搜索页面
 */
public class SearchFragment extends AbstractRingFragment<MainActivity> {

    /**
     * Holds the hot keywords, but gets an adapter only after a non-empty response arrives, so
     * until then it shows no items.
     */
    private GridView searchGridView;
    private TagSearchGridAdapt adapt;

    /**
     * Starts empty and is replaced in onSuccess by the response list. Grid positions and this
     * list's indexes then refer to the same keywords.
     */
    private ArrayList<String> hottagKeys = new ArrayList<String>();
    protected ImageButton mainLeft;
    protected ImageButton mainRight;
    protected TextView mainTitle;
    private ImageButton searchButton;

    private EditText mSearchView;

    /**
     * Loaded in initView and shown at the right end of mSearchView only while the field holds
     * text.
     */
    private Drawable mIconSearchClear;
    /**
     * Shows or removes the right-hand clear icon as the field moves between empty and non-empty.
     */
    private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
        // True while the icon is hidden, matching the field's initial state, so the drawables are
        // reset only on a change of state and not on every keystroke.
        private boolean isnull = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "a" into an empty field gives non-empty text with isnull true, so
            // the icon is set and isnull becomes false. Typing "b" changes nothing, and deleting
            // both letters removes the icon again.
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    mSearchView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, null);
                    isnull = true;
                }
            } else {
                if (isnull) {
                    mSearchView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, mIconSearchClear, null);
                    isnull = false;
                }
            }
        }
    };
    /**
     * Treats a finger lifting on the right end of the field as a tap on the clear icon.
     */
    private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            switch (event.getAction()) {
                // Only ACTION_UP is checked. A tap counts when its X is beyond width minus 38
                // pixels and the field has text; for example, with a width of 400, X 370 clears
                // the field and X 350 does not.
                case MotionEvent.ACTION_UP:
                    // 获取EditText的文字部分X轴坐标(如果想获取Y轴坐标，则使用getY())
                    int curX = (int) event.getX();
                    // 判断触摸点是否在水平范围内
                    if (curX > (v.getWidth() - 38) && !TextUtils.isEmpty(mSearchView.getText())) {
                        mSearchView.setText("");
                        // While the EditText's own onTouchEvent handles this up event, the input
                        // type is held at TYPE_NULL, then the saved type is put back so the field
                        // keeps its normal input type.
                        int inputType = mSearchView.getInputType();// backup the input type
                        mSearchView.setInputType(InputType.TYPE_NULL);// disable
                        mSearchView.onTouchEvent(event);// call native handler
                        mSearchView.setInputType(inputType);// restore input
                        // type
                        consumed = true;
                    }
            }
            // Returning true only after a clear stops the event there; any other touch returns
            // false and goes on to the EditText's default handling.
            return consumed;
        }
    };

    /**
     * Looks up the grid, edit field and search button, and loads the clear drawable that the text
     * watcher uses.
     */
    @Override
    public void initView(View view) {
        searchGridView = (GridView) view.findViewById(R.id.saerchgrid);
        mSearchView = (EditText) view.findViewById(R.id.search_edit);
        mIconSearchClear = getResources().getDrawable(R.drawable.search_delete);
        searchButton = (ImageButton) view.findViewById(R.id.search_bunnton);
    }

    @Override
    protected void initHeadView(View view) {
        mainLeft = (ImageButton) view.findViewById(R.id.main_ib_left);
        mainRight = (ImageButton) view.findViewById(R.id.main_ib_right);
        mainTitle = (TextView) view.findViewById(R.id.main_title);
        // Sets the header title to the search string and the left button to the back arrow.
        mainTitle.setText(R.string.search);
        mainLeft.setImageResource(R.drawable.top_back);

    }

    @Override
    public void initListener() {
        // The keyboard is hidden while mSearchView is still attached, since hideInputMethod uses
        // its window token.
        mainLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                getMainActivity().removeFragment();
            }
        });

        // The position is used directly as an index into hottagKeys, which matches the adapter's
        // list after a successful load.
        searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideInputMethod();
                getMainActivity().addFragmentAddStack(
                        TitleListSearchFragment.newInstance(
                                new ArrayList<Ring>(), hottagKeys.get(position)));
            }
        });
        // An empty field shows a toast and stays on this page. Any other text, including text made
        // only of spaces, is passed unchanged as the search key.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                String key = mSearchView.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(context, R.string.search_tip1, Toast.LENGTH_SHORT).show();
                } else {
                    getMainActivity().addFragmentAddStack(
                            TitleListSearchFragment.newInstance(
                                    new ArrayList<Ring>(), key));
                }
            }
        });
        // The watcher and touch listener defined above are attached here.
        mSearchView.addTextChangedListener(tbxSearch_TextChanged);
        mSearchView.setOnTouchListener(txtSearch_OnTouch);
    }

    @Override
    public void initData() {
        // Requests the hot keywords with the activity's shared client. parseResponse converts the
        // body with JsonResolve, and onSuccess receives that list. A null or empty list leaves the
        // grid without an adapter and hottagKeys unchanged, and a failure does nothing.
        getAsyncHttpClient().get(
                context,
                C.URL.GET_HOT_SEARCH(),
                new JsonHttpResponseHandler<ArrayList<String>>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawResponse, ArrayList<String> response) {
                        if (response != null && response.size() > 0) {
                            adapt = new TagSearchGridAdapt(context, -1, response);
                            hottagKeys = response;
                            searchGridView.setAdapter(adapt);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, String rawData, ArrayList<String> errorResponse) {

                    }

                    @Override
                    protected ArrayList<String> parseResponse(
                            String responseBody) throws Throwable {
                        return JsonResolve.getHotSearch(responseBody);
                    }
                });

    }

    /**
     * The same client serves the hot-keyword request and the event sent in onDestroy.
     */
    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return getMainActivity().getClient();
    }

    /**
     * Casts the hosting activity to MainActivity.
     */
    @Override
    public AbstractFragmentActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_search_ring, container, false);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * tag: 隐藏输入法.
     */
    private void hideInputMethod() {
        // Uses the search field's window token, so it hides the keyboard opened for that field.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /**
     * This page has no item ID, so null is returned.
     */
    @Override
    public String getID() {
        return null;
    }

    /**
     * Fixed page name for this screen.
     */
    @Override
    public String getPageName() {
        return "search";
    }

    @Override
    public void onDestroy() {
        // Sends the pending events through SendUtil with this page's context and client before the
        // fragment finishes being destroyed.
        SendUtil.sendEvent(context, getAsyncHttpClient());
        super.onDestroy();
    }
}
