package evmevo.bianque.myviews;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
    public void onChanged( WheelView wheel, int oldValue, int newValue);
}
