/*
 * Lets the signed-in user set a new password from a two-field form. Tapping the save action shows
 * a progress dialog and checks that both fields are filled and equal. If they pass, it sends one
 * password entry for the current user's object id through CurrentUserEditProfileRequest, which
 * reports back to onEditProfileResult. A failed check or failed request shows a message for 2.5
 * seconds, and success closes the screen.
 */
package talnenix.crafts.diyprojects.user.currentuser.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.text.FontManager;
import talnenix.crafts.diyprojects.util.view.text.TextUtils;

import java.util.HashMap;

public class CurrentUserEditPasswordActivity extends TalnenixToolbarActivity implements CurrentUserEditProfileRequest.EditProfileCallback {

    private EditText mEditPassword;
    private EditText mEditConfirmPassword;

    /**
     * Created on each save and read again in the result callback, so it must exist before the
     * request starts.
     */
    private Dialog mLoadingDialog;

    private TextView mErrorText;
    /**
     * Map key under which the new password is sent in the edit request.
     */
    private final String KEY_PASSWORD = "password";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_user_edit_profile_password);

        initializeToolbarWithTitle(getString(R.string.screen_title_edit_profile));
        sendAnalyticsScreen(getString(R.string.analytics_me));

        initializeView();
    }

    private void initializeView() {
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditConfirmPassword = (EditText) findViewById(R.id.edit_password_confirmation);
        mErrorText = (TextView) findViewById(R.id.textview_error);

        // Gives all three views the same shared regular typeface.
        Typeface face = FontManager.mRegularTypeface;
        mEditPassword.setTypeface(face);
        mEditConfirmPassword.setTypeface(face);
        mErrorText.setTypeface(face);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_save, menu);
        return true;
    }

    public void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            // A flags value of 0 requests no special hiding behaviour.
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void showErrorMessage(String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
        // Hides the message 2500 ms after this call.
        mErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorText.setVisibility(View.GONE);

            }
        }, 2500);


    }

    public void handleSavePassword() {
        // Shown before validation, so the else branch below must dismiss it when the checks fail.
        mLoadingDialog = CustomProgressDialog.show(CurrentUserEditPasswordActivity.this, "", "");


        String password = mEditPassword.getText().toString();
        String confirmPassword = mEditConfirmPassword.getText().toString();

        // On failure checkFields has already shown its own message.
        if (checkFields(password, confirmPassword)) {

            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_PASSWORD, password);

            // This activity is passed as the callback that receives the result.
            CurrentUserEditProfileRequest editProfileRequest = new CurrentUserEditProfileRequest(this,
                    ParseUser.getCurrentUser().getObjectId(), map);
            editProfileRequest.execute();
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onEditProfileResult(CommonResult result) {

        // Dismisses the dialog only if it is still showing.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (result.isError()) {
            // A null or empty server message falls back to the generic change-password error
            // string.
            if (result.getErrorMessage() == null || result.getErrorMessage().equalsIgnoreCase("")) {
                showErrorMessage(getString(R.string.edit_profile_error_change_password));
            } else {
                showErrorMessage(result.getErrorMessage());
            }

        } else {
            // On success the screen closes without showing any confirmation.
            finish();
        }
    }

    /**
     * The checks run in order, and only the first failure is reported. For example, an empty
     * password with any confirmation shows only the no-password message. The fields are read from
     * the views, not from the arguments.
     */
    private boolean checkFields(String password, String confirmPassword) {
        //checking form fields
        boolean isValid = false;
        if (TextUtils.isEmpty(mEditPassword.getText().toString())) {
            showErrorMessage(CurrentUserEditPasswordActivity.this.getString(R.string.sign_up_screen_error_no_valid_password));

        } else if (TextUtils.isEmpty(mEditConfirmPassword.getText().toString())) {
            showErrorMessage(CurrentUserEditPasswordActivity.this.getString(R.string.sign_up_screen_error_no_valid_confirmation_password));

        } else if (!mEditConfirmPassword.getText().toString().equals(mEditPassword.getText().toString())) {
            showErrorMessage(getString(R.string.sign_up_screen_error_password_does_not_match));


        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard for every menu item before acting on its id.
        hideKeyBoard();

        if (item.getItemId() == android.R.id.home) {
            finish();
            // Applies the custom exit transition after finishing.
            overrideFinishActivityTransition();

        } else if (item.getItemId() == R.id.action_save) {
            handleSavePassword();
        }

        // Returning true marks every item as handled, even ids not matched above.
        return true;
    }

}
