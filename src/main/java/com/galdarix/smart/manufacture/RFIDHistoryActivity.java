/*
 * Shows the RFID history as a list in a RecyclerView. initViewsAndEvents binds an adapter to the
 * shared mDatas list. initData then fetches the history once, hands the result to the adapter, and
 * shows a formatted failure toast when the request fails or returns an error.
 */
package com.galdarix.smart.manufacture;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galdarix.smart.manufacture.adapter.RFIDHistoryListAdapter;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;
import com.galdarix.smart.manufacture.entity.RFIDHistoryItem;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.http.ZhiZaoApiResult;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RFIDHistoryActivity extends BaseAppToolbarActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    List<RFIDHistoryItem> mDatas = new ArrayList<>();
    private RFIDHistoryListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rfid_history;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setToolbarTitle(R.string.rfid_history);
        // The adapter starts with the empty mDatas list and gets its rows only when setDatas runs
        // after the request returns.
        mAdapter = new RFIDHistoryListAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        HttpServiceManager.getInstance().getRFIDHistory()
                .subscribe(new Consumer<ZhiZaoApiResult<List<RFIDHistoryItem>>>() {
                    @Override
                    public void accept(ZhiZaoApiResult<List<RFIDHistoryItem>> listZhiZaoApiResult) throws Exception {
                        // On an unsuccessful result the list keeps its current rows and the
                        // server's message goes into the rfid_history_failure format string.
                        if (listZhiZaoApiResult.isSuccess()) {
                            mAdapter.setDatas(listZhiZaoApiResult.getData());
                        } else {
                            showToast(String.format(getString(R.string.rfid_history_failure), listZhiZaoApiResult.getMsg()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Transport errors use the same format string, filled with the exception
                        // message instead of a server message.
                        showToast(String.format(getString(R.string.rfid_history_failure), throwable.getMessage()));
                    }
                });
    }
}
