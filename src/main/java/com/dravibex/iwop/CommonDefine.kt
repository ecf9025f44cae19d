/*
 * Holds app-wide settings in one singleton: server addresses built from a single domain, the app's
 * stream type codes, error strings, update page paths and three RSA public keys. Each ERR_MSG_
 * constant's value is the same text as its own name, while the shorter ERR_ constants carry
 * readable English messages. Most members are compile-time constants, but APP_NAME,
 * IS_MINOR_VERSION, TAG and IS_DEBUG are plain vars, so any caller can change them at runtime and
 * every other reader sees the change. The object's non-const fields are set up on its first
 * access, in the order they are declared.
 */
package com.dravibex.iwop

/**
 * Because this is a Kotlin object, its initializer runs once, lazily, on first use of a non-const
 * member; const vals are inlined at call sites and do not trigger it.
 */
object CommonDefine {

    /**
     * Read from the application context when the object first initializes, so
     * ApplicationIWOP.getContext() must already return a usable context by then, or initialization
     * fails.
     */
    var APP_NAME = ApplicationIWOP.getContext().getString(R.string.app_name)

    const val APP_ID_TEST = "YOUR_APP_ID"

    /**
     * Bare host with no scheme and no slashes; the URL constants below add both.
     */
    const val DOMAIN = "portal.example"

    /** URL 前缀  */
    const val URL_PREFIX = "https://"

    const val BASE_URL = URL_PREFIX + DOMAIN + "/"

    const val BASE_PAGE_URL = URL_PREFIX + DOMAIN

    /** 版本类型，是否次要版本  */
    public var IS_MINOR_VERSION = false

    /** app 主码流  */
    const val MAIN_HIGH_STREAM = 0x01

    /** app 子码流  */
    const val SUB_STANDARD_STREAM = 0x02

    /** app 取流方式  */
    const val SUB_STREAM = 0x03

    /** 网络请求错误  */
    const val ERR_MSG_NETWORK_ERROR = "ERR_MSG_NETWORK_ERROR"

    /** 请求没有返回  */
    const val ERR_MSG_HTTP_CONCURRENCY = "ERR_MSG_HTTP_CONCURRENCY"

    /** 请求RequestMethod 不支持  */
    const val ERR_MSG_REQUEST_METHOD = "ERR_MSG_REQUEST_METHOD"

    /** 上传错误  */
    const val ERR_MSG_UPLOAD = "ERR_MSG_UPLOAD"

    /** 单上传错误  */
    const val ERR_MSG_ADDUPLOADTASK = "ERR_MSG_ADDUPLOADTASK"

    /** 移动文件错误  */
    const val ERR_MSG_ADDUPLOADTASK_MOVE = "ERR_MSG_ADDUPLOADTASK_MOVE"

    /** 复制文件错误  */
    const val ERR_MSG_ADDUPLOADTASK_COPY = "ERR_MSG_ADDUPLOADTASK_COPY"

    /** 重设owner ID错误  */
    const val ERR_MSG_ADDUPLOADTASK_UPDATE = "ERR_MSG_ADDUPLOADTASK_UPDATE"

    /** 批量上传错误  */
    const val ERR_MSG_CLEARUPLOADTASK = "ERR_MSG_CLEARUPLOADTASK"

    /** 签名信息错误  */
    const val ERR_MSG_UPLOAD_SIGNATURE = "ERR_MSG_UPLOAD_SIGNATURE"

    /** 移除单个上传任务  */
    const val ERR_MSG_REMOVEUPLOADTASK = "ERR_MSG_REMOVEUPLOADTASK"

    /** 下载异常  */
    const val ERR_MSG_DOWNLOAD = "ERR_MSG_DOWNLOAD"

    /** 下载异常  */
    const val ERR_MSG_DOWNLOAD_ACCESSES = "ERR_MSG_DOWNLOAD_ACCESSES"

