/*
 * Center dialog that shows the province abbreviations in a grid. The text of a tapped cell goes to
 * the listener and the dialog closes. The listener is read at tap time, so it can be set before or
 * after show.
 */
package com.garvalin.app.shellpark.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.garvalin.app.libcommon.dialog.CenterDialog;
import com.garvalin.app.shellpark.R;

/**
 * Province picker for a plate number. A tap on a province reports it and dismisses.
 */
public class ShellParkSelectProvinceDialog extends CenterDialog implements AdapterView.OnItemClickListener {
    private static final String TAG = ShellParkSelectProvinceDialog.class.getSimpleName();

    /**
     * The ArrayAdapter shows this array in order, and onItemClick indexes it by grid position, so
     * cell and reported text always match.
     */
    private static final String[] PROVINCES = {"京", "津", "沪", "渝", "冀", "晋", "辽", "吉", "黑", "苏",
            "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "贵", "云", "陕", "甘", "青",
            "蒙", "桂", "宁", "新", "藏"};

    private OnDialogBtnClickListener mDialogListener;

    public ShellParkSelectProvinceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shellpark_select_province);
        // Cancelling with the back key closes the dialog without reporting any province.
        setCancelable(true);
        GridView provinceGrid = (GridView) findViewById(R.id.dialog_province_gv);
        provinceGrid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.layout_province_item, PROVINCES));
        provinceGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap still dismisses the dialog.
        if (mDialogListener != null) {
            mDialogListener.onClick(PROVINCES[position]);
        }
        dismiss();
    }

    public void setDialogBtnClickListener(OnDialogBtnClickListener listener) {
        mDialogListener = listener;
    }

    public interface OnDialogBtnClickListener {
        void onClick(String province);
    }
}
