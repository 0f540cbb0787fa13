/*
 * Carries a numeric error code with a user-facing message. Instances come only from generate or
 * its aliases, which swap in fixed text for known codes unless told to keep the caller's message.
 * isAuthException picks out the codes treated as authentication failures.
 */
package com.sina.mail.list

/**
 * Private, so callers must go through the companion factories and get the message mapping.
 */
class SlistException private constructor(val code: Int, msg: String): RuntimeException(msg) {

    override fun toString(): String {
        // Example: code 9 with message "x" prints "SlistException(code=9 : msg=x)".
        return "SlistException(code=$code : msg=${message})"
    }

    companion object {
        // 没有错误
        const val ERROR_NONE = 0
        const val ERROR_TRIGGER = 1

        private const val LOCAL_SAVE_FAILED = 900100

        /**
         * 数据解析错误
         */
        const val DATA_PARSE_ERROR = 2
        /**
         * 响应为空
         */
        const val RESPONSE_BODY_NULL = 3
        /**
         * 数据为空
         */
        const val DATA_NULL = 4
        /**
         * SD卡必要文件丢失、创建文件夹失败等
         */
        const val INDISPENSABLE_FILE_LOST = 5

        const val NOT_LOGIN = 6

        /**
         * 空喵单保存
         */
        const val EMPTY_SLIST_TO_SAVE = 7
        // 导入的喵单和本地喵单重名了
        const val IMPORT_EXIST = 8
        // 查无此喵单
        const val SLIST_NOT_EXSIT = 9
        // 错误的同步状态
        const val WRONG_SYNC_STATUS = 10


        // Token错误
        const val SLAPI_TOKEN_ERROR = 10520
        // user not exist
        const val SLAPI_USER_NOT_EXIST = 12509
        private const val SLAPI_TOKEN_INVALID = 10524
        private const val SLAPI_SESSION_INVALID = 10523
        // refresh失败
        private const val SLAPI_REFRESH_FAILED = 10521
        // session被锁定
        private const val SLAPI_SESSION_LOCKED = 10525
        const val SLAPI_ACCESS_TOKEN_EXPIRED = 12508
        const val SLAPI_USER_HAS_REGISTER = 12512
        const val SLAPI_USER_NEVER_REGISTER = 12514
        const val SLAPI_WRONG_PWD = 12507
        const val SLAPI_AUTH_CANCELED = 12510
        const val SLAPI_AUTH_FAIL = 12511
        private const val SLAPI_ACCOUNT_LOCKED = 10526
        // 该设备被锁定
        private const val SLAPI_DEVICE_LIMIT = 10527
        const val SLAPI_NO_NEED_MERGE = 12547
        const val SLAPI_NEED_VERIFY_MOBILE = 12518
        const val SLAPI_NEED_PASSWORD = 12583
        const val SLAPI_PHONE_NUMBER_NOT_CHANGE = 12524
        const val SLAPI_FAILED_FIX_MOBILE = 12525
        const val SLAPI_LOGIN_OTHER_DEVICE = 12520
        const val SLAPI_FAILED_UNBIND_ORIGIN_PHONE = 12521
        const val SLAPI_FAILED_UPDATE_APP = 12527
        const val SLAPI_VERIFY_CODE_EXPIRED = 11631
        const val SLAPI_FAILED_SEND = 11632
        const val SLAPI_TOO_MANY_TIMES = 11634

        private const val SLAPI_UPLOAD_FAILED = 11503
        // 文件太大
        private const val SLAPI_FILE_TOO_LARGE = 11506
        private const val SLAPI_QUOTA_EXCEEDED = 11507
        // 发件次数超限
        private const val SLAPI_SEND_LIMIT = 11591
        // 收件次数超限
        private const val SLAPI_RECEIVE_LIMIT = 11592
        private var SLAPI_SHARE_CANCELED = 12582
        // 连接不上
        const val SLAPI_CONNECT_FAILE = 12584

        // 附件已经存在。
        const val SLAPI_ATT_EXSIT = 12543
        const val SLAPI_SLIST_NOT_EXSIT_IN_ROMATE = 12544
        // 喵盒不存在。
        const val SLAPI_SUBJECT_NOT_EXSIT_IN_ROMATE = 12569


        /**
         * Example: generate(12507, "x") yields message "密码错误"; generate(12507, "x", true) keeps
         * "x"; generate(999, null) yields "", since null becomes "" and 999 has no branch.
         */
        @JvmStatic
        @JvmOverloads
        fun generate(code: Int, msg:String? = "", keepMsg: Boolean = false): SlistException {
            // Shadows the parameter so that a null message becomes empty before mapping, and the
            // exception's message is never null.
            var msg = msg ?: ""

            // Only the codes listed in the when get fixed text. Any other code, such as
            // SLAPI_TOKEN_ERROR, passes the caller's message through unchanged.
            if (!keepMsg) {
                msg = when (code) {
                    // DATA_PARSE_ERROR and RESPONSE_BODY_NULL share one message, both shown as a
                    // server fault.
                    DATA_PARSE_ERROR, RESPONSE_BODY_NULL -> "服务器异常"
                    INDISPENSABLE_FILE_LOST -> "重要文件被删，请卸载重新安装"
                    SLAPI_WRONG_PWD -> "密码错误"
                    SLAPI_USER_NOT_EXIST -> "用户不存在"
                    SLAPI_AUTH_FAIL -> "登录失败，请稍后重试"
                    SLAPI_VERIFY_CODE_EXPIRED -> "验证码过期"
                    SLAPI_PHONE_NUMBER_NOT_CHANGE -> "手机未修改"
                    SLAPI_FAILED_UNBIND_ORIGIN_PHONE -> "解除绑定失败，请稍后重试"
                    SLAPI_FAILED_FIX_MOBILE -> "修改绑定手机失败，请稍后重试"
                    SLAPI_NEED_VERIFY_MOBILE -> "需要先进行手机验证"
                    NOT_LOGIN -> "未登录"
                    SLAPI_SHARE_CANCELED -> "分享已被取消"
                    IMPORT_EXIST -> "该喵单已存在"
                    SLIST_NOT_EXSIT -> "喵单不存在"
                    SLAPI_SLIST_NOT_EXSIT_IN_ROMATE -> "喵单还没上传到服务器"
                    SLAPI_SUBJECT_NOT_EXSIT_IN_ROMATE -> "喵盒还没上传到服务器"
                    else -> msg
                }
            }
            return SlistException(code, msg)
        }

        // Other names callers use for generate.
        @JvmStatic @JvmOverloads fun create(code: Int, msg: String? = "", keepMsg: Boolean = false) = generate(code, msg, keepMsg)
        /**
         * Each alias takes the same defaults, so fromCode(6) equals generate(6) and has the
         * message "未登录".
         */
        @JvmStatic @JvmOverloads fun fromCode(code: Int, msg: String? = "", keepMsg: Boolean = false) = generate(code, msg, keepMsg)
        @JvmStatic @JvmOverloads fun of(code: Int, msg: String? = "", keepMsg: Boolean = false) = generate(code, msg, keepMsg)
        @JvmStatic @JvmOverloads fun fromResponse(code: Int, msg: String? = "", keepMsg: Boolean = false) = generate(code, msg, keepMsg)
        /**
         * Defaults to NOT_LOGIN, so a bare call yields "未登录"; no message can be passed, so any
         * other code gets only its mapped text or "".
         */
        @JvmStatic fun guestPermissionDenied(code: Int = NOT_LOGIN) = generate(code)
        /**
         * Lets Kotlin callers write SlistException[code] for generate(code) with the default empty
         * message.
         */
        operator fun get(code: Int) = generate(code)

        @JvmStatic
        fun isAuthException(exception: Exception): Boolean {
            // True only for a SlistException whose code is SLAPI_TOKEN_ERROR, SLAPI_WRONG_PWD or
            // SLAPI_USER_NOT_EXIST; other exceptions and other codes, such as SLAPI_TOKEN_INVALID,
            // give false.
            return exception is SlistException && (exception.code == SLAPI_TOKEN_ERROR ||
                    exception.code == SLAPI_WRONG_PWD ||
                    exception.code == SLAPI_USER_NOT_EXIST)
        }
    }
}
