package evmevo.bianque.views.doctor;

/**
 * 医生端设置页：与患者端的设置页（关于、协议、检查更新、退出登录）完全相同。
 */
public class MoreActivity extends evmevo.bianque.views.patient.MoreActivity {
}
