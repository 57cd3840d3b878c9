/*
 * Backs the profile-completion screen: loadData fetches department and job lists for the view's
 * pickers, and the two submit methods send the profile either as plain parameters or as a
 * multipart upload with image files. All share one lazily created loading dialog, and tag counts
 * loadData's pending responses so the dialog closes only after both arrive. A successful submit
 * saves the returned user locally.
 */
package evmevo.bianque.presenters;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.model.DepartmentBean;
import evmevo.bianque.model.JobsBean;
import evmevo.bianque.model.ListBaseBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.presenters.viewinterface.PerfectInfoView;
import evmevo.bianque.utils.HttpRequest;
import evmevo.bianque.utils.ImageUploadAsyncTask;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

public class PerfectInfoHelper extends Presenter implements VolleyTool.HTTPListener {
    private Context context;
    private PerfectInfoView perfectInfoView;
    private LoadingDialog dialog;
    /**
     * Responses still awaited from loadData.
     */
    private int tag;

    public PerfectInfoHelper(Context context, PerfectInfoView perfectInfoView) {
        this.context = context;
        this.perfectInfoView = perfectInfoView;
    }

    @Override
    public void onDestroy() {

    }

    public void loadData() {
        // Example: set to 2, the first response leaves 1 and keeps the dialog, the second leaves 0
        // and dismisses it; an error dismisses at once without counting.
        tag = 2;
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
        VolleyTool.get(Constants.URL_GET_DEPARTMENTS, null, this, 1, DepartmentBean.class);
        // Request codes 1 and 2 let onResponse route departments and jobs to the view.
        VolleyTool.get(Constants.URL_GET_JOB_LIST, null, this, 2, JobsBean.class);

    }

    /**
     * Status 0 stores the returned user and tells the view; other statuses toast the server
     * message, and a network error only closes the dialog.
     */
    public void submit(HashMap<String, Object> params, String url) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
        VolleyTool.post(url, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UserBean b = (UserBean) t;
                if (b.getStatus() == 0) {
                    UserTools.saveUser(context, b.getResult());
                    perfectInfoView.submitSuccess();
                }  else {
                    Toast.makeText(context, b.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 0, UserBean.class);
    }

    /**
     * headPath must be non-null since it always becomes the head file; the title file is added
     * only when jobPath is given.
     */
    public void submit(HashMap<String, String> params, String headPath, String jobPath) {
        HashMap<String, File> files = new HashMap<>();
        files.put("head", new File(headPath));
        if (jobPath != null)
            files.put("title", new File(jobPath));
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();

        ImageUploadAsyncTask imageJsonUploadAsyncTask = new ImageUploadAsyncTask(params,files, null, Constants.URL_POST_COMPLETE_INFO, new HttpRequest.HttpRequestListener() {
            @Override
            public void httpError() {
                dialog.dismiss();
            }

            @Override
            public void httpSuccess(String msg) {
                dialog.dismiss();
                Gson gson = new Gson();
                UserBean bean = gson.fromJson(msg, UserBean.class);
                // Status 0 shows a review notice whose OK closes it and finishes the screen, which
                // needs context to be an Activity; this local dialog shadows the loading-dialog
                // field.
                if (bean.getStatus() == 0) {
                    final MessageDialog dialog = new MessageDialog(context, "资料上传成功，我们正在审核\n审核成功后您可进入本应用，开通在线诊疗服务", false);
                    dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                        @Override
                        public void onOKClick() {
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        imageJsonUploadAsyncTask.execute();
    }

    @Override
    public <T> void onResponse(T t, int requestCode) {
        tag --;
        if (tag == 0) {

            dialog.dismiss();
        }
        ListBaseBean bean = (ListBaseBean) t;
        if (bean.getStatus() == 0) {
            // Code 1 fills the department list, any other code the job list; the unused argument
            // is null.
            if (requestCode == 1) {
                perfectInfoView.createDialog(bean.getResult(), null);

            } else {
                perfectInfoView.createDialog(null, bean.getResult());
            }
        } else {
            Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        dialog.dismiss();
    }
}
