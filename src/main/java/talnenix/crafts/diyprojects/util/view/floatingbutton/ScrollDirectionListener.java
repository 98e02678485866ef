/*
 * Callbacks for vertical scroll direction reported by ScrollDirectionRecyclerViewDetector.
 */
package talnenix.crafts.diyprojects.util.view.floatingbutton;

public interface ScrollDirectionListener {
    public void onScrollUp();
    public void onScrollDown();
}
