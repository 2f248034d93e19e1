// Stand-in for the Android-PickerView library's OptionsPickerView, built on Android's own dialogs:
// show() opens three list dialogs in turn (first level, then the chosen item's
// second level, then its third level), each starting at the setSelectOptions position; the chosen
// indexes go to OnOptionsSelectListener.onOptionsSelect and become the next starting positions. A
// level with no items is skipped with index 0. Closing a dialog without choosing picks nothing.
// setCyclic and the linkage flag are kept but have no effect on the dialogs.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<List<T>> options2Items;
    private ArrayList<List<List<T>>> options3Items;
    private boolean linkage;
    private String title;
    private boolean cyclic1;
    private boolean cyclic2;
    private boolean cyclic3;
    private int selected1;
    private int selected2;
    private int selected3;
    private OnOptionsSelectListener optionsSelectListener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<List<T>> options2Items,
                          ArrayList<List<List<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        this.cyclic3 = cyclic3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected1 = option1;
        selected2 = option2;
        selected3 = option3;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    /** Opens the picker at the first level. */
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        showLevel1();
    }

    private void showLevel1() {
        if (options1Items == null || options1Items.isEmpty()) {
            return;
        }
        showList(options1Items, selected1, new Chosen() {
            @Override
            public void on(int index) {
                showLevel2(index);
            }
        });
    }

    private void showLevel2(final int option1) {
        final List<T> items = options2Items == null || option1 >= options2Items.size()
                ? null : options2Items.get(option1);
        if (items == null || items.isEmpty()) {
            finish(option1, 0, 0);
            return;
        }
        showList(items, option1 == selected1 ? selected2 : 0, new Chosen() {
            @Override
            public void on(int index) {
                showLevel3(option1, index);
            }
        });
    }

    private void showLevel3(final int option1, final int option2) {
        List<List<T>> byOption2 = options3Items == null || option1 >= options3Items.size()
                ? null : options3Items.get(option1);
        List<T> items = byOption2 == null || option2 >= byOption2.size() ? null : byOption2.get(option2);
        if (items == null || items.isEmpty()) {
            finish(option1, option2, 0);
            return;
        }
        showList(items, option1 == selected1 && option2 == selected2 ? selected3 : 0, new Chosen() {
            @Override
            public void on(int index) {
                finish(option1, option2, index);
            }
        });
    }

    private void finish(int option1, int option2, int option3) {
        setSelectOptions(option1, option2, option3);
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(option1, option2, option3);
        }
    }

    private void showList(List<T> items, int checked, final Chosen chosen) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels use toString only; the library's wheel shows getPickerViewText for items
            // implementing IPickerViewData.
            labels[i] = String.valueOf(items.get(i));
        }
        int start = checked >= 0 && checked < labels.length ? checked : 0;
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        chosen.on(which);
                    }
                })
                .create();
        dialog.show();
    }

    private interface Chosen {
        void on(int index);
    }
}
