/*
 * Shows the signed-in user's journey history as a paged list grouped under pinned date headers,
 * with a switch that saves whether journeys are recorded. loadJourneys asks the presenter for the
 * current page. The presenter answers through onDataLoaded, which closes the refresh or load-more
 * gesture and advances page on success, and through onJourney, which appends grouped rows.
 * Pull-to-refresh resets page to the start before loading, while load-more reuses page as
 * onDataLoaded left it. A long press opens a delete popup and then a confirm dialog, and the
 * presenter reports back through onDelete with the row position to remove.
 */
package com.zalredor.drivingrecorder.activity;

import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AccountManager;
import app.core.Navigator;
import app.prefs.PreferencesManager;
import app.presenter.JourneyPresenter;
import app.util.AppUtils;
import app.util.DateUtils;
import app.view.contract.JourneyView;
import app.view.contract.SelectionListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.divider.MaterialDividerItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.HisJourneyAdapter;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.JourneyBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;

import com.getkeepsafe.taptargetview.TapTarget;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史行程界面
 */
public class HisJourneyActivity extends AppBaseActivity<SelectionListener> implements JourneyView {

    /**
     * 起始页码
     */
    private static final int START_PAGE = 1;

    /**
     * 列表控件
     */
    public RecyclerView recyclerView;

    /**
     * 刷新控件
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * 行程记录开关控件
     */
    public SwitchCompat recordSwitch;

    /**
     * 空数据提示控件
     */
    public TextView emptyText;

    /**
     * 列表适配器
     */
    public HisJourneyAdapter adapter;

    /**
     * 页码
     */
    public int page;

    /**
     * 上一个分组的日期
     */
    public String lastDate;

