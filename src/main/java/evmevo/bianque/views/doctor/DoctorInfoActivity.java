/*
 * Shows the doctor's profile from the "info" extra, or else from the stored user, and closes at
 * once with a toast when neither has it. Tapping the certificate row starts CertifiedActivity
 * under request 1 with the current licence address. When that returns RESULT_OK with a local
 * "path", the same info object and the licence image are updated from that file. RESULT_OK is then
 * set so the caller can reload. onClick and onActivityResult both use info without checks, which
 * holds because onCreate finishes before attaching any listener when info is null.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import evmevo.bianque.R;
import evmevo.bianque.model.DoctorInfoBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.ImageUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;

/**
 * 医生个人信息：显示 "info" 传入的资料，点职称证明进入 CertifiedActivity 重新上传；
 * 上传成功后以 RESULT_OK 返回，让我的页面重新加载。
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so onActivityResult can put the newly uploaded certificate in place without looking the
     * view up again.
     */
    private ImageView imvLicence;
    /**
     * Set once in onCreate; if it is still null there the activity finishes before the click
     * listener exists, so later methods never see it null.
     */
    private DoctorInfoBean.DoctorInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        info = (DoctorInfoBean.DoctorInfo) getIntent().getSerializableExtra("info");
        // MineFragment passes null until its first load succeeded; the stored user may hold it.
        if (info == null) {
            UserBean.User user = UserTools.getUser(this);
            info = user == null ? null : user.getDoctorInfo();
        }
        if (info == null) {
            Toast.makeText(this, "个人信息尚未加载，请稍候再试", Toast.LENGTH_SHORT).show();
            // The return right after finish() matters, because otherwise the view setup below
            // would dereference the null info.
            finish();
            return;
        }
        ImageLoadUtil.loadCircleImage((ImageView) findViewById(R.id.imv_head), info.getHeadImage(), R.mipmap.morentouxaing);
        ((TextView) findViewById(R.id.tv_name)).setText(info.getName());
        ((TextView) findViewById(R.id.tv_phone)).setText(info.getPhoneNumber());
        ((TextView) findViewById(R.id.tv_hospital)).setText(info.getHospital());
        ((TextView) findViewById(R.id.tv_department)).setText(info.getDeppartmentName());
        ((TextView) findViewById(R.id.tv_job)).setText(info.getJobName());
        ((TextView) findViewById(R.id.tv_attending)).setText(info.getAttending());
        imvLicence = (ImageView) findViewById(R.id.imv_licence);
        ImageLoadUtil.loadImage(imvLicence, info.getLicenceImage(), R.drawable.green_stoke_dotline);
        findViewById(R.id.rl_licence).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_licence: // 职称证明
                Intent intent = new Intent(this, CertifiedActivity.class);
                // CertifiedActivity needs a non-null url: a remote address or a local file path.
                intent.putExtra("url", info.getLicenceImage() == null ? "" : info.getLicenceImage());
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: CertifiedActivity uploaded a new certificate and returns its local path
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            info.setLicenceImage(path);
            imvLicence.setImageBitmap(ImageUtil.readFile(path));
            // Only the result code is set and the screen stays open, so the caller sees RESULT_OK
            // once the user leaves this screen.
            setResult(RESULT_OK);
        }
    }
}
