package com.elmetec.student.util;

/**
 * 状态码对应的提示文字，未知的状态码给通用提示，不会为空
 */
public class MsgUtil {

    public static String getMsg(int status) {
        String msg;
        switch (status) {
            case 0:
                msg = "成功";
                break;
            case 100100:
                msg = "更新最新版本才能使用该功能";
                break;
            case 500100:
                msg = "该学生已与你解除绑定";
                break;
            case 500101:
                msg = "系统最多提醒一次，已达上限";
                break;
            case 500102:
                msg = "搜索的老师不存在";
                break;
            case 500103:
                msg = "验证码不正确";
                break;
            case 500104:
                msg = "验证码已失效";
                break;
            case 500105:
                msg = "已绑定老师";
                break;
            case 500106:
                msg = "已绑定其他老师";
                break;
            case 500107:
                msg = "重复提交的作业还未点评";
                break;
            case 500109:
                msg = "作业未到期不能删除";
                break;
            case 500110:
                msg = "老师还未接受，不能重复添加";
                break;
            case 500111:
                msg = "您已提交过该作业";
                break;
            case 500112:
                msg = "作业已过期";
                break;
            case 500113:
                msg = "作业全部完成";
                break;
            case 500114:
                msg = "该作业已点评";
                break;
            case 500115:
                msg = "该作业的老师已与你解除绑定";
                break;
            default:
                msg = status < 200000 ? "有新版本发布" : "请求失败";
                break;
        }
        return msg;
    }
}
