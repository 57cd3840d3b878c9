package evmevo.bianque.myviews;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called when the scrolling starts and ends of the wheel.</p>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel - the wheel view
	 */
    public void onScrollingStarted(WheelView wheel);
    
    /**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel - the wheel view
	 */
    public void onScrollingFinished(WheelView wheel);
}
