package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.util.Keyboard;

/**
 * The app lock's PIN pad. The first time it sets a PIN, typed twice; afterwards it checks the PIN.
 * Either way a right PIN is handed to the host activity, which implements OnPasswordCorrectListener.
 * Its view is built by calling onCreateView directly, so the host is set in hostActivity.
 */
public class PINFragment extends Fragment {

    private static final int MIN_PIN_LENGTH = 4;

    public Activity hostActivity;
    private boolean isFirstTime;
    /**
     * The new PIN typed once, waiting for its confirmation.
     */
    private String newPin;
    private TextView message;
    private EditText pinInput;

    public PINFragment() {
    }

    public void setIsFirstTime(boolean value) {
        isFirstTime = value;
        newPin = null;
        if (message != null) {
            message.setText(isFirstTime ? R.string.pin_set : R.string.pin_enter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        message = (TextView) view.findViewById(R.id.pin_message);
        pinInput = (EditText) view.findViewById(R.id.pin_input);
        setIsFirstTime(isFirstTime);
        view.findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(pinInput.getText().toString());
            }
        });
        return view;
    }

    private void onPinEntered(String pin) {
        pinInput.setText("");
        if (!isFirstTime) {
            if (HexlockPersistenceManager.isPinCorrect(hostActivity, pin)) {
                passwordCorrect();
            } else {
                message.setText(R.string.pin_wrong);
            }
        } else if (newPin == null) {
            if (pin.length() < MIN_PIN_LENGTH) {
                message.setText(R.string.pin_too_short);
            } else {
                newPin = pin;
                message.setText(R.string.pin_confirm);
            }
        } else if (newPin.equals(pin)) {
            HexlockPersistenceManager.setPin(hostActivity, pin);
            passwordCorrect();
        } else {
            newPin = null;
            message.setText(R.string.pin_mismatch);
        }
    }

    private void passwordCorrect() {
        Keyboard.hideKeyboard(hostActivity, pinInput);
        ((OnPasswordCorrectListener) hostActivity).onPasswordCorrect();
    }

    /**
     * Told when the PIN was entered right, or set.
     */
    public interface OnPasswordCorrectListener {
        void onPasswordCorrect();
    }
}