    /**
     * 当前分组头部
     */
    public SoftReference<HisJourneyAdapter.JourneySection> currentHeader;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_his_journey;
    }

    @Override
    public void initVariables() {
        // page is the next page to request; only a successful onDataLoaded moves it forward, and
        // refresh sets it back to START_PAGE.
        page = START_PAGE;
        // onJourney compares each journey's formatted day with lastDate to decide when a new
        // header starts, and resets it whenever the first page arrives.
        lastDate = "";
    }

    public final void initTitle() {
        // The title container is padded by the system bar height so the title sits below the
        // status bar.
        int statusHeight = getSystemBarHeight();
        findViewById(R.id.title_container).setPadding(0, statusHeight, 0, 0);
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(getString(R.string.title_his_journey));
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // setupAdapter creates adapter and emptyText, which loadJourneys and onJourney write to
        // later.
        initTitle();
        recyclerView = findViewById(R.id.list_recycle_view);
        recordSwitch = findViewById(R.id.record_switch);
        recordSwitch.setOnClickListener(createToggleListener());
        setupAdapter();
        setupRefresh();
    }

    /**
     * 创建开关监听器
     *
     * @return 开关监听器
     */
    public final View.OnClickListener createToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.record_switch:
                        // 如果切换了开关，则保存选择结果
                        boolean record = recordSwitch.isChecked();
                        boolean result = PreferencesManager.getInstance()
                                .setRecordJourneyEnabled(mContext, record);
                        // There are three outcomes. Saved and on shows the enabled toast, and
                        // saved and off shows the disabled toast. If saving fails, the switch is
                        // forced off whichever way it was turned.
                        if (result && record) {
                            // 开启
                            showToastCenter("已开启，将在录像过程中自动记录位置信息");
                        } else if (result) {
                            // 关闭
                            showToastCenter("已关闭，将不再记录您的位置信息");
                        } else {
                            // 失败
                            recordSwitch.setChecked(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    public final void setupAdapter() {
        // 数据适配器初始化
        adapter = new HisJourneyAdapter(mContext);
        // 设置列表界面
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // 分割线
        MaterialDividerItemDecoration decoration =
                new MaterialDividerItemDecoration(mContext, MaterialDividerItemDecoration.VERTICAL);
        decoration.setDividerColor(mRes.getColor(R.color.divider_color));
        recyclerView.addItemDecoration(decoration);
        // 粘性悬停
        PinnedHeaderItemDecoration headerItemDecoration =
                new PinnedHeaderItemDecoration.Builder(adapter.getStickyHeaderId()).create();
        recyclerView.addItemDecoration(headerItemDecoration);
        recyclerView.setAdapter(adapter);
        // 点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item at the clicked position is cast to JourneySection and its t read. A
                // section with no journey does nothing on tap.
                JourneyBean journey = ((HisJourneyAdapter.JourneySection) HisJourneyActivity.this.adapter
                        .getItem(position)).t;
                if (journey == null) {
                    return;
                }
                Navigator.openJourneyDetail(mContext, journey);
            }
        });
        // 长按
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                JourneyBean journey = ((HisJourneyAdapter.JourneySection) HisJourneyActivity.this.adapter
                        .getItem(position)).t;
                if (journey == null) {
                    return false;
                }
                // The pressed row is highlighted while the popup is open; the dismiss listener in
                // showDeletePopup restores its selector background.
                view.setBackgroundColor(mRes.getColor(R.color.list_item_pressed));
                showDeletePopup(view, journey.getId(), position);
                return true;
            }
        });
        // 空布局
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_tip_footer,
                recyclerView, false);
        emptyText = emptyView.findViewById(R.id.empty_text);
        // 设置空视图
        adapter.setEmptyView(emptyView);
        // The empty view is registered but disabled, so no tip appears before data is requested;
        // loadJourneys (when logged out) and onJourney enable it.
        adapter.isUseEmpty(false);
    }

    public final void setupRefresh() {
        // 下拉刷新
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting page first makes onJourney clear the old rows and makes onDataLoaded
                // end the gesture with finishRefresh.
                page = START_PAGE;
                // When logged out, neither gesture sends a request, and the gesture is finished
                // at once.
                if (AccountManager.getInstance().isLoggedIn()) {
                    getPresenter().loadJourneys(page);
                } else {
                    refreshlayout.finishRefresh();
                }
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    // 上拉加载
                    getPresenter().loadJourneys(page);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 triggers a reload, and it uses the current page value without
        // resetting it.
        if (requestCode == 1001) {
            loadJourneys();
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // 加载行程数据
        loadJourneys();
        // 需要引导时显示引导
        if (PreferencesManager.getInstance().isShowJourneyGuide()) {
            showTutorial();
        }
    }

    /**
     * 加载行程数据
     */
    public final void loadJourneys() {
        if (AccountManager.getInstance().isLoggedIn()) {
            // When logged in, a loading dialog is shown, the page is requested, the switch is
            // synced from preferences, and the empty tip is set. When logged out, no request is
            // sent and the empty view shows a login prompt instead.
            showLoadingDialog("");
            getPresenter().loadJourneys(page);
            recordSwitch.setChecked(PreferencesManager.getInstance().isRecordJourneyEnabled());
            emptyText.setText("没有历史行程~");
        } else {
            adapter.isUseEmpty(true);
            emptyText.setText("登录账号后查看历史行程~");
        }
    }

    @Override
    public void onDataLoaded(boolean isNew, boolean isSuccess) {
        // The page decides which gesture to close. For example, page 1 calls finishRefresh, page 3
        // with isNew true marks no more data, and page 3 with isNew false calls plain
        // finishLoadMore.
        if (page == START_PAGE) {
            refreshLayout.finishRefresh();
        } else if (isNew) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Example: page 2 loads successfully, so the next load-more asks for page 3; after a
        // failure it stays at 2.
        if (isSuccess) {
            // 下一页
            page++;
        }
    }

    @Override
    public void onJourney(List<JourneyBean> list) {
        // The empty view is enabled now that a response exists, so an empty list shows the tip.
        adapter.isUseEmpty(true);
        // On the first page, old rows are dropped and lastDate is cleared so the first day always
        // gets a new header. An empty first page still notifies the adapter so the empty view
        // appears.
        if (page == START_PAGE) {
            lastDate = "";
            adapter.getData().clear();
            if (AppUtils.isListEmpty(list)) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // An empty later page adds nothing and leaves the existing rows untouched.
        if (AppUtils.isListEmpty(list)) {
            return;
        }
        List<HisJourneyAdapter.JourneySection> sections = new ArrayList<>();
        for (JourneyBean bean : list) {
            // Journeys are grouped by month-day of their start time. For days A, A, B the output
            // is header A, two rows, header B, one row. Because lastDate survives across pages, a
            // page that starts on the previous page's last day adds no header and keeps adding to
            // that header's mileage.
            String dateTxt = DateUtils.formatDate("MM月dd日",
                    bean.getStart_upload_time());
            // 头部
            if (!dateTxt.equals(lastDate)) {
                lastDate = dateTxt;
                // The new header goes into sections at once through get(); later journeys of the
                // same day add their mileage through currentHeader while it still resolves.
                currentHeader = new SoftReference<>(new HisJourneyAdapter.JourneySection(true, lastDate));
                sections.add(currentHeader.get());
            }
            // 内容
            sections.add(new HisJourneyAdapter.JourneySection(bean));
            // 设置总里程数
            if (currentHeader != null && currentHeader.get() != null) {
                // The header shows the sum of its journeys' total_mileage, so journeys of 12 and 8
                // give 20.
                currentHeader.get().totalMileage += bean.getTotal_mileage();
            }
        }
        // addData appends rows, so later pages extend the list below the rows already shown.
        adapter.addData(sections);
    }

    @Override
    public void onDelete(int position) {
        // The position is the adapter position captured at long press, so it counts header rows as
        // well.
        adapter.remove(position);
    }

    /**
     * 显示删除弹窗
     *
     * @param parent   被长按的列表项
     * @param id       行程ID
     * @param position 位置
     */
    public final void showDeletePopup(final View parent, final String id, final int position) {
        final QMUIPopup builder = QMUIPopups.popup(mContext);
        // The popup content is inflated without a parent, and its delete button hands off to
        // confirmDelete before closing the popup.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_delete_journey, null);
        TextView deleteButton = view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击删除，则询问确认
                confirmDelete(id, position);
                // 关闭弹窗
                builder.dismiss();
            }
        });
        builder.onDismiss(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                parent.setBackgroundResource(R.drawable.selector_list_item);
            }
        });
        // The negative 15dp value shifts the popup horizontally, and also vertically when it is
        // placed at the bottom. Because outside touches do not close it, the row stays highlighted
        // until the popup is dismissed.
        int offset = -AppUtils.dp2px(mContext, 15.0F);
        builder.setTouchable(true)
                .shadowElevation(10, 1.0F)
                .dismissIfOutsideTouch(false)
                .offsetX(offset)
                .offsetYIfBottom(offset)
                .view(view)
                .show(parent);
    }

    /**
     * 确认删除
     *
     * @param id       行程id
     * @param position 需要删除的位置
     */
    public final void confirmDelete(final String id, final int position) {
        // The negative button, labelled delete, closes the dialog, shows loading and sends the
        // delete request. The positive button, labelled cancel, only dismisses.
        final CustomDialog dialog = new CustomDialog();
        dialog.setMessage("确认删除该行程记录吗？");
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoadingDialog("");
                getPresenter().deleteJourney(id, position);
            }
        });
        dialog.setNegativeTextRes(R.string.common_button_delete);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextRes(R.string.cancel);
        dialog.show(getViewFragmentManager());
    }

    @Override
    public SelectionListener createPresenter() {
        return new JourneyPresenter(HisJourneyActivity.this);
    }

    /**
     * 显示引导
     */
    public final void showTutorial() {
        TapTarget tap = TapTarget.forView(recordSwitch,
                "行程记录开关",
                "开启后，录像期间将自动记录定位信息");
        // Because the guide cannot be cancelled, the user must tap the switch target to leave it.
        tap.cancelable(false)
                .transparentTarget(true)
                .outerCircleAlpha(0.7F)
                .outerCircleColor(R.color.guide_outer_circle)
                .drawShadow(true);
        TapTargetView.showFor(mContext, tap, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                // Tapping the target records the guide as dismissed, so onFirstVisible stops
                // showing it.
                PreferencesManager.getInstance().dismissJourneyGuide();
            }
        });
    }
}
