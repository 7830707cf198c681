/*
 * Fills two wheels from the lists passed to setPicker. The first shows items1, the second appears
 * only when second-level lists are given and shows the list at the first wheel's index. Each
 * change of the first wheel runs updateSecond, which refills the second wheel and keeps its index
 * where it still fits. Confirm passes the chosen indices to the listener.
 */
package com.torvalio.widget.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import com.torvalio.widget.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one option, or of two linked levels (the second wheel shows the list of the option
 * chosen on the first). Items show their getPickerViewText(), else their toString().
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        /**
         * The third index is always 0 here.
         */
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    /**
     * Never null after setPicker; an empty list means confirm reports nothing.
     */
    private List<T> items1 = new ArrayList<>();
    /**
     * Null means a single-level picker with the second wheel hidden.
     */
    private List<? extends List<?>> items2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel2.setVisibility(NumberPicker.GONE);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateSecond();
            }
        });
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    /**
     * @param options2Items for each first-level option, its second-level options
     * @param linkage       kept for the callers; the levels are always linked
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<? extends List<?>> options2Items, boolean linkage) {
        items1 = options1Items == null ? new ArrayList<T>() : options1Items;
        items2 = options2Items;
        setValues(wheel1, texts(items1));
        // A new data set starts at the first option; setValues alone would keep the old index.
        wheel1.setValue(0);
        wheel2.setVisibility(items2 == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        updateSecond();
    }

    private void updateSecond() {
        if (items2 == null) {
            return;
        }
        int i = wheel1.getValue();
        // A first-level index with no list in items2 gives the second wheel a single blank entry:
        // with 3 first-level items and 2 lists, choosing index 2 shows a blank.
        setValues(wheel2, texts(i < items2.size() ? items2.get(i) : null));
    }

    private static String[] texts(List<?> list) {
        int n = list == null ? 0 : list.size();
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            Object o = list.get(i);
            // Items that are not IPickerViewData show String.valueOf, so a null item shows the
            // text null.
            texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        return texts;
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setWrapSelectorWheel(cyclic1);
        wheel2.setWrapSelectorWheel(cyclic2);
    }

    public void setTextSize(float size) {
        setTextSize(wheel1, size);
        setTextSize(wheel2, size);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit() {
        if (listener != null && !items1.isEmpty()) {
            // With one level the second index is reported as 0.
            listener.onOptionsSelect(wheel1.getValue(), items2 == null ? 0 : wheel2.getValue(), 0);
        }
    }
}