    /** 保存图片异常#1  */
    const val ERR_MSG_GETIMAGE = "ERR_MSG_GETIMAGE"

    /** 保存图片异常#2  */
    const val ERR_MSG_SAVE_ALBUM = "ERR_MSG_SAVE_ALBUM"

    /** 发送请求错误#1  */
    const val ERR_MSG_REQUEST = "ERR_MSG_REQUEST"

    /** 主动停止该上传任务，请求失败  */
    const val ERR_MSG_STOPUPLOADTASK_NOTFOUND = "ERR_MSG_STOPUPLOADTASK_NOTFOUND"

    /** 移除deviceInfo bundle 包异常#1  */
    const val ERR_MSG_REMOVEBUNDLE_REMOVE = "ERR_MSG_REMOVEBUNDLE_REMOVE"

    /** 移除deviceInfo bundle 包异常#2  */
    const val ERR_MSG_REMOVEBUNDLE_NOBUNDLE = "ERR_MSG_REMOVEBUNDLE_NOBUNDLE"

    /** openDocument异常#1  */
    const val ERR_MSG_OPENDOCUMENT_LINK = "ERR_MSG_OPENDOCUMENT_LINK"

    /** openDocument异常#2  */
    const val ERR_MSG_OPENDOCUMENT_FILEEXTEISON = "ERR_MSG_OPENDOCUMENT_FILEEXTEISON"

    /** saveFile 移动文件失败  */
    const val ERR_MSG_SAVEFILE_MOVE = "ERR_MSG_SAVEFILE_MOVE"

    /** 当前tempfiles里不存在这个文件  */
    const val ERR_MSG_SAVEFILE_NOTEMP = "ERR_MSG_SAVEFILE_NOTEMP"

    /** getFileInfo 输入路径为空串  */

    const val ERR_MSG_FILEPATH_NOFILEPATH = "ERR_MSG_FILEPATH_NOFILEPATH"

    /** getFileInfo 输入路径无法获取真实路径  */

    const val ERR_MSG_FILEPATH_NOFOUND = "ERR_MSG_FILEPATH_NOFOUND"

    /** getFileInfo 没有此类本地缓存文件  */
    const val ERR_MSG_FILEPATH_NOTEMPORSAVED = "ERR_MSG_FILEPATH_NOTEMPORSAVED"

    /** removeSaveFile 移除savedfiles中指定文件失败  */
    const val ERR_MSG_REMOVESAVEFILE_REMOVE = "ERR_MSG_REMOVESAVEFILE_REMOVE"

    /** removeSaveFile 没有此类本地缓存文件  */
    const val ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE = "ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE"

    /** getStorage, removeStorage 某个key下的值为空  */
    const val ERR_MSG_REMOVESTORAGE = "ERR_MSG_REMOVESTORAGE"

    /** getStorage, removeStorage 某个key下的值为空  */
    const val ERR_MSG_SETSTORAGE = "ERR_MSG_SETSTORAGE"

    /** getStorage, removeStorage, clearStorage 发生异常  */
    const val ERR_MSG_CLEARSTORAGE = "ERR_MSG_CLEARSTORAGE"

    /** unbundleFile, 文件打开失败  */
    const val ERR_MSG_UNBUNDLEFILE_OPEN = "ERR_MSG_UNBUNDLEFILE_OPEN"

    /** unbundleFile, 文件解压失败  */
    const val ERR_MSG_UNBUNDLEFILE_UNZIP = "ERR_MSG_UNBUNDLEFILE_UNZIP"

    /** 发生异常  */
    const val ERR_IO_EXCEPTION = "IO exception!"

    /** 文件不存在  */
    const val ERR_FILE_NOT_EXISTS = "file not exists!"

    /** JSON解析 格式异常  */
    const val ERR_JSON_FORMAT_FAIL = "JSON format exception!"

    /** 任务已被释放  */
    const val ERR_TASK_HAS_DONE = "task has already done"

