package evmevo.bianque.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the reference tables of the app's API server (Constants.ADDRESS): departments,
 * job titles, banks, drug units, the slot times, the verified doctors it starts with (hospital,
 * price, weekly slots with a capacity each), the latest app version and the help pages.
 * Slots are [weekday 1-7 (Monday is 1), TimeType 1-3, capacity].
 */
final class ReferenceData {

    private ReferenceData() {
    }

    static JsonObject load() {
        return JsonParser.parseString(DATA).getAsJsonObject();
    }

    private static final String DATA = """
        {
          "Departments": [[1, "内科"], [2, "外科"], [3, "儿科"], [4, "妇产科"], [5, "中医科"],
                          [6, "皮肤科"], [7, "眼科"], [8, "耳鼻喉科"], [9, "口腔科"], [10, "心理科"]],
          "Jobs": [[1, "主任医师"], [2, "副主任医师"], [3, "主治医师"], [4, "住院医师"]],
          "Banks": [[1, "中国工商银行"], [2, "中国农业银行"], [3, "中国银行"], [4, "中国建设银行"],
                    [5, "交通银行"], [6, "招商银行"], [7, "中国邮政储蓄银行"]],
          "Units": [[1, "盒"], [2, "瓶"], [3, "袋"], [4, "片"], [5, "粒"], [6, "支"], [7, "克"], [8, "剂"]],
          "SlotTimes": {"1": ["08:30", "11:30"], "2": ["14:00", "17:00"], "3": ["19:00", "21:00"]},
          "SlotNames": {"1": "上午", "2": "下午", "3": "夜晚"},
          "DefaultPrice": 100,
          "DefaultSlots": [[1, 1, 5], [2, 1, 5], [3, 1, 5], [4, 1, 5], [5, 1, 5],
                           [1, 2, 3], [3, 2, 3], [5, 2, 3]],
          "Doctors": [
            {"Phone": "13900000001", "Name": "王建国", "Hospital": "市第一人民医院", "DepartmentId": 1,
             "JobId": 1, "Attending": "高血压、糖尿病等慢性病的诊治与随访", "Price": 200, "Color": "#4A90D9",
             "Slots": [[1, 1, 5], [2, 1, 5], [3, 1, 5], [4, 1, 5], [5, 1, 5], [2, 2, 3], [4, 2, 3]]},
            {"Phone": "13900000002", "Name": "李秀英", "Hospital": "市妇幼保健院", "DepartmentId": 3,
             "JobId": 2, "Attending": "小儿发热、咳嗽、消化不良", "Price": 150, "Color": "#E67E22",
             "Slots": [[1, 1, 3], [2, 1, 3], [3, 1, 3], [4, 1, 3], [5, 1, 3], [6, 1, 3], [7, 1, 3],
                       [1, 3, 2], [2, 3, 2], [3, 3, 2], [4, 3, 2], [5, 3, 2], [6, 3, 2], [7, 3, 2]]},
            {"Phone": "13900000003", "Name": "张伟", "Hospital": "省中医院", "DepartmentId": 5,
             "JobId": 3, "Attending": "失眠、脾胃病的中医调理", "Price": 80, "Color": "#27AE60",
             "Slots": [[1, 2, 4], [3, 2, 4], [5, 2, 4], [6, 2, 4], [6, 3, 2], [7, 2, 4]]},
            {"Phone": "13900000004", "Name": "陈静", "Hospital": "市第二人民医院", "DepartmentId": 6,
             "JobId": 3, "Attending": "湿疹、痤疮、过敏性皮肤病", "Price": 120, "Color": "#8E44AD",
             "Slots": [[2, 1, 4], [4, 1, 4], [6, 1, 4], [2, 2, 4], [4, 2, 4]]},
            {"Phone": "13900000005", "Name": "刘洋", "Hospital": "市精神卫生中心", "DepartmentId": 10,
             "JobId": 4, "Attending": "焦虑、抑郁情绪的心理咨询", "Price": 60, "Color": "#C0392B",
             "Slots": [[1, 3, 2], [2, 3, 2], [3, 3, 2], [4, 3, 2], [5, 3, 2], [6, 3, 2], [7, 3, 2]]}
          ],
          "Version": {"DeviceType": 2, "VersionCode": 1, "VersionName": "1.0",
                      "MessageContent": "扁鹊馆首个版本", "IsMandatoryupgrade": false},
          "Help": {
            "Index": {"Title": "帮助中心", "Body": [
              "如何预约：在首页选择医生，点击挂号，填写就诊人信息并选择时间段，15分钟内完成微信支付即预约成功。",
              "病情描述：预约成功后可在“我的服务”中填写病情描述并上传舌苔及症状照片，问诊开始前均可修改。",
              "视频问诊：到预约时间后医生会按预约号依次发起视频，请保持网络畅通。",
              "取消预约：问诊开始前可在服务详情中取消，费用原路退回。"]},
            "About": {"Title": "关于我们", "Body": [
              "扁鹊馆是连接患者与执业医师的在线视频诊疗平台。",
              "平台医生均经过执业资格和职称审核，为您提供便捷、可靠的线上问诊服务。"]},
            "Rules": {"Title": "规则描述", "Body": [
              "每位医生每个时间段接诊人数有限，约满即止。",
              "下单后请在15分钟内完成支付，超时订单自动取消并释放号源。",
              "预约号按下单先后编排，医生按预约号顺序接诊。",
              "问诊开始前可取消预约；问诊开始后不可取消。"]},
            "Clause": {"Title": "扁鹊馆服务协议", "Body": [
              "一、用户使用手机号和短信验证码登录，应保证所填信息真实有效。",
              "二、在线问诊不能替代急诊，急危重症请立即前往医院就诊。",
              "三、平台对用户的病情描述、诊断结果和处方信息严格保密。",
              "四、医生须如实提交执业及职称资料，经平台审核通过后方可接诊。"]}
          }
        }
        """;
}
