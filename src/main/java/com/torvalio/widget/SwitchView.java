/*
 * Forwards each checked change of the underlying switch to its own listener. setSwitchStatus
 * removes that listener during its setChecked call, so states set from code go unreported while
 * user toggles are reported.
 */
package com.torvalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * On/off switch of the settings screens: reports each change the user makes to its listener;
 * setSwitchStatus shows a state without reporting it.
 */
public class SwitchView extends Switch {
    private OnSwitchChangeListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton only calls this when the checked state actually changes.
                if (listener != null) listener.onSwitchChanged(isChecked);
            }
        });
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    public void setSwitchStatus(boolean open) {
        // setChecked calls the checked-change callback synchronously, so with the listener held
        // aside and nulled here, that callback reports nothing; it is then put back.
        OnSwitchChangeListener l = listener;
        listener = null;
        setChecked(open);
        listener = l;
    }

    public boolean getSwitchStatus() {
        return isChecked();
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean open);
    }
}
