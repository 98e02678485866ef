package com.appboy.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for Appboy's feedback form: a message box and a Send button, built in code. There is no
 * server to send to, so Send only tells the listener the feedback is finished.
 */
public class AppboyFeedbackFragment extends Fragment {

    public interface FeedbackFinishedListener {
        void onFeedbackFinished();
    }

    private FeedbackFinishedListener mListener;

    public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText message = new EditText(context);
        message.setHint("Your feedback");
        message.setMinLines(4);
        layout.addView(message, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> mListener.onFeedbackFinished());
        layout.addView(send, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }
}
