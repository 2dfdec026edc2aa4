/*
 * Stand-in for MagicIndicator's PositionData (net.lucode.hackware.magicindicator), which is not
 * served: the left and right edge of a title's content.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    /**
     * Only two edges; the library's class also has top, bottom and content edges.
     */
    public int mLeft;
    public int mRight;
}
