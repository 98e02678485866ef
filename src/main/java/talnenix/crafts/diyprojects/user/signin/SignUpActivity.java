/*
 * Two buttons start a Facebook or Twitter sign-up through AccountHelper, and a SignUpResult comes
 * back through one of two callback methods that both lead into handleSignUpResult. The Facebook
 * path has an extra hop. The SDK's login outcome reaches mCallbackManager only through
 * onActivityResult. The callback registered in onCreate then either asks AccountHelper for the
 * account info or reports a failure. A failure shows a message in the error text, while a success
 * may upload the picture before handing over to CurrentUserHelpers.
 */
package talnenix.crafts.diyprojects.user.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.user.AccountHelper;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.user.signin.request.SignUpFacebookRequest;
import talnenix.crafts.diyprojects.user.signin.request.SignUpResult;
import talnenix.crafts.diyprojects.user.signin.request.SignUpTwitterRequest;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;

/**
 * Signs up, or in, with Facebook or Twitter. By the time a result arrives a successful account is
 * already the current Parse user; handleUserSignUp then finishes this screen.
 */
public class SignUpActivity extends TalnenixToolbarActivity implements View.OnClickListener,
        SignUpTwitterRequest.SignUpTwitterCallback, SignUpFacebookRequest.SignUpFacebookCallback {

    /**
     * Receives Facebook login outcomes only because onActivityResult forwards every activity
     * result to it.
     */
    private CallbackManager mCallbackManager;
    private TextView mErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initializeToolbarWithTitle(getString(R.string.screen_title_sign_up));
        findViewById(R.id.button_facebook).setOnClickListener(this);
        findViewById(R.id.button_twitter).setOnClickListener(this);
        mErrorText = (TextView) findViewById(R.id.textview_error);

        // AccountHelper.signUpFacebook only starts the login; its outcome arrives here.
        mCallbackManager = CallbackManager.Factory.create();
        // Cancel and error both become SignUpResult(false), which carries no message, so the
        // screen falls back to the generic sign-up error text.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccountHelper.requestFacebookInfo(SignUpActivity.this, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                onSignUpFacebookResult(new SignUpResult(false));
            }

            @Override
            public void onError(FacebookException error) {
                onSignUpFacebookResult(new SignUpResult(false));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides a message left from an earlier failed attempt before the new attempt starts.
        mErrorText.setVisibility(View.GONE);
        if (v.getId() == R.id.button_facebook) {
            AccountHelper.signUpFacebook(this);
        } else {
            // Only the two buttons get this listener, so any view other than the Facebook button
            // is the Twitter one.
            AccountHelper.signUpTwitter(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login activity's result would never reach the
        // callback registered in onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSignUpFacebookResult(SignUpResult result) {
        handleSignUpResult(result);
    }

    @Override
    public void onSignUpTwitterResult(SignUpResult result) {
        handleSignUpResult(result);
    }

    private void handleSignUpResult(SignUpResult result) {
        if (result.isError()) {
            String message = result.getErrorMessage();
            // A null or empty message falls back to the string resource; for example, a cancelled
            // Facebook login yields SignUpResult(false) with a null message.
            mErrorText.setText(message != null && message.length() > 0 ? message : getString(R.string.sign_up_screen_error));
            mErrorText.setVisibility(View.VISIBLE);
            return;
        }
        // A new account takes its picture from the social network.
        if (result.isNew()) {
            // Runs only for a newly created account, so returning users keep their current
            // picture.
            AccountHelper.uploadPicture(this, result.getPictureUrl());
        }
        // The dialog comes back already showing and not cancelable, and only handleUserSignUp
        // receives it; this class keeps no reference to it.
        CurrentUserHelpers.handleUserSignUp(this, CustomProgressDialog.show(this, "", ""));
    }
}
