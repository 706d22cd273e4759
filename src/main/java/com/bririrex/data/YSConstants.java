/*
 * Fixed lookup data for the app: role and pay-type codes, display-label arrays, and numeric tables
 * that run parallel to those arrays by index, plus server result codes with their user-facing
 * messages. The static helpers turn stored numbers back into labels by matching them against these
 * tables, so any change to an array's order or length must be made to its partner table too.
 * concat joins two label arrays into a new one, and getSubPosition builds a position label from
 * two JSON fields.
 */
package com.bririrex.data;

public class YSConstants {

    public static final String SYSTEM_UID = "10000";
    public static final String SERVICE_TELEPHONE = "010-00000000";
    public static final String AGREEMENT_URL = "http://www.site.example/useragreement.php";
    public static final String PRIVACY_URL = "http://www.site.example/privacypolicy.php";

    public static final int ROLE_EMPLOYEE = 1;
    public static final int ROLE_BOSS = 2;

    public static final int PAY_TYPE_ALI_PAY = 1;
    public static final int PAY_TYPE_WEIXIN = 2;
    public static final int PAY_TYPE_UNION_PAY = 3;
    public static final int PAY_TYPE_ONDELIVER_PAY = 4;
    public static final int PAY_TYPE_QINMI_PAY = 5;

    /**
     * Indexed by the PAY_TYPE_* codes, e.g. PAY_TYPE_WEIXIN (2) picks index 2; index 0 is an empty
     * placeholder because no code is 0.
     */
    public static final String[] PAY_TYPE = {"", "支付宝支付", "微信支付", "银联支付", "货到付款", "代付"};

    public static final String[] ORDER_STATUS = {"已发送给用户", "用户已确认", "已付款", "已完成", "已取消", "已退款"};

    public static final String[] GENDERS = {"男", "女"};
    public static final String[] DEGREES = {"其他学历", "小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士"};
    public static final String[] EMPLOYEE_STATUS = {"已离职，随时可以到岗", "在职，一个月内到岗", "在职，考虑更好机会", "在职，暂不考虑换工作"};
    public static final String[] TRADES = {"互联网／软件科技",
            "生活服务",
            "旅游",
            "金融",
            "信息技术",
            "广告营销",
            "高科技／硬件",
            "文化娱乐传媒",
            "企业服务",
            "教育培训",
            "通信",
            "公关会展",
            "房地产",
            "商品销售",
            "其他"};

    public static final String[] WORK_YEARS = {"不限", "应届生", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年",
            "9年", "10年", "10年以上"};

    public static final String[] SUB_WORK_YEARS = {"应届生", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年",
            "9年", "10年", "10年以上"};

    public static final String[] WORK_EXP_RANGE = {"默认", "应届生", "1年以内", "1-3年", "3-5年", "5-10年", "10年以上"};
    /**
     * Row i is the {min, max} years for WORK_EXP_RANGE[i]; calcWorkYearRagne reverses this
     * mapping, so both must stay aligned.
     */
    public static final float[][] WORK_EXP_RANGE_INDEX_TO_RANGE = {{0f, 0f}/*不限*/, {0.5f, 0.5f}/*应届生*/, {0f, 1f},
            {1f, 3f}, {3f, 5f}, {5f, 10f}, {10f, 20f}};

    public static final String[] SALARY_RANGE = {"默认", "3000以下", "3k-5k", "5k-10k", "10k-20k", "20k-50k", "50k-100k", "100k以上"};
    /**
     * Row i is the {min, max} salary for SALARY_RANGE[i]; -1 marks an open end, e.g. {100000, -1}
     * for the top bracket.
     */
    public static final int[][] SALARY_RANGE_INDEX_TO_RANGE = {{-1, -1}, {-1, 3000}, {3000, 5000}, {5000, 10000},
            {10000, 20000}, {20000, 50000}, {50000, 100000}, {100000, -1}};

    public static final String[] POSITION_TYPE = {"任意", "全职", "兼职"};
    public static final String[] COMPANY_SIZE = {"1-20人", "21-99人", "100-499人", "500-999人", "1000-9999人", "10000+"};
    /**
     * Row i is the lower bound of COMPANY_SIZE[i]; calcCompanySize matches sizes exactly against
     * these values.
     */
    public static final int[] COMPANY_SIZE_INDEX_TO_SIZE = {1, 21, 100, 500, 1000, 10000};

    public static final String[] NOTIFY_INTERVAL = {"即时提醒", "每日提醒", "每周提醒"};

    public static class RequestResultCode {
        public static final int NO_DATA = 1;
        public static final int SUCCESS = 0;

        /**
         * 未知错误
         */
        public static final int UNKNOW_ERROR = -1;
        public static final int PARAMETER_INVALID = -2;
        public static final int SESSION_TOKEN_ERROR = -3;

        public static final int USER_NOT_EXIST = -101;
        public static final int USER_FORBIDDEN = -102;
        public static final int USER_REGISTER_FAIL = -103;
        public static final int USER_PASSWORD_ERROR = -104;
        public static final int USER_ALREADY_EXISTED = -105;

        /**
         * 上传失败
         */
        public static final int UPLOAD_CLOUD_STORE_FAIL = -201;
        public static final int ORDER_SUBMIT_FAIL = -301;
        public static final int ORDER_NOT_EXIST = -302;
        public static final int ORDER_QUERY_FAIL = -303;
        public static final int ORDER_QUREY_EXCEPTION = -304;
        public static final int ORDER_FEEDBACK_FAIL = -305;
        public static final int ORDER_QINMIPAY_LESSQUOTA = -306;
        public static final int ORDER_QINMIPAY_LESSNORMALQUOTA = -307;
        public static final int ORDER_QINMIPAY_LESSSPECIALQUOTA = -308;
        public static final int ORDER_QINMIPAY_NOTVIP = -309;
        public static final int SMS_VERIFY_CODE_ERROR = -401;

