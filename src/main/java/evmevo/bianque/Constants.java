/*
 * Holds the server endpoints and the app-wide string settings. The server root ADDRESS comes from
 * the system property "bianque.address" and falls back to a built-in default. Every API endpoint
 * builds on HOST, which appends "/api" to that root, while the help, about, rules and agreement
 * pages hang directly off ADDRESS. Because ADDRESS is read at run time, the URL fields are not
 * compile-time constants. They are set once when the class initializes, in declaration order, so
 * HOST must stay above every field that uses it or those fields would start with "null".
 */
package evmevo.bianque;

/**
 * 存放静态变量
 */
public class Constants {


    /**
     * 地址信息变量
     */
    /**
     * 服务端地址
     */
    public static final String ADDRESS = System.getProperty("bianque.address", "https://api.clinic-app.example");
    /**
     * 配置服务端地址
     */
    private static final String HOST = ADDRESS + "/api";
    /**
     * A lowercase charset name. Java charset lookups ignore case, so "utf-8" is accepted wherever
     * a charset name is expected.
     */
    public static final String CODE_TYPE = "utf-8";
    /**
     * SSL证书密码
     */
    public static final String SSL_PASWORD = "YOUR_SSL_PASSWORD";
    /**
     * 获取服务版本信息
     */
    public static final String URL_GET_VERSION = HOST + "/Version/GetAppLastVersion?DeviceType=2";
    /**
     * 获取验证码地址
     */
    public static final String URL_GET_VERIFCATION_CODE = HOST + "/user/SendPhoneCode";
    /**
     * 设置微信AppID
     */
    public static final String APP_ID_WX = "YOUR_WX_APP_ID";
    /**
     * 获取支付结果地址,微信支付信息地址
     */
    public static final String URL_GET_PAY_RESULT = HOST + "/order/GetPayResult";
    public static final String URL_POST_WX_PAY_DATA = HOST + "/order/GetWeixinPaySign";
    /**
     * 认证地址
     */
    public static final String URL_POST_DO_OR_PA = HOST + "/User/Register";//账户注册
    /**
     * Like every HOST-based field, this is fixed when the class loads, so changing the
     * "bianque.address" property later has no effect on it.
     */
    public static final String URL_POST_LOGIN = HOST + "/User/Login";//登录
    /**
     * The path sits under "/Doctor", unlike the "/User" paths just above it, even though all of
     * them share the same HOST prefix.
     */
    public static final String URL_POST_COMPLETE_INFO = HOST + "/Doctor/Complete";//医生完善信息
    /**
     * 获取科室列表地址
     */
    public static final String URL_GET_DEPARTMENTS = HOST + "/Doctor/GetDepartmentList";
    /**
     * 获取银行信息
     */
    public static final String URL_GET_BANK_LIST = HOST + "/Doctor/GetAllBankList";
    /**
     * 获取医生设置用的银行列表地址
     */
    public static final String URL_GET_DO_BANK_LIST = HOST + "/Doctor/GetDoctorBankList";
    /**
     * 获取购药来源地址
     */
    public static final String URL_GET_UNIT_LIST = HOST + "/order/GetUnitsList";
    /**
     * 获取职称地址
     */
    public static final String URL_GET_JOB_LIST = HOST + "/Doctor/GetJobList";
    /**
     * 获取病症描述地址
     */
    public static final String URL_GET_DESCRIBE = HOST + "/Patient/GetSymptomDescribe";
    /**
     * 添加病症描述地址
     */
    public static final String URL_POST_ADD_DESCRIBE = HOST + "/Patient/AddSymptomDescribe";
    /**
     * 开具处方
     */
    public static final String URL_POSET_PRESCRIBE = HOST + "/order/prescribe";
    /**
     * 搜索候诊人
     */
    public static final String URL_POST_CLINIC_SEARCH = HOST + "/order/search";
    /**
     * 处理订单状态
     */
    public static final String URL_POST_HANDLER_ORDER_STATUS = HOST + "/order/HandleOrderServiceStatus";
    /**
     * 获取订单列表
     */
    public static final String URL_POST_ORDER_LIST = HOST + "/order/GetOrderList";
    /**
     * 修改昵称地址
     */
    public static final String URL_POST_CHANGE_NICK_NAME = HOST + "/Patient/CustomerInfoUpdate";
    /**
     * 上传图片
     */
    public static final String URL_POST_PA_UPLOAD_HEAD = HOST + "/Patient/CustomeHeaderImageUpdate?customerid=";
    /**
     * 查找全部医生地址
     */
    public static final String URL_POST_ALL_DOCTOR = HOST + "/Apply/DoctorSearch";
    /**
     * 病人查看我的服务医生地址
     */
    public static final String URL_POST_MY_DOCTOR = HOST + "/Apply/MyServicedDoctors";
    /**
     * 创建订单地址
     */
    public static final String URL_POST_CREATE_ORDER = HOST + "/Apply/CreateOrder";
    /**
     * 获取医生收费标准数据地址
     */
    public static final String URL_GET_PRICE = HOST + "/Doctor/GetMyChargingStandard";
    /**
     * 获取用户资料地址
     */
    public static final String URL_POST_PA_USERINFO = HOST + "/Patient/CustomerInfo";
    /**
     * 获取医生资料信息地址
     */
    public static final String URL_GET_DOCTOR_INFO = HOST + "/Doctor/Center";
    /**
     * 医生修改接诊状态地址
     */
    public static final String URL_GET_DOCTOR_EDIT_ATTENSING = HOST + "/Doctor/EditAttending";
    /**
     * 取消订单地址
     */
    public static final String URL_POST_CANCEL_ORDER = HOST + "/Patient/OrderCancel";
    /**
     * 医生修改接诊费用地址
     */
    public static final String URL_POST_CHANGE_PRICE = HOST + "/Doctor/SetMyChargingStandard";
    /**
     * 医生设置银行信息地址
     */
    public static final String URL_POST_BANK_DOCTOR = HOST + "/Doctor/DoctorBindBank";
    /**
     * 医生提现地址
     */
    public static final String URL_POST_WITHDRAW = HOST + "/Doctor/DoctorWithdraw";
    /**
     * 医生接受/拒绝订单第一步地址
     */
    public static final String URL_POST_STEP_ONE = HOST + "/Doctor/StepOne";
    /**
     * 医生接受/拒绝订单第二步地址
     */
    public static final String URL_POST_STEP_TWO = HOST + "/Doctor/StepTwo";
    /**
     * 获取预约时间段的列表
     */
    public static final String URL_GET_APPOINTMENT_TIME = HOST + "/Patient/GetDoctorAppointmenttime";
    /**
     * 获取我的服务列表
     */
    public static final String URL_POST_MYSERVICE_LIST = HOST + "/Patient/MyServiceOrders";
    /**
     * 获取我的服务医生服务详情
     */
    public static final String URL_POST_SERVICE_INFO = HOST + "/Patient/MyServiceOrdersDetail";
    /**
     * 获取检查/检验结果
     */
    public static final String URL_POST_SERVICE_RESULTS = HOST + "/Patient/MyOrdersDiagnosis";
    /**
     * 获取处方
     */
    public static final String URL_POST_SERVICE_PRESCRIPTION = HOST + "/Patient/MyOrdersPrescriptions";
    /**
     * 获取全部消息数据地址
     */
    public static final String URL_POST_GET_MESSAGE = HOST + "/User/GetMyMessage";
    /**
     * 获取未支付订单地址
     */
    public static final String URL_POST_GET_NEEDPAYODER = HOST + "/Apply/GetNeedPayOrder";
    /**
     * 上传图片地址
     */
    public static final String URL_GET_DOCTOR_UPLOAD_PIC = HOST + "/Doctor/UploadDoctorPic";
    /**
     * 其他一些常量地址
     * 获取帮助地址
     */
    public static final String URL_HELP = ADDRESS + "/Help/Index";
    /**
     * 关于我们地址
     */
    public static final String URL_ABOUT = ADDRESS + "/Help/About";
    /**
     * 相关规范地址
     */
    public static final String URL_RULES = ADDRESS + "/Help/Rules";
    /**
     * 用户协议
     */
    public static final String URL_AGRREEMENT = ADDRESS + "/Help/Clause";


}
