/*
 * Shows a bottom sheet for picking one class, optionally with a grade column beside it. In onStart
 * the list given to setClassVos becomes a grade list with one row per grade id and a class list
 * filtered by the selected grade, and tapping a grade filters the classes again. Confirm reports
 * the selected class through Callback, the all-class row reports a new ClassVo, cancel reports
 * nothing, and every dismissal ends with Callback.onDismiss. The two flags come from the
 * newInstance arguments and control what is visible.
 */
package com.renlario.im.ui.home.attendancenew;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torvalio.common.Judgment;
import com.torvalio.common.ListUtil;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;
import com.renlario.im.vo.ClassVo;

import java.util.ArrayList;
import java.util.List;

public class ClassSelector extends BottomSheetDialogFragment {
    /**
     * Controls grade-list visibility, whether classes are filtered by grade, and the class row
     * background.
     */
    private boolean mShowGrade;

    private View mViewCancel, mViewConfirm, mViewAllClass, mViewDividerAllClass;

    private boolean mShowAllClass;

    /**
     * The flags travel in the argument bundle so they are restored with the fragment; onCreate
     * reads them back under the same keys.
     */
    public static ClassSelector newInstance(boolean showGrade, boolean showAllClass) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showGrade", showGrade);
        bundle.putBoolean("showAllClass", showAllClass);
        ClassSelector fragment = new ClassSelector();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowGrade = getArguments().getBoolean("showGrade");
        mShowAllClass = getArguments().getBoolean("showAllClass");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_selector, container, false);
        mViewCancel = view.findViewById(R.id.view_cancel);
        mViewConfirm = view.findViewById(R.id.view_confirm);
        mViewAllClass = view.findViewById(R.id.view_all_class);
        mViewDividerAllClass = view.findViewById(R.id.divider_all_class);
        mRvGrade = (RecyclerView) view.findViewById(R.id.rv_grade);
        mRvClass = (RecyclerView) view.findViewById(R.id.rv_class);

        mViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        mViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no class row is selected; confirming then just closes the sheet without
                // a callback.
                int position = mClassAdapter.getSingleSelectionPosition();
                if (position != -1) {
                    getCallback().onClassSelected(mClassAdapter.getData(position));
                    // Clearing the selection after reporting leaves no stale choice; onStart picks
                    // the first row again if the sheet starts again.
                    mClassAdapter.setSingleSelectionPosition(-1);
                }
                dismissAllowingStateLoss();
            }
        });
        mViewAllClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a freshly built ClassVo rather than an item from the list.
                getCallback().onClassSelected(new ClassVo());
                dismissAllowingStateLoss();
            }
        });

        mGradeAdapter = new GradeAdapter(getActivity());
        mClassAdapter = new ClassAdapter(getActivity());
        mRvGrade.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvClass.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvGrade.setAdapter(mGradeAdapter);
        mRvClass.setAdapter(mClassAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility and data are applied here, after the views exist, so a setClassVos call made
        // before showing takes effect; each start rebuilds both lists and resets both selections
        // to the first row.
        mRvGrade.setVisibility(mShowGrade ? View.VISIBLE : View.GONE);
        mViewAllClass.setVisibility(mShowAllClass ? View.VISIBLE : View.GONE);
        mViewDividerAllClass.setVisibility(mShowAllClass ? View.VISIBLE : View.GONE);

        // Order matters: setUpClass reads the grade selection that setUpGrade sets to 0.
        setUpGrade();
        setUpClass();
    }

    private List<ClassVo> mClassVos = new ArrayList<>();

    public void setClassVos(List<ClassVo> classVos) {
        // Keeps the caller's list itself, not a copy; null becomes an empty list so the isEmpty
        // checks below hold.
        mClassVos = classVos == null ? new ArrayList<>() : classVos;
    }

    private RecyclerView mRvGrade, mRvClass;
    private GradeAdapter mGradeAdapter;
    private ClassAdapter mClassAdapter;

    private void setUpGrade() {
        // With no data both adapters keep whatever they held and no selection is set.
        if (mClassVos.isEmpty()) {
            return;
        }
        mGradeAdapter.removeAll();
        List<ClassVo> gradeVoList = new ArrayList<>();
        for (int i = 0, size = mClassVos.size(); i < size; i++) {
            final ClassVo grade = mClassVos.get(i);
            // Keeps the first class seen for each grade id as that grade's row: grade ids A, A, B
            // give two rows, from the first and third classes. The linear search makes this
            // quadratic in the class count.
            boolean isInGrade = ListUtil.isInList(gradeVoList, new Judgment<ClassVo>() {
                @Override
                public boolean test(ClassVo classVo) {
                    return grade.getGradeId().equals(classVo.getGradeId());
                }
            });
            if (!isInGrade) {
                gradeVoList.add(grade);
            }
        }

        mGradeAdapter.setDataList(gradeVoList);
        // Defaults to the first grade so setUpClass has a grade to filter by; this also runs when
        // the grade list is hidden.
        mGradeAdapter.setSingleSelectionPosition(0);
    }

    private void setUpClass() {
        if (mClassVos.isEmpty()) {
            return;
        }
        // Guards the getData call below; after setUpGrade with data the position is 0, so this
        // stops only when no grade is selected.
        if (mGradeAdapter.getSingleSelectionPosition() == -1) {
            return;
        }
        mClassAdapter.removeAll();
        // Without the grade column every class is shown unfiltered, since the user could not
        // change the grade anyway.
        if (mShowGrade) {
            final ClassVo grade = mGradeAdapter.getData(mGradeAdapter.getSingleSelectionPosition());
            List<ClassVo> classVoList = ListUtil.filter(mClassVos, new Judgment<ClassVo>() {
                @Override
                public boolean test(ClassVo classVo) {
                    return grade.getGradeId().equals(classVo.getGradeId());
                }
            });
            mClassAdapter.setDataList(classVoList);
        } else {
            mClassAdapter.setDataList(mClassVos);
        }
        // The filter keeps at least the class that supplied the grade row, so position 0 exists
        // and confirming without a tap reports it.
        mClassAdapter.setSingleSelectionPosition(0);
    }

    public interface Callback {
        void onClassSelected(ClassVo classVo);

        void onDismiss();
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onClassSelected(ClassVo classVo) {

                }

                @Override
                public void onDismiss() {

                }
            };
        }
        return mCallback;
    }

    /**
     * Shows with an empty tag through the activity's support fragment manager.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "");
    }

    private class ClassAdapter extends BaseRecyclerViewAdapter<ClassVo, ClassAdapter.VH> {
        public ClassAdapter(Context context) {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_common_text, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bind(getData(position), position);
        }

        class VH extends BaseRecyclerViewHolder<ClassVo> {
            private TextView tvName;
            private View viewSelected;

            public VH(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                viewSelected = itemView.findViewById(R.id.view_selected);
            }

            @Override
            public void bind(ClassVo entity, final int position) {
                // Class rows are transparent beside the grade column and white when it is hidden.
                itemView.setBackgroundColor(mShowGrade ? Color.TRANSPARENT : Color.WHITE);
                tvName.setText(entity.getClsName());
                // The marker appears only on the adapter's single selection; tapping a name moves
                // that selection but reports nothing until confirm.
                viewSelected.setVisibility(position == getSingleSelectionPosition() ? View.VISIBLE : View.GONE);
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSingleSelectionPosition(position);
                    }
                });
            }
        }
    }

    private class GradeAdapter extends BaseRecyclerViewAdapter<ClassVo, GradeAdapter.VH> {
        public GradeAdapter(Context context) {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_common_text, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bind(getData(position), position);
        }

        class VH extends BaseRecyclerViewHolder<ClassVo> {
            private TextView tvName;
            private View viewSelected;

            public VH(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                viewSelected = itemView.findViewById(R.id.view_selected);
            }

            @Override
            public void bind(ClassVo entity, final int position) {
                tvName.setText(entity.getGrade());
                // The selected grade row is transparent and the others white; grades have no
                // separate marker.
                itemView.setBackgroundColor(position == getSingleSelectionPosition() ? Color.TRANSPARENT : Color.WHITE);
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changing grade rebuilds the class list and reselects its first class,
                        // discarding any class picked under the old grade.
                        mGradeAdapter.setSingleSelectionPosition(position);
                        setUpClass();
                    }
                });

            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for cancel, confirm, the all-class row and any other dismissal, after
        // onClassSelected where that was called.
        getCallback().onDismiss();
    }
}