        public static final int COMPANY_APPLY_FAIL = -501;

        /**
         * Codes without a case, such as the ORDER_QINMIPAY_* values -306 to -309, keep the generic
         * default message. SUCCESS maps to an empty string, so callers can show the result
         * unconditionally.
         */
        public static String getErrorMessage(int error) {
            String message = "请求错误";
            switch (error) {
                case SUCCESS:
                    message = "";
                    break;
                case NO_DATA:
                    message = "没有数据";
                    break;
                case UNKNOW_ERROR:
                    message = "未知错误";
                    break;
                case PARAMETER_INVALID:
                    message = "参数错误";
                    break;
                case SESSION_TOKEN_ERROR:
                    message = "身份过期，请重新登录";
                    break;

                case USER_NOT_EXIST:
                    message = "用户不存在";
                    break;
                case USER_FORBIDDEN:
                    message = "用户已被封禁";
                    break;
                case USER_REGISTER_FAIL:
                    message = "用户注册失败";
                    break;
                case USER_PASSWORD_ERROR:
                    message = "用户名或密码错误";
                    break;
                case USER_ALREADY_EXISTED:
                    message = "该手机号已被注册";
                    break;

                case UPLOAD_CLOUD_STORE_FAIL:
                    message = "上传失败";
                    break;
                case SMS_VERIFY_CODE_ERROR:
                    message = "验证码错误";
                    break;
                case COMPANY_APPLY_FAIL:
                    message = "公司申请失败";
                    break;
                case ORDER_SUBMIT_FAIL:
                    message = "订单提交失败";
                    break;
                case ORDER_NOT_EXIST:
                    message = "订单不存在";
                    break;
                case ORDER_QUERY_FAIL:
                    message = "订单查询失败";
                    break;
                case ORDER_QUREY_EXCEPTION:
                    message = "订单查询出错";
                    break;
                case ORDER_FEEDBACK_FAIL:
                    message = "评分失败";
                    break;
            }

            return message;
        }
    }

    /**
     * Whole years from 1 to 10 map to index year+1, because WORK_YEARS starts with two non-numeric
     * labels, e.g. 3.0 gives index 4. Fractions are truncated, so 2.7 gives index 3. Exactly 0.5
     * is the fresh-graduate label at index 1.
     */
    public static String workYearToString(double year) {
        String text;
        if (year >= 1 && year <= 10) {
            text = WORK_YEARS[(int) year + 1];
        } else if (year >= 0.5 && year <= 0.5) {
            text = WORK_YEARS[1];
        } else if ((int) year == 0) {
            text = "其他";
        } else if (year > 10) {
            text = "10年以上";
        } else {
            text = "其他";
        }

        return text;
    }

    /**
     * Exact float comparison works because callers pass pairs copied from
     * WORK_EXP_RANGE_INDEX_TO_RANGE, whose values are all exactly representable. Both {-1, -1} and
     * {0, 0}, as well as any unmatched pair, return the unlimited label.
     */
    public static String calcWorkYearRagne(float min, float max) {
        if (min == -1 && max == -1) {
            return WORK_YEARS[0];
        } else if (min == 0 && max == 0) {
            return WORK_YEARS[0] ;
        } else if (min == 0.5f && max == 0.5f) {
            return WORK_EXP_RANGE[1];
        } else if (min == 0f && max == 1f) {
            return WORK_EXP_RANGE[2];
        } else if (min == 1f && max == 3f) {
            return WORK_EXP_RANGE[3];
        } else if (min == 3f && max == 5f) {
            return WORK_EXP_RANGE[4];
        } else if (min == 5f && max == 10f) {
            return WORK_EXP_RANGE[5];
        } else if (min == 10f && max == 20f) {
            return WORK_EXP_RANGE[6];
        }

        return WORK_YEARS[0];
    }

    /**
     * A maxSalary of 0 means the salary is negotiable. Otherwise both bounds are integer-divided
     * by 1000, e.g. 4500 and 8000 give "4k-8k".
     */
    public static String salaryRange(int minSalary, int maxSalary) {
        if (maxSalary == 0) {
            return "面议";
        }
        return minSalary / 1000 + "k-" + maxSalary / 1000 + "k";
    }

    /**
     * Unmatched sizes keep index 0, the smallest bracket; e.g. 500 matches index 3, but 600 falls
     * back to index 0.
     */
    public static String calcCompanySize(int size) {
        int index = 0;
        for (int i = 0; i < YSConstants.COMPANY_SIZE_INDEX_TO_SIZE.length; i++) {
            if (size == YSConstants.COMPANY_SIZE_INDEX_TO_SIZE[i]) {
                index = i;
            }
        }

        return YSConstants.COMPANY_SIZE[index];
    }

    /**
     * Returns a new array holding A's elements followed by B's; neither input is modified.
     */
    public static String[] concat(String[] A, String[] B) {
        String[] C = new String[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);

        return C;
    }

    /**
     * A subPosition2 of "all", which is also the default passed for a missing field, adds nothing.
     * Any other value is appended after a hyphen, e.g. subPosition "A" and subPosition2 "B" give
     * "A-B".
     */
    public static String getSubPosition(Object obj) {
        String text;
        String subPosition2 = JsonUtils.getString(obj, "subPosition2", "all");
        text = JsonUtils.getString(obj, "subPosition", "");

        text += "all".equals(subPosition2) ? "" : "-" + subPosition2;

        return text;
    }

}
