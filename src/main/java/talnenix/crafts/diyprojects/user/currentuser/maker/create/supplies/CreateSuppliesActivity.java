/*
 * Lets the user edit the supplies list of the draft held by CreateDraftItem. Typed entries are
 * appended, rows can be reordered by dragging, and the adapter's remove icon deletes them.
 * onCreate copies the draft's supplies into a working list, mSupplies, which the adapter shares,
 * while mPreviousSupplies keeps the list the draft returned on entry. Saving from the menu writes
 * the working list back and starts an UpdateDraftRequest. The home button and the back key put the
 * entry list back instead, so edits are dropped; both paths end in finishActivity.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.supplies;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.UpdateDraftRequest;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.ArrayList;
import java.util.List;

public class CreateSuppliesActivity extends CreateActivity implements View.OnClickListener {

    private EditText mEdit;

    private Button mAddButton;

    /**
     * mSupplies is the working list shown and edited by the adapter; mPreviousSupplies is the list
     * the draft returned on entry, written back when the user cancels.
     */
    private List<String> mSupplies, mPreviousSupplies;

    private DragSortListView mSuppliesListView;

    private CreateSuppliesAdapter mSuppliesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_supplies);
        // Forces the soft keyboard open as the screen appears so the user can start typing a
        // supply at once.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // init toolbar
        initializeToolbarWithTitle(getString(R.string.screen_title_supplies));
        sendAnalyticsScreen(getString(R.string.analytics_create));
        // init
        mPreviousSupplies = CreateDraftItem.getInstance().getSupplies();
        // A fresh ArrayList, so adds, removals and drags change only the working list, and
        // mPreviousSupplies stays as it was for cancel.
        mSupplies = new ArrayList<String>();
        mSupplies.addAll(mPreviousSupplies);
        initializeView();
        checkUploadingStatus();
    }

    /**
     * Drags start only from a row's drag_handle view, sorting is on and swipe removal is off. The
     * same controller serves as both float view manager and touch listener. The adapter receives
     * mSupplies itself, so changes to that list show after notifyDataSetChanged.
     */
    private void initializeView() {
        mAddButton = (Button) findViewById(R.id.button_send_supplies);
        mAddButton.setTypeface(FontManager.mMediumTypeface);
        mAddButton.setOnClickListener(this);
        mEdit = (EditText) findViewById(R.id.edit_supplies);
        mEdit.setTypeface(FontManager.mLightTypeface);
        mSuppliesListView = (DragSortListView) findViewById(R.id.listview);
        mSuppliesListView.setDropListener(onDrop);
        mSuppliesListView.setDragScrollProfile(ssProfile);
        DragSortController controller = new DragSortController(mSuppliesListView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        controller.setBackgroundColor(0xffeeeeee);
        mSuppliesListView.setFloatViewManager(controller);
        mSuppliesListView.setOnTouchListener(controller);
        mSuppliesListView.setDragEnabled(true);
        mSuppliesAdapter = new CreateSuppliesAdapter(this, mSupplies);
        mSuppliesListView.setAdapter(mSuppliesAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_save, menu);
        return true;
    }

    /**
     * The keyboard is hidden first so it does not stay open after the screen closes. Home restores
     * the entry list, save commits the working list and sends it to the server, and any other item
     * only closes the screen. Returns true so the event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyboard();
        if (item.getItemId() == android.R.id.home) {
            CreateDraftItem.getInstance().setSupplies(mPreviousSupplies);
        } else {
            if (item.getItemId() == R.id.action_save) {
                CreateDraftItem.getInstance().setSupplies(mSupplies);
                new UpdateDraftRequest(null).execute();
            }
        }
        finishActivity();
        return true;
    }

    /**
     * Back discards edits the same way as home. It does not call super, so closing and the
     * transition both go through finishActivity.
     */
    @Override
    public void onBackPressed() {
        CreateDraftItem.getInstance().setSupplies(mPreviousSupplies);
        finishActivity();
    }

    /**
     * Only non-empty text is added; whitespace such as " " differs from "" and is kept. For
     * example, typing "glue" appends it at the end and clears the field. The scroll is posted so
     * it runs after the list has taken in the new row, and getCount() - 1 is that row's index.
     */
    @Override
    public void onClick(View v) {
        if (!mEdit.getText().toString().equals("")) {
            mSupplies.add(mEdit.getText().toString());
            mSuppliesAdapter.notifyDataSetChanged();
            mEdit.setText("");
            mSuppliesListView.post(new Runnable() {
                @Override
                public void run() {
                    mSuppliesListView.setSelection(mSuppliesAdapter.getCount() - 1);
                }
            });
        }
    }

    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Calls finish and then applies the inherited transition override, so every exit animates the
     * same way.
     */
    private void finishActivity() {
        finish();
        overrideFinishActivityTransition();
    }


    /**
     * Takes the item at from and reinserts it at to in mSupplies. For example, [a, b, c] with from
     * 0 and to 2 becomes [b, c] after the removal and [b, c, a] after the insert. The adapter
     * reads mSupplies directly, so the rows follow this order when they redraw.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            String item = (String) mSuppliesAdapter.getItem(from);
            mSuppliesAdapter.notifyDataSetChanged();
            mSupplies.remove(from);
            mSupplies.add(to, item);
        }
    };

    /**
     * When w is above 0.8, the speed is the row count divided by 0.001; 20 rows gives 20000, so
     * the list races to its end. Below that threshold the speed rises linearly as 10 * w, for
     * example 5 at w = 0.5.
     */
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) mSuppliesAdapter.getCount())
                        / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };
}
