/*
 * Shows a dialog with a tip and cancel and ok buttons, and reports the choice through
 * DeleteListner. The constructor builds the whole view, so the dialog is usable right after
 * construction. The listener can be set later, because the click handlers read the delete field
 * only when a click arrives.
 */
package com.weltavia.wheat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltavia.wheat.R;

public class DeleteTipDialog extends Dialog {

    private View view;
    private Context context;
    private String tip;
    private LayoutInflater inflater;
    @Bind(R.id.tv_pk_tip)
    TextView tvPkTip;
    @Bind(R.id.tv_pk_cancel)
    TextView tvPkCancel;
    @Bind(R.id.tv_pk_ok)
    TextView tvPkOk;
    DeleteListner delete;
    public DeleteTipDialog(Context context,String tip) {
        // The dialog is cancelable and has no cancel listener, so a back press or outside touch
        // closes it without calling DeleteListner.
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.context = context;
        this.tip = tip;
        inflater = LayoutInflater.from(context);
        initDialog();
    }
    public void initDialog(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.delete_tip, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        tvPkTip = (TextView) view.findViewById(R.id.tv_pk_tip);
        tvPkCancel = (TextView) view.findViewById(R.id.tv_pk_cancel);
        tvPkOk = (TextView) view.findViewById(R.id.tv_pk_ok);
        tvPkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delete!=null){
                    delete.hide();
                }
            }
        });
        tvPkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delete!=null){
                    delete.deleteWord();
                }
            }
        });
        // Concatenating with an empty string turns a null tip into the text null.
        tvPkTip.setText(""+tip);
    }

    /**
     * This reads delete without a null check, so a listener must be set before it receives clicks.
     */
    @OnClick({R.id.tv_pk_cancel, R.id.tv_pk_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pk_cancel:
                delete.deleteWord();
               break;
            case R.id.tv_pk_ok:
                delete.hide();
             break;
        }
    }
    public interface DeleteListner{
        void deleteWord();
        void hide();
    }
    public void setOnDeleteListner(DeleteListner delete){
        this.delete = delete;
    }
}