    /** 用户未登录  */
    const val ERR_SESSION_NOT_AUTHENTICATED = "session not authenticated"

    /** 文件上传失败  */
    const val ERR_UPLOAD_FAILED = "upload error:"

    /** 发生异常  */
    const val ERR_JAVA_RUNTIME_EXCEPTION = "java has caused a exception"

    /**
     * Copies the APP_NAME reference once, during initialization; assigning a new APP_NAME
     * afterwards does not change TAG, and the two must be set separately.
     */
    var TAG = APP_NAME

    /**
     * Starts true and is a var, so it stays true unless some caller sets it otherwise at runtime.
     */
    var IS_DEBUG = true

    /** 更新路径  */
    const val UPDATE_PATH_IWOP = "/public/app/iwop/index.html"

    /** 更新路径  */
    const val UPDATE_PATH_CCCC = "/public/app/iwopcccc/index.html"

    /** 是否清除 temp 目录  */
    const val IS_CLEAR_TEMP = true

    // RSA 公钥
    const val RSA_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" +
            "MIIBCgKCAQEAgvjkp9AYcN5lhiKwkHJs6dZrjrm2Eh4dNaXrLdNtwzE83jdns6Gk\n" +
            "XeNHaQYKf+oNsfQ9iTlt7uj+e1E/liLKc1gKcvZKmXQDUiLZeya58NOmbNiM85Zm\n" +
            "0dpaDutWd2nzCaPxvzwicTY6fNXu2i+4lBWRwbDJjcRCjA3L8FdQYLKsQon8fen+\n" +
            "QJ8Bl68mhwg7wpgp24prknJug6Qf210I/nqa6+U+n5H1OVdaWwIOCHrshd8yv1VQ\n" +
            "DyHDNMzeIq/EyIbkoE+iwoaMuI3E2B0cKjny5P4cg/pDDb9WbyIOx0QpRKafzuz+\n" +
            "AmuQQg35PhZ7v726GdPCDyQ9Kb+18nYAbQIDAQAB" +
            "\n-----END PUBLIC KEY-----"

    /**
     * Unlike RSA_PUBLIC_KEY, this is bare Base64 with no BEGIN/END lines and no embedded newlines;
     * the pieces are joined into one continuous string, so any parser used with it must accept raw
     * Base64 rather than PEM text.
     */
    const val RSA_PUBLIC_KEY2 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAujc6tF4pjoNbqLZz8+UQQdT0w0SsuzMH5SPa13lsIZQOgMUVYONR1u4TeEBKbyQg" +
            "36o9WOUznf18S5/+WDVLAjzVbIa15bx1N57dKnBYbzdbGZox6SPxokLFkx/NtBeAN07st79R8crZPMo6" +
            "9jIBGpcLxJzmQQvHJzlZS7TXE5eGKDQcLC7cFxzaUHDsDfmynDWKJHE7y1ZdogR4rxdETCRQaNmVfj4p" +
            "77J6ZJwPjMbbukctg9HkTxjICYFnscFnv6CG/82dvvu7OGMY3EM9WH/suN7k+PtcCMdsFxE4SHSIny8q" +
            "t/JFXhBRaMdlC8Wx1PLe9p4X05cfYKC3XqNCVQIDAQAB"

    /**
     * Stored in the same bare Base64 form as RSA_PUBLIC_KEY2, as one string joined from three
     * literals with no separators.
     */
    const val RSA_PUBLIC_KEY3 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyHd1LPl/dEfJM6da8+ve5zmrd3KwzUbF1Krs8H3jp" +
            "eF4429+kwJuBjbJxtlwd/jKIR6wyrvV7/e68LDdDb2EsIHFapTYjsIi4eH9oewhtrMYL/uolOwIqoB7O" +
            "2ufskJ9jJverPMcKPEJNzIuK/7BiLMtiJwaR76zKWH6G+TB2twIDAQAB"
}
