/*
 * Holds app-wide constants: version and local database settings, the key strings for stored
 * values, server and file-service paths, date patterns, media suffixes, size and duration limits,
 * and the texts for the agreement pages. Members are static and read without an instance. Many
 * fields lack final, including VERSION, DEBUG and PICTURE_CAN_CROP, so a reassignment anywhere is
 * seen by every later reader, and DEBUG starts as false because it has no initializer. Among the
 * final values, MSG_TIME_INTERVAL is 1000*60*5 = 300000 ms and IMG_FILE_LIMIT is 6*1024*1024 =
 * 6291456 bytes.
 */
package com.lordedex.hwas.util;

public final class Const {
    // 正式上线版本
    public static String VERSION = "1.4.1";
    public static String VERSION_BUILD = "231211.2135";
    public static String APK_URL = "https://files.example/app/hwas.apk";

    /**
     * LOCAL_DB_VERSION and LOCAL_DB_FILE are separate fields, so changing VERSION does not change
     * the database version or the reverse.
     */
    public static int LOCAL_DB_VERSION = 141;
    public static String LOCAL_DB_FILE = "hwas.db";
    /**
     * Each KEY_ value is the string under which one value is stored, written as the field name in
     * camelCase. Changing a value leaves anything already stored under the old string unread.
     */
    public static String KEY_PROVINCE_ID = "provinceId";
    public static String KEY_PROVINCE_NAME = "provinceName";
    public static String KEY_CITY_ID = "cityId";
    public static String KEY_CITY_NAME = "cityName";
    public static String KEY_DISTRICT_ID = "districtId";
    public static String KEY_DISTRICT_NAME = "districtName";
    public static String KEY_ORG_ID = "orgId";
    public static String KEY_ORG_NAME = "orgName";
    public static String KEY_TOKEN = "token";
    public static String KEY_MODULE_ID = "moduleId";
    public static String KEY_USER_ID = "userId";
    public static String KEY_USER_NAME = "userName";
    public static String KEY_USER_JOB_NO = "userJobNo";
    public static String KEY_IS_TEACHER = "isTeacher";
    public static String KEY_LOGIN_NAME = "loginName";
    public static String KEY_LOGIN_MODE = "loginMode";
    public static String KEY_NICK_NAME = "nickName";
    public static String KEY_USER_SEX = "userSex";
    public static String KEY_USER_CARD_ID = "userCardId";
    public static String KEY_USER_LEVEL = "userLevel";
    public static String KEY_FILE_DIR = "fileDir";
    public static String KEY_COS_APP_ID = "cosAppId";
    public static String KEY_COS_REGION = "cosRegion";
    public static String KEY_COS_SECRET_ID = "cosSecretId";
    public static String KEY_COS_SECRET_KEY = "cosSecretKey";
    public static String KEY_COS_BUCKET = "cosBucket";
    public static String KEY_TIM_USER_ID = "timUserId";
    public static String KEY_TIM_USER_SIG = "timUserSig";
    public static String KEY_TIM_USER_STATE = "timUserState";
    public static String KEY_USER_FACE = "userFace";
    public static String KEY_CONSENT_AGREEMENT = "consentAgreement";
    public static String KEY_APP_HAS_RUN = "appHasRun";

