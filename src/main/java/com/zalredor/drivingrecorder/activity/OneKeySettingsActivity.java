/*
 * Lists the launcher shortcuts pinned for this app, with a button that opens ShortcutAddDialog and
 * a tip line whose link opens permission settings. onResume refreshes the list from
 * ShortcutManager on API 25+. On older systems the list stays empty and its empty view shows a
 * version message instead. shouldDelayRefresh, cleared in initVariables and onStop, decides
 * whether that refresh runs at once or after 500 ms.
 */
package com.zalredor.drivingrecorder.activity;

import android.annotation.TargetApi;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.ShortcutListAdapter;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.ShortcutAddDialog;

import permission.PermissionChecker;

import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public class OneKeySettingsActivity extends AppBaseActivity {
    public final static String INTENT_ICON_RES_ID = "intent_icon_res_id";
    public final static String INTENT_ICON_PATH = "intent_icon_path";

    public View addShortcutButton;
    public TextView tipText;
    public RecyclerView shortcutList;
    public ShortcutListAdapter shortcutAdapter;

    /**
     * False until the first refresh has run, and false again after onStop; true means this is a
     * resume with no stop since the last refresh.
     */
    public boolean shouldDelayRefresh;

    @Override
    public Object createPresenter() {
        // No presenter is used; all work happens in the activity.
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_one_key_settings;
    }

    @Override
    public void initVariables() {
        shouldDelayRefresh = false;
    }

    public final void initTitle() {
        LinearLayout layout = findViewById(R.id.ll_title);
        TextView titleText = layout.findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.title_one_key_settings));
        ImageView backButton = layout.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        addShortcutButton = findViewById(R.id.btn_shortcut_add);
        tipText = findViewById(R.id.tv_tip2);
        initShortcutList();

        View.OnClickListener listener = createAddClickListener();
        addShortcutButton.setOnClickListener(listener);
    }

    /**
     * 刷新固定的shortcut
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public final void refreshPinnedShortcuts() {
        // getPinnedShortcuts needs API 25, so the only caller checks the version first.
        ShortcutManager manager = (ShortcutManager) getSystemService(SHORTCUT_SERVICE);
        List<ShortcutInfo> shortcutInfos= manager.getPinnedShortcuts();
        // setNewData replaces the whole list, so shortcuts unpinned on the launcher disappear on
        // the next refresh.
        shortcutAdapter.setNewData(shortcutInfos);
    }

    public final void initShortcutList() {
        shortcutList = findViewById(R.id.rv_shortcuts);
        shortcutAdapter = new ShortcutListAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        shortcutList.setLayoutManager(layoutManager);
        shortcutList.setAdapter(shortcutAdapter);
        // Rows cannot be edited here; a tap only shows a toast explaining how to remove the
        // shortcut from the home screen.
        shortcutAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showToast("不可编辑。可在桌面上长按快捷图标选择删除");
            }
        });

        // Inflated with the list as parent but not attached, so its layout params fit the
        // RecyclerView; it serves as the empty view.
        View footView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_tip_footer, shortcutList, false);
        // Below API 25 the list is never filled, so the empty view's tip is replaced with a
        // system-version message.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            TextView text = footView.findViewById(R.id.tv_tips);
            text.setText("系统版本过低，无法显示快捷图标列表");
        }
        shortcutAdapter.setEmptyView(footView);
    }

    public final void initTipText() {
        tipText.setText(R.string.one_key_tip);
        // The link text is appended after the plain tip, with one span covering the whole link
        // string.
        SpannableString spannableString = new SpannableString(getString(R.string.one_key_tip_link));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PermissionChecker.openPermissionSettings(mContext);
                showToastCenter(getString(R.string.one_key_tip_toast));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mRes.getColor(R.color.link_text_color));
                ds.setFakeBoldText(true);
            }
        }, 0,spannableString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.append(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        initTipText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace: the first onResume refreshes at once and sets the flag; a later resume without
        // onStop in between waits 500 ms; after onStop the flag is false again and the next resume
        // refreshes at once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    refreshPinnedShortcuts();
                }
                shouldDelayRefresh = true;
            }
        }, shouldDelayRefresh ? 500L : 0L);
    }

    @Override
    public void onStop() {
        super.onStop();
        shouldDelayRefresh = false;
    }

    public final View.OnClickListener createAddClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_shortcut_add:
                        ShortcutAddDialog dialog = ShortcutAddDialog.newInstance();
                        dialog.show(getViewFragmentManager());
                        break;
                }
            }
        };
    }
}
