/*
 * Stand-in for PinnedSectionItemDecoration (com.oushangfeng.pinnedsectionitemdecoration), which is
 * not served: hears a tap on the pinned header.
 */
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {
    /**
     * @param view     the tapped click-id view inside the header, or the header itself
     * @param id       that view's id
     * @param position the adapter position of the pinned header
     */
    void onHeaderClick(View view, int id, int position);
}
