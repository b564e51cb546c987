/*
 * Lists loan options with a checkbox per row and tells a listener, after each change, whether
 * every loan is checked. The checked state is kept on each LoanInfo: tapping a row toggles its
 * checkbox, and the checkbox listener writes the new state to the loan at the holder's current
 * position before scanning all loans. Tapping a row's intro view reports its position to a detail
 * listener. Both listeners are called directly, so each must be set before rows are tapped.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.LoanInfo;

import java.util.ArrayList;

public class LoanAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller and this adapter share the same LoanInfo objects and their
     * check flags.
     */
    private ArrayList<LoanInfo> loans;
    private Context context;
    private OnItemDetailClickListener itemClickListener;
    private OnCheckChangedListener checkListener;

    public void setItemDetailClickListener(OnItemDetailClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckListener(OnCheckChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    public LoanAdapter(Context context, ArrayList<LoanInfo> loans) {
        this.context = context;
        this.loans = loans;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public Object getItem(int position) {
        return loans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        LoanInfo loanInfo = loans.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.loan_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.cb));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses holder.position, not getView's position, because this listener is made
                    // once per inflated row and the row is recycled to other positions.
                    LoanInfo info = loans.get(holder.position);
                    info.setCheck(isChecked);
                    // allCheck stays true only if the scan finds no unchecked loan.
                    boolean allCheck = true;
                    for (LoanInfo li : loans) {
                        if (!li.isCheck()) {
                            allCheck = false;
                            break;
                        }
                    }
                    checkListener.onCheckChanged(allCheck);
                }
            });

            holder.countView = ((TextView) convertView.findViewById(R.id.count));
            holder.introView = ((TextView) convertView.findViewById(R.id.intro));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Flipping the checkbox fires its change listener, so a row tap and a checkbox tap take
        // the same path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = holder.checkBox;
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        // Set before setChecked below: on a recycled row setChecked can fire the listener, which
        // then writes to this row's own loan, and it also calls checkListener during binding.
        holder.position = position;
        holder.nameView.setText(loanInfo.getName());
        holder.countView.setText("已有" + loanInfo.getCount() + "人选择");
        holder.introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter of this bind; a new listener replaces the old
                // one each time.
                itemClickListener.onItemDetailClick(v, position);
            }
        });

        if (loanInfo.isCheck()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView introView;
        CheckBox checkBox;
        TextView countView;
        /**
         * Position last bound to this row, read by the checkbox listener.
         */
        int position;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isAllCheck);
    }

    public interface OnItemDetailClickListener {
        void onItemDetailClick(View view, int position);
    }
}
