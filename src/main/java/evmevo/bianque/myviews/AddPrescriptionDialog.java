/*
 * Collects a drug name, a quantity and a unit from the user and hands them back as a
 * PrescriptionModel. The unit list is fetched over the network when the dialog is constructed, so
 * it may still be empty when the unit button is first pressed. The unit button opens a StringPick
 * wheel of unit names, and the chosen name is mapped back to its UnitBean and kept as the checked
 * unit. On OK the three inputs are checked in order, and only when all are non-empty is the model
 * passed to the optional listener and the dialog closed.
 */
package evmevo.bianque.myviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.PrescriptionModel;
import evmevo.bianque.model.UnitListBean;
import evmevo.bianque.utils.VolleyTool;

/**
 * 其他药品添加
 */
public class AddPrescriptionDialog extends Dialog implements View.OnClickListener{
    private Button btnUnit;
    /**
     * Set only by the picker callback; OK takes the unit name and id from this bean, not from the
     * button text.
     */
    private UnitListBean.UnitBean checkedUnit;
    /**
     * Starts empty and is replaced wholesale by the server result; the picker and the name lookup
     * both read whatever list is current at click time.
     */
    private ArrayList<UnitListBean.UnitBean> units=new ArrayList<>();
    private OnAddOkListener onAddOklistener;

    public AddPrescriptionDialog(Context context) {
        super(context, R.style.msgDialog);
        loadUnit();
    }

    /**
     * 获取单位
     */
    private void loadUnit() {
        // Asynchronous: the response arrives after the constructor returns and is cast to
        // UnitListBean, the class passed as the last argument.
        VolleyTool.get(Constants.URL_GET_UNIT_LIST, null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T data, int code) {
                UnitListBean unitListBean= (UnitListBean) data;
                // Only status 0 replaces the list. Any other status keeps the previous list and
                // shows the server's message instead; a network error says the units failed.
                if (unitListBean.getStatus()==0){
                    units=unitListBean.getResult();
                }else {
                    Toast.makeText(getContext(), unitListBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error, int code) {
                Toast.makeText(getContext(), "获取单位失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        },0,UnitListBean.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_prescription);


        btnUnit= (Button) findViewById(R.id.btn_unit);
        btnUnit.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    private EditText getEtName(){
        return (EditText) findViewById(R.id.et_name);
    }
    private EditText getEtNumber(){
        return (EditText) findViewById(R.id.et_number);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_unit:
                // Names are copied in list order, so each wheel index matches the same position in
                // units.
                ArrayList<String> names=new ArrayList<>();
                for (int i=0;i<units.size();i++){
                    names.add(units.get(i).getUnitName());
                }
                StringPick dia=new StringPick(getContext(),names);
                dia.setOnSelectorListener(new StringPick.OnSelectorListener() {
                    @Override
                    public void onSelector(String name) {
                        // Matched by name rather than by index; with duplicate names the last
                        // matching unit wins because the loop does not stop early.
                        for (UnitListBean.UnitBean b:units){
                            if (name.equals(b.getUnitName())){
                                checkedUnit=b;
                            }
                        }
                        btnUnit.setText(name+"");
                    }
                });
                dia.show();
                break;
            case R.id.btn_ok:
                String name=getEtName().getText().toString();
                String number=getEtNumber().getText().toString();
                String unit=btnUnit.getText().toString();
                // Checks run name, then number, then unit; the first empty field shows its message
                // and breaks out, leaving the dialog open for correction.
                if (TextUtils.isEmpty(name)){
                    Toast.makeText(getContext(), "请输入药品名称", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(number)){
                    Toast.makeText(getContext(), "请输入药品数量", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(unit)){
                    Toast.makeText(getContext(), "请选择药品单位", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The quantity is passed as the raw typed text; no numeric parsing happens here.
                PrescriptionModel bean=new PrescriptionModel(name,checkedUnit.getUnitName(),checkedUnit.getId(),number);
                // The listener is optional; without one the dialog still closes and the entry is
                // dropped.
                if (onAddOklistener!=null){
                    onAddOklistener.onOkClick(bean);
                }
                dismiss();
                break;
        }
    }
    public void setOnAddOklistener(OnAddOkListener onAddOklistener){
        this.onAddOklistener=onAddOklistener;
    }
    public interface OnAddOkListener{
        void onOkClick(PrescriptionModel bean);
    }
}
