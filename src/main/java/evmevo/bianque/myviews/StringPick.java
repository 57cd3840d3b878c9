/*
 * Bottom-styled dialog that shows a list of strings on a WheelView and reports the one selected
 * when OK is pressed. The constructor wraps the list in a WheelAdapter that reads it on every
 * call, so changes made to the list before display appear in the wheel. onCreate then binds that
 * adapter to the wheel from the layout. Cancel and OK both close the dialog.
 */
package evmevo.bianque.myviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import evmevo.bianque.R;

public class StringPick extends Dialog implements View.OnClickListener {
    private WheelView view;
    private WheelAdapter adapter;
    private Button tvCancle;
    private Button tvOk;
    private OnSelectorListener onSelectorListener;
    public StringPick( Context context,final List<String> data) {
        super(context, R.style.DialogStyleBottom);
         // The adapter holds the caller's list itself, and every count or item lookup reads it at
         // that moment.
         adapter=new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return data.size();
            }

            @Override
            public String getItem(int index) {
                return data.get(index);
            }

            @Override
            public int getMaximumLength() {
                return data.size();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pick);
         view= (WheelView) findViewById(R.id.wheel);
        // Sets the wheel's TEXT_SIZE field to the text_normal dimension in pixels before the
        // adapter is attached.
        view.TEXT_SIZE=getContext().getResources().getDimensionPixelSize(R.dimen.text_normal);
         view.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if (onSelectorListener!=null && adapter.getItemsCount()>0){
                    // Reports the string at the wheel's current index; an empty wheel (its list not
                    // loaded yet) reports nothing. The listener is optional; the dialog closes
                    // either way.
                    onSelectorListener.onSelector(adapter.getItem(view.getCurrentItem()));
                }
                dismiss();
                break;
        }
    }
    /**
     * Optional; without a listener OK simply closes the dialog.
     */
    public void setOnSelectorListener(OnSelectorListener onSelectorListener){
        this.onSelectorListener=onSelectorListener;
    }
    public interface OnSelectorListener{
        void onSelector(String selector);
    }
}