    // 调试用户(测试账号获取本地短信验证码)
    public static String DEBUG_USER = "13900000000";
    // 服务器地址
    public static String SERVER_HOST_LOCAL = "http://192.168.1.6:8080";
    // 服务器地址
    public static String SERVER_HOST_SERVER = "https://server.example";
    // 服务器地址的键
    public static String KEY_SERVER_HOST = "serverHost";
    // 服务器存储文件的目录路径
    public static String FILE_DIR = "";
    // 文件上传的URL
    public static String FILE_UPLOAD_URL = "/hw/fileService/upload.action";
    // 查看文件的URL
    public static String FILE_PREFIX = "/hw/fileService/download/";
    // 文件名后缀
    public static String FILE_SUFFIX = ".action";
    // 用户相册图片缓存
    public static String IMG_CACHE_ENTITY = "UserImageCache";
    /**
     * IMG_CACHE_ENTITY and IMG_CACHE_FIELD pair an entity name with a field name, and
     * IMG_CACHE_URL is a service path relative to a host because it starts with '/'. The same
     * entity-plus-field pairing repeats below for TrainClassWork/correctVoice and User/icon.
     */
    public static String IMG_CACHE_FIELD = "srcImage";
    public static String IMG_CACHE_URL = "/hw/userImageCacheService/set.action";
    public static String IMG_TRAIN_WORK_ENTITY = "TrainClassWork";
    public static String IMG_TRAIN_WORK_FIELD = "correctVoice";
    /**
     * These are date-pattern strings. HH is the 24-hour clock, so afternoon times show as 13 to
     * 23, and MM means month while mm means minute.
     */
    public static String TIME_FORMAT = "HH:mm";
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String DATETIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm";
    /**
     * Packs year through millisecond into 17 digits with no separators (4+2+2+2+2+2+3). The result
     * is fixed width, so sorting the strings as text puts them in time order.
     */
    public static String DATETIME_FORMAT_FILE = "yyyyMMddHHmmssSSS";
    public static String DATE_FORMAT_CN = "yyyy年MM月dd日";
    public static String MEDIA_SUFFIX_PICTURE = ".jpg";
    public static String MEDIA_SUFFIX_AUDIO = ".3gp";
    public static String MEDIA_SUFFIX_VIDEO = ".mp4";
    public static String IMG_USER_ICON_ENTITY = "User";
    public static String IMG_USER_ICON_FIELD = "icon";
    // 是否调试版
    public static boolean DEBUG;

    // 客户端类型
    public static String CLIENT_TYPE_ID = "6";

    // 实训班学员是否需要交费
    public static final boolean TRAIN_STUDENT_NEED_PAY = false;

    // 网聊消息相邻的时间间隔(毫秒)
    public static final int MSG_TIME_INTERVAL = 1000 * 60 * 5;
    // 学生排行老师会员级别(VIP)以上判断
    public static final int TEACHER_LEVEL_VIP = 3;
    // 图片大于6M需要压缩
    public static final int IMG_FILE_LIMIT = 6 * 1024 * 1024;
    // 图片选择条的每项宽度
    public static final int GALLERY_ITEM_WIDTH = 72;
    //视频时长限制为60秒
    public static final int VIDEO_DURATION_LIMIT = 60;
    //音频时长限制为300秒
    public static final int AUDIO_DURATION_LIMIT = 300;
    // 主页标题栏高度
    public static final int ACTIVITY_TOOLBAR_HEIGHT = 81;

    // 是否从相机直接拍照
    public static boolean PICTURE_CAN_CROP = false;
    public static int CAN_CROP_DEFAULT = 0;

    // 是否需要压缩图片文件
    public static boolean PICTURE_NEED_SHRINK = true;

    // Preferences的键
    public static String KEY_PICTURE_CAN_CROP = "pictureCanCrop";

    /**
     * The %d takes an integer. For example, String.format(HTML_URL, 11) gives exactly the string
     * in HTML_CONTACT_SUPPORT.
     */
    public static final String HTML_URL = "https://files.example/attach/HtmlFile/Content/Content%d.html";
    // 客户服务条款
    public static final String HTML_CONTACT_SUPPORT = "https://files.example/attach/HtmlFile/Content/Content11.html";
    // 用户协议
    public static final String HTML_AGREEMENT_USER = "https://files.example/app/agreement_user.html";
    // 隐私协议
    public static final String HTML_AGREEMENT_PRIVACY = "https://files.example/app/agreement_privacy.html";
    public static final String HTML_AGREEMENT_UNREGISTER = "https://files.example/app/agreement_unregister.html";
    /**
     * The two %s are filled in order: the first goes into the 《用户协议》 link and the second into the
     * 《隐私政策》 link. The anchors act as links only when the text is rendered as HTML.
     */
    public static final String TIPS_AGREEMENT_CONSENT = "欢迎使用 书法e学宝 APP。我们非常重视您的个人信息和隐私保护，在您使用“书法e学宝”服务之前，请您务必审慎阅读<a href=\"%s\">《用户协议》</a>和<a href=\"%s\">《隐私政策》</a>，并充分理解所有条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便更好的为您提供服务。";
    public static final String TIPS_AGREEMENT_REQUIRE = "请阅读并同意《用户协议》和《隐私政策》";
}
