/*
 * Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware.magicindicator), which
 * is not served: it selects a page on the indicator when the caller switches pages itself.
 */
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    /** Marks the title at index as selected and moves the indicator under it. */
    public void handlePageSelected(int index) {
        // Jumps at once; MagicIndicator's own helper animates the move from the old page.
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0f, 0);
    }
}
