package app.scroll;

public interface ScrollTarget extends com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon {
    /**
     * @return the current scroll offset
     */
    int getCurrentScroll();

    /**
     * @return the maximum scroll offset
     */
    int getScrollOffsetRange();

    /**
     * Takes an offset in the same units that getCurrentScroll and getScrollOffsetRange report.
     */
    void scrollTo(int offset);

    /**
     * Abort any scroll operations that may be active.
     */
    void stopScroll();

    /**
     * @return the total height of the content
     */
    int getContentHeight();
}
