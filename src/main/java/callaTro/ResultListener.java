package callaTro;

public interface ResultListener {
	/**
	 * 
	 * @param screen the originating screen calling the listener
	 * @param result the application specific result id
	 */
	void onResult(BaseScreen screen, int result);
}
